/*
 * Shared base for the system parameter and pick-list mappers; adds nothing to
 * AbstractEntitySchema.
 */
package com.eldatec.aars.sets;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class SettingsEntityMapper extends AbstractEntitySchema {
}

/*
 * Adds no members of its own to AbstractEntitySchema.
 */
package com.eldatec.aars.gnss;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class BaseTracker extends AbstractEntitySchema {
}

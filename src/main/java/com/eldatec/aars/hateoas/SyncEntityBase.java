/*
 * Common abstract base for this module's entity schemas; it adds nothing to AbstractEntitySchema.
 */
package com.eldatec.aars.hateoas;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class SyncEntityBase extends AbstractEntitySchema {

}

/*
 * Common abstract base for the two chat schema classes, adding nothing to AbstractEntitySchema.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class BaseTable extends AbstractEntitySchema {
}

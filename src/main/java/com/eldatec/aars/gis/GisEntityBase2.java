/*
 * Abstract entity schema base that adds nothing to AbstractEntitySchema.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class GisEntityBase2 extends AbstractEntitySchema {
}

/*
 * Abstract schema base that adds nothing to AbstractEntitySchema.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class GisEntityBase extends AbstractEntitySchema
{
}

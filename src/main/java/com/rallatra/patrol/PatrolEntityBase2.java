/*
 * Abstract schema base that adds nothing to AbstractEntitySchema.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class PatrolEntityBase2
        extends AbstractEntitySchema {

}

/*
 * Abstract base for patrol entity schemas, adding nothing to AbstractEntitySchema.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class PatrolModelBase extends AbstractEntitySchema {

}

/*
 * Abstract base for patrol task schemas. It adds nothing to AbstractEntitySchema.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class PatrolTaskBase extends AbstractEntitySchema {
}

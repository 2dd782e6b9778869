/*
 * Empty abstract entity schema base; adds no members of its own.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractEntitySchema;

public abstract class PatrolEntityBase extends AbstractEntitySchema {

}

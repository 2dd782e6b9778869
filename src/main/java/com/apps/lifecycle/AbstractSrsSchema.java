/*
 * Empty abstract base for spatial reference system schemas, built on the entity schema base.
 */
package com.apps.lifecycle;

public abstract class AbstractSrsSchema extends AbstractEntitySchema {
}

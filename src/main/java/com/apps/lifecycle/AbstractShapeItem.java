/*
 * Empty abstract subclass of AbstractEntitySchema that adds no members of its own.
 */
package com.apps.lifecycle;

public abstract class AbstractShapeItem extends AbstractEntitySchema
{
}

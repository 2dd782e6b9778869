package com.apps.lifecycle;

/** DefaultedEntity (enabled, deleted) under the name initializeWithDefaults returns in ShapePolylineEntity. */
public abstract class AssignedEntity extends DefaultedEntity
{
}

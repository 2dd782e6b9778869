package com.apps.lifecycle;

/** LabeledEntity (the sync id, sync stamp and sync task id) under the name initializeWithUuid returns in ShapePolylineEntity. */
public abstract class TrackedEntity extends LabeledEntity
{
}

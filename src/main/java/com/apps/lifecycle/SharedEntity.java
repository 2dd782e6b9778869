package com.apps.lifecycle;

/** RemoteEntity (assignTo*, shared) under the name initializeCommon returns in ShapePolylineEntity. */
public abstract class SharedEntity extends RemoteEntity
{
}

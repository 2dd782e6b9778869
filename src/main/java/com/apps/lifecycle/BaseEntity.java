package com.apps.lifecycle;

/** EntityBase (id and es) under the name ShpFile and ShapePolylineOverlay use for it; the entity chain runs through it. */
public abstract class BaseEntity extends EntityBase
{
}

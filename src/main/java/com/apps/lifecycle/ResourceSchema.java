package com.apps.lifecycle;

/** EntitySchema under the name AttendanceRecordAdapter's registry annotation gives as its api. */
public interface ResourceSchema extends EntitySchema
{
}

/*
 * Static helpers that read a named column from a cursor's current row. They return null both when
 * the column is missing and when its value is SQL NULL, so callers can't tell those two cases
 * apart.
 */
package com.eldatec.aars.data;

import android.database.Cursor;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.ref.WeakReference;

public class CursorUtils {
    public static WeakReference<ObjectMapper> objectMapperRef;

    public static Boolean getBooleanOrNull(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index == -1) {
            return null;
        }
        if (cursor.isNull(index)) {
            return null;
        }
        // Any nonzero integer reads as true.
        return cursor.getInt(index) != 0;
    }

    public static Integer getIntOrNull(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index == -1) {
            return null;
        }
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getInt(index);
    }

    public static String getStringOrNull(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        if (index == -1) {
            return null;
        }
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getString(index);
    }

}

/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteCursorDriver (SQLite Android Bindings, not served); part
 * of the replacement over org.xerial:sqlite-jdbc.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;

/** Runs one query for a cursor and hears when that cursor closes. */
public interface SQLiteCursorDriver {
    Cursor query(SQLiteDatabase.CursorFactory factory, String[] bindArgs);

    void cursorClosed();
}

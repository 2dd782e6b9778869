/*
 * Part of the replacement for the SQLite Android Bindings (org.sqlite.database, not served) over
 * org.xerial:sqlite-jdbc: the driver that builds each query cursor, through the database's
 * CursorFactory when it has one.
 */
package org.sqlite.database.sqlite;

import android.database.Cursor;

public class SQLiteDirectCursorDriver implements SQLiteCursorDriver {
    private final SQLiteDatabase database;
    private final String sql;
    private final String editTable;

    public SQLiteDirectCursorDriver(SQLiteDatabase database, String sql, String editTable) {
        this.database = database;
        this.sql = sql;
        this.editTable = editTable;
    }

    @Override
    public Cursor query(SQLiteDatabase.CursorFactory factory, String[] bindArgs) {
        SQLiteQuery query = new SQLiteQuery(database, sql, bindArgs);
        if (factory == null) {
            return new SQLiteCursor(this, editTable, query);
        }
        return factory.newCursor(database, this, editTable, query);
    }

    @Override
    public void cursorClosed() {
    }
}

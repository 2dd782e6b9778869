/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteQuery (SQLite Android Bindings, not served); part of the
 * replacement over org.xerial:sqlite-jdbc. Holds one SELECT and its arguments; SQLiteCursor runs it.
 */
package org.sqlite.database.sqlite;

import java.util.List;

public final class SQLiteQuery {
    final SQLiteDatabase database;
    final String sql;
    final Object[] bindArgs;

    SQLiteQuery(SQLiteDatabase database, String sql, Object[] bindArgs) {
        this.database = database;
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    /** Runs the query; the first element of the list holds the column names. */
    List<Object[]> run() {
        return database.runQuery(sql, bindArgs);
    }

    @Override
    public String toString() {
        return "SQLiteQuery: " + sql;
    }
}

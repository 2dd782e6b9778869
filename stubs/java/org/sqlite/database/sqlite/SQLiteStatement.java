/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteStatement (SQLite Android Bindings, not served); part of
 * the replacement over org.xerial:sqlite-jdbc. A compiled statement with its bound arguments.
 */
package org.sqlite.database.sqlite;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SQLiteStatement implements Closeable {
    private final SQLiteDatabase database;
    private final String sql;
    private final List<Object> bindArgs = new ArrayList<>();

    SQLiteStatement(SQLiteDatabase database, String sql, Object[] bindArgs) {
        this.database = database;
        this.sql = sql;
        if (bindArgs != null) {
            this.bindArgs.addAll(Arrays.asList(bindArgs));
        }
    }

    private Object[] args() {
        return bindArgs.isEmpty() ? null : bindArgs.toArray();
    }

    public void execute() {
        database.run(sql, args());
    }

    public int executeUpdateDelete() {
        return database.run(sql, args());
    }

    public long executeInsert() {
        return database.runInsert(sql, args());
    }

    public long simpleQueryForLong() {
        List<Object[]> rows = database.runQuery(sql, args());
        if (rows.size() < 2 || rows.get(1).length == 0) {
            throw new SQLiteException("no rows: " + sql);
        }
        Object v = rows.get(1)[0];
        return v instanceof Number ? ((Number) v).longValue() : v == null ? 0 : Long.parseLong(v.toString());
    }

    @Override
    public void close() {
        bindArgs.clear();
    }

    @Override
    public String toString() {
        return "SQLiteProgram: " + sql;
    }
}

/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteCursor (SQLite Android Bindings, not served); part of the
 * replacement over org.xerial:sqlite-jdbc. A real android.database.Cursor: the query runs when the
 * cursor is first moved or counted, and its rows are then held in memory.
 */
package org.sqlite.database.sqlite;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class SQLiteCursor extends AbstractCursor {
    private final SQLiteCursorDriver driver;
    private final SQLiteQuery query;
    private String[] columns;
    private List<Object[]> rows;

    public SQLiteCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        if (query == null) {
            throw new IllegalArgumentException("query object cannot be null");
        }
        this.driver = driver;
        this.query = query;
    }

    private void fill() {
        if (rows == null) {
            List<Object[]> result = query.run();
            columns = (String[]) result.remove(0);
            rows = result;
        }
    }

    @Override
    public int getCount() {
        fill();
        return rows.size();
    }

    @Override
    public String[] getColumnNames() {
        fill();
        return columns;
    }

    private Object cell(int column) {
        checkPosition();
        return rows.get(mPos)[column];
    }

    @Override
    public int getType(int column) {
        Object v = cell(column);
        if (v == null) return Cursor.FIELD_TYPE_NULL;
        if (v instanceof byte[]) return Cursor.FIELD_TYPE_BLOB;
        if (v instanceof Double || v instanceof Float) return Cursor.FIELD_TYPE_FLOAT;
        if (v instanceof Number) return Cursor.FIELD_TYPE_INTEGER;
        return Cursor.FIELD_TYPE_STRING;
    }

    @Override
    public String getString(int column) {
        Object v = cell(column);
        if (v == null) return null;
        if (v instanceof byte[]) return new String((byte[]) v, StandardCharsets.UTF_8);
        return v.toString();
    }

    @Override
    public byte[] getBlob(int column) {
        Object v = cell(column);
        if (v == null || v instanceof byte[]) return (byte[]) v;
        return v.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public long getLong(int column) {
        Object v = cell(column);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v == null || v instanceof byte[]) return 0L;
        String s = v.toString().trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0L;
            }
        }
    }

    @Override
    public double getDouble(int column) {
        Object v = cell(column);
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v == null || v instanceof byte[]) return 0.0;
        try {
            return Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public boolean isNull(int column) {
        return cell(column) == null;
    }

    @Override
    public boolean requery() {
        if (isClosed()) return false;
        rows = null;
        return super.requery();
    }

    @Override
    public void close() {
        super.close();
        if (driver != null) {
            driver.cursorClosed();
        }
    }
}

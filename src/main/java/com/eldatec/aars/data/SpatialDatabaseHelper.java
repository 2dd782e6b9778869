/*
 * Opens and manages a SpatiaLite-enabled SQLite database, wraps its query, insert and delete
 * calls, and reads table schemas. The constructor gets the writable database at once, which makes
 * SQLiteOpenHelper run onCreate or onUpgrade for schema version 2. onCreate sets up the spatial
 * metadata and the tab_ver table, which records a version for each table. getSpatialTable combines
 * the results of getColumns and getGeometryColumns. After close the database field is null and the
 * wrappers can no longer be used.
 */
package com.eldatec.aars.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.apps.lifecycle.EmulatorDetector;
import com.apps.lifecycle.StringUtils4;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteStatement;

public class SpatialDatabaseHelper extends BaseDatabaseHelper {
    static {
        EmulatorDetector.getLibraryVersion();
    }

    public SQLiteDatabase database;

    public SpatialDatabaseHelper(Context context, String name, RefCountingCursorFactory listener) {
        super(context, name, listener, 2);
        // Opening here rather than lazily runs create or upgrade during construction, so the field
        // is ready for every later call.
        this.database = getWritableDatabase();
        EmulatorDetector.detect(context, database);
    }

    public int setTableVersion(String tab, int ver) {
        // Upserts in two steps: a count decides between UPDATE and INSERT, and the result is 1 in
        // either case.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM tab_ver where tab = ?", new String[]{tab});
        boolean result = false;
        if (cursor != null) {
            try {
                cursor.moveToNext();
                result = cursor.getInt(0) > 0;
            } finally {
                cursor.close();
            }
        }
        if (result) {
            database.execSQL("UPDATE tab_ver SET ver = ? WHERE tab = ?", new Object[]{ver, tab});
        } else {
            database.execSQL("INSERT INTO tab_ver(tab, ver) VALUES(?, ?)", new Object[]{tab, ver});
        }
        return 1;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public Cursor queryGeometryColumns(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // Restricts to one table by putting f_table_name = ? and its argument first; table roads
        // with selection kind = ? and args [x] becomes f_table_name = ? and kind = ? with [roads,
        // x].
        String finalSelection = selection != null && !selection.isEmpty() ? StringUtils4.concat("f_table_name = ? and ", selection) : "f_table_name = ?";
        ArrayList<String> list = new ArrayList<>();
        list.add(table);
        if (selectionArgs != null) Collections.addAll(list, selectionArgs);
        String[] finalSelectionArgs = list.toArray(new String[0]);
        return database.query("geometry_columns", columns, finalSelection, finalSelectionArgs, null, null, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor queryTables(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // The caller's selection is parenthesized so an OR inside it stays within the type='table'
        // restriction.
        String finalSelection = selection != null && !selection.isEmpty() ? StringUtils4.concat("type='table' and (", selection, ")") : "type='table'";
        return database.query("sqlite_master", columns, finalSelection, selectionArgs, null, null, orderBy);
    }

    public SpatialTable getSpatialTable(String tableName) {
        return new SpatialTable(getColumns(tableName), getGeometryColumns(tableName));
    }

    public Long insert(String table, String nullColumnHack, ContentValues values) {
        // insertOrThrow raises SQLException on failure instead of returning -1.
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public SQLiteStatement compileStatement(String sql, Object[] bindArgs) {
        return database.compileStatement(sql, bindArgs);
    }

    public void runQuery(SQLiteDatabase database, String sql) {
        // The cursor is stepped once so the statement actually executes, which is what makes calls
        // such as InitSpatialMetaData take effect; the rows are discarded.
        Cursor cursor = database.rawQuery(sql, new String[]{});
        if (cursor != null) {
            try {
                //noinspection ResultOfMethodCallIgnored
                cursor.moveToNext();
            } finally {
                cursor.close();
            }
        }
    }

    public void executeStatements(SQLiteDatabase database, String... statements) {
        // All statements share one transaction, and any exception skips setTransactionSuccessful,
        // so endTransaction rolls back everything run so far. Null or empty entries are skipped.
        database.beginTransaction();
        try {
            for (String sql : statements) {
                if (sql != null && !sql.isEmpty()) {
                    // Only text starting with exactly "SELECT " (case-sensitive, with a trailing
                    // space) goes through rawQuery, where getCount steps the query so it runs;
                    // everything else uses execSQL.
                    if (sql.startsWith("SELECT ")) {
                        Cursor cursor = database.rawQuery(sql, null);
                        if (cursor != null) {
                            try {
                                cursor.getCount();
                            } finally {
                                cursor.close();
                            }
                        }
                    } else {
                        database.execSQL(sql);
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void executeStatements(String... statements) {
        executeStatements(database, statements);
    }

    public Cursor queryTableInfo(String tableName, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return database.rawQuery(StringUtils4.concat("PRAGMA table_info(", tableName, ")"), new String[]{});
    }

    public List<TableGeometryColumn> getGeometryColumns(String tableName) {
        SQLiteDatabase db = database;
        List<TableGeometryColumn> columns = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM geometry_columns WHERE f_table_name = ?", new String[]{tableName});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    columns.add(new TableGeometryColumn(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return columns;
    }

    public List<ColumnInfo> getColumns(String tableName) {
        SQLiteDatabase db = database;
        List<ColumnInfo> columns = new ArrayList<>();

        // An unknown table makes table_info return no rows, so the list comes back empty rather
        // than failing.
        Cursor cursor = db.rawQuery(StringUtils4.concat("PRAGMA table_info(", tableName, ")"), new String[]{});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    columns.add(new ColumnInfo(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return columns;
    }

    @Override
    public void close() {
        // Guards against a second close; the null field afterwards marks the helper as closed.
        if (database != null) {
            super.close();
            database = null;
        }
    }

    public Cursor getTableVersion(String tab) {
        // The cursor holds at most one ver row because tab is UNIQUE; the caller must close it.
        return database.rawQuery("SELECT ver FROM tab_ver WHERE tab = ?", new String[]{tab});
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Spatial metadata must exist before any geometry table, and SRID 4326 is registered up
        // front; both SELECT calls go through runQuery so that they execute.
        runQuery(db, "SELECT InitSpatialMetaData('EMPTY')");
        runQuery(db, "SELECT InsertEpsgSrid(4326)");
        executeStatements(db, "CREATE TABLE tab_ver(id INTEGER PRIMARY KEY, tab TEXT UNIQUE NOT NULL, ver INT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<String> statements = new ArrayList<>();
        // Only a version-1 database changes: it loses two tables and gains tab_ver. Any other old
        // version runs an empty transaction.
        if (oldVersion == 1) {
            statements.addAll(Arrays.asList(
                    "DROP TABLE IF EXISTS  ENTITIES;",
                    "DROP TABLE IF EXISTS  ENTITY_PROPERTIES;",
                    "CREATE TABLE tab_ver(id INTEGER PRIMARY KEY, tab TEXT UNIQUE NOT NULL, ver INT NOT NULL);"
            ));
        }
        executeStatements(db, statements.toArray(new String[0]));
    }
}

/*
 * Creates the spatial reference database that CrsManagerImpl queries: on creation it runs the
 * spatial metadata set-up and adds a tab_ver table, and it offers helpers that run a single query
 * or a batch of statements.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.database.Cursor;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database named by the caller. CrsManagerImpl passes ":memory:", so the tables exist only
 * for that helper's connection.
 */
public class SpatialRefDbHelper extends SQLiteOpenHelper {
    public SpatialRefDbHelper(Context ctx, String name, SQLiteDatabase.CursorFactory ctxFactory, int version) {
        super(ctx, name, ctxFactory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The metadata set-up runs first, before tab_ver is created.
        execQuery(db, "SELECT InitSpatialMetaData()");

        execBatch(db, "CREATE TABLE tab_ver(" +
                "id INTEGER PRIMARY KEY, " +
                "tab TEXT UNIQUE NOT NULL, " +
                "ver INT NOT NULL" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Moving the cursor once makes the query run; the result is ignored and the cursor is always
     * closed.
     */
    public void execQuery(SQLiteDatabase db, String sql) {
        Cursor cur = db.rawQuery(sql, new String[]{});
        if (cur != null) {
            try {
                cur.moveToNext();
            } finally {
                cur.close();
            }
        }
    }

    /**
     * Runs every statement in one transaction, skipping null or empty entries. Statements starting
     * with "SELECT " go through rawQuery and getCount so they execute; others use execSQL. An
     * exception skips setTransactionSuccessful, so endTransaction rolls back the whole batch.
     */
    public void execBatch(SQLiteDatabase db, String... tables) {
        db.beginTransaction();
        try {
            for (String table : tables) {
                if (table == null) continue;
                if (table.isEmpty()) continue;
                if (table.startsWith("SELECT ")) {
                    Cursor cur = db.rawQuery(table, null);

                    if (cur != null) {
                        try {
                            cur.getCount();
                        } finally {
                            cur.close();
                        }
                    }
                } else {
                    db.execSQL(table);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}

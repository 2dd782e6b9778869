/*
 * Counts the cursors open on each database and closes a database once its count falls to zero.
 * newCursor raises the count and passes itself as the close listener of the TrackedCursor it
 * returns, and TrackedCursor.close lowers the count through onClose. Only databases already
 * present in openCounts are counted, because this class never adds a first entry.
 */
package com.eldatec.aars.data;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import org.sqlite.database.sqlite.SQLiteCursorDriver;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteQuery;

public class RefCountingCursorFactory implements SQLiteDatabase.CursorFactory , TrackedCursor.CloseListener {

    public final Map<SQLiteDatabase, Integer> openCounts = new HashMap<>();

    private void release(SQLiteDatabase sqLiteDatabase) {
        synchronized (openCounts) {
            Integer count = openCounts.remove(sqLiteDatabase);
            // A database with no entry is left alone. A count of 2 becomes 1 and is put back,
            // while 1 becomes 0, which closes the database and leaves the entry removed.
            if (count == null) return;
            count = count - 1;
            if (count <= 0) {
                sqLiteDatabase.close();
            } else {
                openCounts.put(sqLiteDatabase, count);
            }
        }
    }

    @Override
    public void onClose(SQLiteDatabase db) {
        release(db);
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        RefCountingCursorFactory closeListener = null;
        synchronized (openCounts) {
            Integer count = openCounts.get(db);
            if (count != null) {
                openCounts.put(db, count + 1);
                // Untracked databases get a null listener, so closing their cursors never touches
                // the counts.
                closeListener = this;
            }
        }
        return new TrackedCursor(closeListener, db, driver, editTable, query);
    }
}

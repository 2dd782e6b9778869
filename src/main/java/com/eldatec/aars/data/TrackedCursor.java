/*
 * An SQLiteCursor that, once closed, reports its database to an optional listener;
 * RefCountingCursorFactory uses this to lower its per-database cursor count.
 */
package com.eldatec.aars.data;

import org.sqlite.database.sqlite.SQLiteCursor;
import org.sqlite.database.sqlite.SQLiteCursorDriver;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteQuery;

public class TrackedCursor extends SQLiteCursor {

    public final SQLiteDatabase database;

    public final CloseListener closeListener;

    public TrackedCursor(CloseListener closeListener, SQLiteDatabase db,
                         SQLiteCursorDriver sqLiteCursorDriver, String editTable,
                         SQLiteQuery sqLiteQuery) {
        super(sqLiteCursorDriver, editTable, sqLiteQuery);
        this.closeListener = closeListener;
        this.database = db;
    }

    @Override
    public void close() {
        // The cursor closes first, so if the listener then closes the database, no cursor is still
        // open on it.
        super.close();
        if (closeListener != null) closeListener.onClose(database);
    }

    public interface CloseListener {
        void onClose(SQLiteDatabase db);
    }
}

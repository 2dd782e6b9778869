/*
 * Base SQLiteOpenHelper for the org.sqlite bindings whose constructor requires a
 * RefCountingCursorFactory as the cursor factory; onOpen only defers to the superclass.
 */
package com.eldatec.aars.data;

import android.content.Context;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
    public BaseDatabaseHelper(Context context, String name, RefCountingCursorFactory listener, int version) {
        super(context, name, listener, version);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}

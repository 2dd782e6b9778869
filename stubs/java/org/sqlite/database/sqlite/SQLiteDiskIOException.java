/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteDiskIOException (SQLite Android Bindings, not served);
 * part of the replacement over org.xerial:sqlite-jdbc.
 */
package org.sqlite.database.sqlite;

/** The database file could not be read, written or opened. */
public class SQLiteDiskIOException extends SQLiteException {
    public SQLiteDiskIOException() {
    }

    public SQLiteDiskIOException(String error) {
        super(error);
    }

    public SQLiteDiskIOException(String error, Throwable cause) {
        super(error, cause);
    }
}

/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteException (SQLite Android Bindings, not served); part of
 * the replacement over org.xerial:sqlite-jdbc.
 */
package org.sqlite.database.sqlite;

import org.sqlite.database.SQLException;

/** An error reported by SQLite. */
public class SQLiteException extends SQLException {
    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }

    /** Turns a JDBC error into the SQLiteException subclass that matches its SQLite result code. */
    static SQLiteException of(String sql, java.sql.SQLException e) {
        String msg = e.getMessage() + (sql != null ? " (while running: " + sql + ")" : "");
        int code = e.getErrorCode() & 0xff;
        if (code == 10 || code == 11 || code == 13 || code == 14) { // SQLITE_IOERR, CORRUPT, FULL, CANTOPEN
            return new SQLiteDiskIOException(msg, e);
        }
        return new SQLiteException(msg, e);
    }
}

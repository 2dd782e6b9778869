/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteException (SQLite Android Bindings, not served); part of
 * the replacement over org.xerial:sqlite-jdbc.
 */
package org.sqlite.database.sqlite;

import static org.sqlite.SQLiteErrorCode.SQLITE_CANTOPEN;
import static org.sqlite.SQLiteErrorCode.SQLITE_CORRUPT;
import static org.sqlite.SQLiteErrorCode.SQLITE_FULL;
import static org.sqlite.SQLiteErrorCode.SQLITE_IOERR;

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
        if (code == SQLITE_IOERR.code || code == SQLITE_CORRUPT.code || code == SQLITE_FULL.code || code == SQLITE_CANTOPEN.code) {
            return new SQLiteDiskIOException(msg, e);
        }
        return new SQLiteException(msg, e);
    }
}

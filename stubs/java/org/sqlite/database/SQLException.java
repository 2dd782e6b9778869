/*
 * Stand-in for org.sqlite.database.SQLException of the SQLite Android Bindings (sqlite.org), which are
 * not served. Part of the small replacement in stubs/java/org/sqlite/database that hands the work on to
 * org.xerial:sqlite-jdbc with SpatiaLite (Debian libsqlite3-mod-spatialite) loaded.
 */
package org.sqlite.database;

/** An error while running SQL. */
public class SQLException extends android.database.SQLException {
    public SQLException() {
    }

    public SQLException(String error) {
        super(error);
    }

    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}

/*
 * Stand-in for org.sqlite.database.sqlite.SQLiteDatabase of the SQLite Android Bindings (sqlite.org),
 * which are not served. This small replacement keeps the android.database.sqlite shape of the members
 * the app calls and hands the SQL on to org.xerial:sqlite-jdbc, with SpatiaLite (Debian package
 * libsqlite3-mod-spatialite, load_extension('mod_spatialite')) loaded into every connection, so the
 * app's SQL (InitSpatialMetaData, AddGeometryColumn, GeomFromWKB, ST_Within ...) runs as written.
 * It also registers HasAndroidEmulator(packageName), the function the bindings' native library
 * added (see EmulatorDetector).
 */
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.sqlite.Function;
import org.sqlite.JDBC;
import org.sqlite.SQLiteConfig;

public final class SQLiteDatabase implements Closeable {
    /** Builds the cursors of queries. */
    public interface CursorFactory {
        Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query);
    }

    /** Name under which the SpatiaLite extension is loaded; a system property may point elsewhere. */
    public static final String SPATIALITE = System.getProperty("sqlite.spatialite", "mod_spatialite");

    private final String path;
    private final CursorFactory factory;
    private final ReentrantLock lock = new ReentrantLock(true);
    /** One entry per open (nested) transaction: whether it was marked successful. */
    private final Deque<Boolean> transactions = new ArrayDeque<>();
    private boolean transactionFailed;
    private Connection connection;

    private SQLiteDatabase(String path, CursorFactory factory) {
        this.path = path;
        this.factory = factory;
    }

    /**
     * Stands in for loading the bindings' native library (EmulatorDetector loads it by name): loads
     * the native part of sqlite-jdbc instead and throws UnsatisfiedLinkError when it can't.
     */
    public static void loadLibrary(String name) {
        try {
            if (!org.sqlite.SQLiteJDBCLoader.initialize()) {
                throw new UnsatisfiedLinkError("no native SQLite library for " + name);
            }
        } catch (Exception e) {
            UnsatisfiedLinkError error = new UnsatisfiedLinkError("no native SQLite library for " + name);
            error.initCause(e);
            throw error;
        }
    }

    /** Opens (creating when missing) the database at path; null or ":memory:" is a private in-memory one. */
    public static SQLiteDatabase openOrCreateDatabase(String path, CursorFactory factory) {
        SQLiteDatabase db = new SQLiteDatabase(path == null ? ":memory:" : path, factory);
        db.open();
        return db;
    }

    private void open() {
        try {
            SQLiteConfig config = new SQLiteConfig();
            config.enableLoadExtension(true);
            connection = JDBC.createConnection("jdbc:sqlite:" + path, config.toProperties());
            try (PreparedStatement s = connection.prepareStatement("SELECT load_extension(?)")) {
                s.setString(1, SPATIALITE);
                s.execute();
            }
            Function.create(connection, "HasAndroidEmulator", new Function() {
                @Override
                protected void xFunc() throws java.sql.SQLException {
                    result(hasAndroidEmulator() ? 1 : 0);
                }
            });
        } catch (java.sql.SQLException e) {
            close();
            throw SQLiteException.of("open " + path, e);
        }
    }

    /** True when the build properties are those of an Android emulator image. */
    static boolean hasAndroidEmulator() {
        String all = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.PRODUCT + " " + Build.HARDWARE)
                .toLowerCase(Locale.ROOT);
        return Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic")
                || all.contains("goldfish") || all.contains("ranchu") || all.contains("sdk_gphone")
                || all.contains("emulator") || all.contains("google_sdk");
    }

    public String getPath() {
        return path;
    }

    public boolean isOpen() {
        return connection != null;
    }

    private Connection connection() {
        if (connection == null) {
            throw new IllegalStateException("attempt to re-open an already-closed object: " + path);
        }
        return connection;
    }

    @Override
    public void close() {
        lock.lock();
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (java.sql.SQLException ignore) {
        } finally {
            connection = null;
            lock.unlock();
        }
    }

    // ---- transactions (nested as in android.database.sqlite: one failed level rolls back all) ----

    public void beginTransaction() {
        lock.lock();
        try {
            if (transactions.isEmpty()) {
                run("BEGIN EXCLUSIVE", null);
                transactionFailed = false;
            }
            transactions.push(Boolean.FALSE);
        } catch (RuntimeException e) {
            lock.unlock();
            throw e;
        }
    }

    public void setTransactionSuccessful() {
        if (transactions.isEmpty() || !lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("no transaction pending");
        }
        transactions.pop();
        transactions.push(Boolean.TRUE);
    }

    public void endTransaction() {
        if (transactions.isEmpty() || !lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("no transaction pending");
        }
        try {
            if (!transactions.pop()) {
                transactionFailed = true;
            }
            if (transactions.isEmpty()) {
                run(transactionFailed ? "ROLLBACK" : "COMMIT", null);
            }
        } finally {
            lock.unlock();
        }
    }

    // ---- statements ----

    public int getVersion() {
        return (int) compileStatement("PRAGMA user_version").simpleQueryForLong();
    }

    public void setVersion(int version) {
        execSQL("PRAGMA user_version = " + version);
    }

    public void execSQL(String sql) {
        run(sql, null);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        run(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(this, sql, null);
    }

    public SQLiteStatement compileStatement(String sql, Object[] bindArgs) {
        return new SQLiteStatement(this, sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return rawQueryWithFactory(null, sql, selectionArgs, null);
    }

    public Cursor rawQueryWithFactory(CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable) {
        connection();
        SQLiteCursorDriver driver = new SQLiteDirectCursorDriver(this, sql, editTable);
        return driver.query(cursorFactory != null ? cursorFactory : factory, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        String sql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection, groupBy, having, orderBy, limit);
        return rawQueryWithFactory(null, sql, selectionArgs, table);
    }

    /** Inserts a row; returns its row id, or -1 on an error. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return insertOrThrow(table, nullColumnHack, values);
        } catch (SQLiteException e) {
            android.util.Log.e("SQLiteDatabase", "Error inserting " + values, e);
            return -1;
        }
    }

    /** Inserts a row; returns its row id and throws SQLException on an error. */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append('(');
        Object[] args = null;
        if (values == null || values.size() == 0) {
            sql.append(nullColumnHack).append(") VALUES (NULL)");
        } else {
            args = new Object[values.size()];
            StringBuilder marks = new StringBuilder();
            int i = 0;
            for (String key : values.keySet()) {
                sql.append(i > 0 ? "," : "").append(key);
                marks.append(i > 0 ? ",?" : "?");
                args[i++] = values.get(key);
            }
            sql.append(") VALUES (").append(marks).append(')');
        }
        return compileStatement(sql.toString(), args).executeInsert();
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (values == null || values.size() == 0) {
            throw new IllegalArgumentException("Empty values");
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        int n = values.size() + (whereArgs == null ? 0 : whereArgs.length);
        Object[] args = new Object[n];
        int i = 0;
        for (String key : values.keySet()) {
            sql.append(i > 0 ? "," : "").append(key).append("=?");
            args[i++] = values.get(key);
        }
        if (whereArgs != null) {
            System.arraycopy(whereArgs, 0, args, i, whereArgs.length);
        }
        if (whereClause != null && !whereClause.isEmpty()) {
            sql.append(" WHERE ").append(whereClause);
        }
        return compileStatement(sql.toString(), args).executeUpdateDelete();
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        String sql = "DELETE FROM " + table + (whereClause != null && !whereClause.isEmpty() ? " WHERE " + whereClause : "");
        return compileStatement(sql, whereArgs).executeUpdateDelete();
    }

    // ---- the hand-over to JDBC ----

    private PreparedStatement prepare(String sql, Object[] args) throws java.sql.SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object v = args[i];
                int index = i + 1;
                if (v == null) {
                    ps.setNull(index, java.sql.Types.NULL);
                } else if (v instanceof byte[]) {
                    ps.setBytes(index, (byte[]) v);
                } else if (v instanceof Double || v instanceof Float) {
                    ps.setDouble(index, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    ps.setLong(index, ((Number) v).longValue());
                } else if (v instanceof Boolean) {
                    ps.setLong(index, (Boolean) v ? 1 : 0);
                } else {
                    ps.setString(index, v.toString());
                }
            }
        }
        return ps;
    }

    /** Runs one statement; returns the rows it changed. */
    int run(String sql, Object[] args) {
        lock.lock();
        try (PreparedStatement ps = prepare(sql, args)) {
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    while (rs.next()) {
                        // stepping through runs the statement to its end
                    }
                }
                return 0;
            }
            return Math.max(ps.getUpdateCount(), 0);
        } catch (java.sql.SQLException e) {
            throw SQLiteException.of(sql, e);
        } finally {
            lock.unlock();
        }
    }

    /** Runs one statement and returns the row id it inserted, or -1 when it inserted none. */
    long runInsert(String sql, Object[] args) {
        lock.lock();
        try {
            int changed = run(sql, args);
            if (changed <= 0) {
                return -1;
            }
            try (Statement s = connection().createStatement(); ResultSet rs = s.executeQuery("SELECT last_insert_rowid()")) {
                return rs.next() ? rs.getLong(1) : -1;
            }
        } catch (java.sql.SQLException e) {
            throw SQLiteException.of(sql, e);
        } finally {
            lock.unlock();
        }
    }

    /** Runs a query; the first element holds the column names, the others one row each. */
    List<Object[]> runQuery(String sql, Object[] args) {
        lock.lock();
        try (PreparedStatement ps = prepare(sql, args)) {
            List<Object[]> rows = new ArrayList<>();
            if (!ps.execute()) {
                rows.add(new String[0]);
                return rows;
            }
            try (ResultSet rs = ps.getResultSet()) {
                ResultSetMetaData md = rs.getMetaData();
                String[] names = new String[md.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = md.getColumnLabel(i + 1);
                }
                rows.add(names);
                while (rs.next()) {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (java.sql.SQLException e) {
            throw SQLiteException.of(sql, e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String toString() {
        return "SQLiteDatabase: " + path;
    }
}

/*
 * Implements the SQL database API over a SpatialDatabaseHelper held in the database field.
 * setApiImplContext must run first, supplying the Android context and the registry used to look up
 * an EntitySchema by name, and open must run before any table call. Each entity call resolves the
 * schema, uses its schema name as the table (or schema_partition for partition variants) and
 * delegates to the helper. Insert and update instead build SQL themselves, so each column gets the
 * placeholder expression its SpatialTable reports. Only open and closeDatabase are synchronized.
 */
package com.eldatec.aars.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.SqlDatabase;
import com.apps.lifecycle.EntitySchema;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteStatement;

@MenuButtonInfo(api = SqlDatabase.class)
public class SqliteEntityStore implements SqlDatabase, ApiImplContextSetter {
    public Context context;
    /**
     * Replaced by open and set to null by closeDatabase; every table method dereferences it.
     */
    public SpatialDatabaseHelper database;
    public ApiImplContext apiContext;

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        // apiContext is stored before the null check, so it stays set even when this method
        // throws.
        this.apiContext = apiContext;
        if ((this.context = apiContext.getContext()) == null) {
            throw new RuntimeException("mApplicationContext can't null !");
        }
    }

    @Override
    public synchronized void open(File file) throws IOException {
        BufferedReader pointer = null;
        SpatialDatabaseHelper db = null;
        try {
            // Try to create directory if not exist
            File dir = file.getParentFile();
            // Makes up to three mkdirs attempts, yielding between them; the loop stops as soon as
            // the directory exists, even if something else created it.
            for (int i = 0; !dir.exists() && i < 3; i++) {
                if (dir.mkdirs())
                    break;
                else
                    Thread.yield();
            }
            if (!dir.exists()) {
                throw new IOException("Can't create directory: " + dir.getPath());
            }

            String filePath = file.getPath();

            // A ".lnk" file holds the path of the real database on its first line
            if (filePath.endsWith(".lnk")) {
                pointer = new BufferedReader(new FileReader(file));
                String pointee = pointer.readLine();
                // An empty .lnk file makes open return without touching the database that is
                // currently open.
                if (pointee != null)
                    filePath = pointee;
                else
                    return;
            }

            // The new helper is built before the old one is closed, so a failure here leaves the
            // previous database open. On any error the new helper, if built, is closed and the
            // error rethrown.
            db = new SpatialDatabaseHelper(context, filePath, new RefCountingCursorFactory());

            closeDatabase();
            database = db;
        } catch (Throwable e) {
            if (db != null)
                db.close();
            throw e;
        } finally {
            // The .lnk reader is closed on every path, including the early return.
            if (pointer != null)
                pointer.close();
        }
    }

    @Override
    public String insert(String schemaName, ContentValues values) {
        EntitySchema es = apiContext.getApiByName(schemaName, EntitySchema.class);
        String tableName = getTableName(es);
        SpatialTable table = database.getSpatialTable(tableName);

        String idCol = null;
        String pkCol = null;

        // 1. 计算 idCol(可空字段) and pkCol(主键字段)
        for (ColumnInfo column : table.columns) {
            // idColumn is nullable and is not primary key
            if (idCol == null && (column.notNull == null || !column.notNull) && (column.primaryKey == null || !column.primaryKey)) {
                idCol = column.name;
            }

            // pkColumn is primary key
            if (pkCol == null && column.primaryKey != null && column.primaryKey) {
                pkCol = column.name;
            }

            // Break if both columns has been found
            if (idCol != null && pkCol != null) {
                break;
            }
        }

        // 2. 生成 insert 语句
        StringBuilder sql = new StringBuilder();
        StringBuilder valuesStr = new StringBuilder();
        sql.append("INSERT INTO ").append(tableName).append('(');

        Object[] args = null;
        Object id = null;

        // 生成 sql (insert into table_name( ... ) values ( ... ) );
        int valuesLength = values == null || values.size() <= 0 ? 0 : values.size();
        if (valuesLength <= 0) {
            // Executing "INSERT INTO table_name() VALUES ()" is illegal
            // To work around this without specifying any other values, specify the nullable column explicitly
            // and pass in a null for it in the VALUES set.
            sql.append(idCol).append(") VALUES (NULL");
        } else {
            args = new Object[valuesLength];
            int i = 0;
            // Column names, placeholders and args are appended in one pass over keySet, so the
            // i-th column always lines up with args[i].
            for (String key : values.keySet()) {
                String colName = mapColumnName(es, key);
                String valuePlaceholder = table.getGeometryExpression(colName);

                // The match against pkCol ignores case, so values containing ID=7 make insert
                // return "7" rather than the row id.
                if (id == null && colName.equalsIgnoreCase(pkCol)) {
                    id = values.get(key);
                }
                sql.append(i > 0 ? "," : "").append(colName);
                valuesStr.append(i > 0 ? "," : "").append(valuePlaceholder);
                args[i++] = values.get(key);
            }
            sql.append(')').append(" VALUES (").append(valuesStr.toString());
        }

        sql.append(')');

        // 3. 构建 SQLiteStatement 并执行 insert
        SQLiteStatement statement = database.compileStatement(sql.toString(), args);
        try {
            long rowId = statement.executeInsert();
            if (id != null)
                return id.toString();
            return "" + rowId;
        } catch (Exception e) {
            // Failures are reported through the api context and rethrown, and the statement is
            // closed either way.
            logError(e);
            throw e;
        } finally {
            statement.close();
        }
    }

    @Override
    public void executeBatch(String[] sqls) {
        database.executeStatements(sqls);
    }

    @Override
    public Cursor queryRows(String schemaName, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        EntitySchema es = apiContext.getApiByName(schemaName, EntitySchema.class);
        String table = getTableName(es);

        SpatialTable st = database.getSpatialTable(table);

        // Without a projection, every table column is selected in the order of table.columns, each
        // passed through wrapAsBinary.
        if (projection == null) {
            List<String> cols = new ArrayList<>();
            for (ColumnInfo c : st.columns) {
                cols.add(st.wrapAsBinary(c.name));
            }
            projection = cols.toArray(new String[0]);
        }
        return database.query(table, projection, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public int setTableVersion(String schemaName, int version) {
        EntitySchema es = apiContext.getApiByName(schemaName, EntitySchema.class);
        String table = getTableName(es);
        return database.setTableVersion(table, version);
    }

    @Override
    public int update(String schemaName, ContentValues values, String selection, String[] selectionArgs) {
        // Empty values return 0 without touching the database.
        if (values.size() == 0)
            return 0;

        EntitySchema es = apiContext.getApiByName(schemaName, EntitySchema.class);
        String table = getTableName(es);

        SpatialTable spatialTable = database.getSpatialTable(table);

        StringBuilder sql = new StringBuilder(120);
        sql.append("UPDATE ").append(table);
        sql.append(" SET ");

        // SET values bind first and selection args after them, matching the order of the
        // placeholders in the SQL. For example, two values and the selection id = ? with args [5]
        // give a length-3 array with 5 at index 2.
        Object[] bindArgs = new Object[selectionArgs == null ? values.size() : values.size() + selectionArgs.length];
        int i = 0;
        for (String key : values.keySet()) {
            String colName = mapColumnName(es, key);
            String valuePlaceholder = spatialTable.getGeometryExpression(colName);

            sql.append(i > 0 ? "," : "");
            sql.append(colName);
            sql.append(" = ");
            sql.append(valuePlaceholder);
            bindArgs[i++] = values.get(key);
        }
        if (selectionArgs != null) {
            for (i = values.size(); i < bindArgs.length; i++) {
                bindArgs[i] = selectionArgs[i - values.size()];
            }
        }
        // An empty selection adds no WHERE clause, so every row is updated.
        if (!TextUtils.isEmpty(selection)) {
            sql.append(" WHERE ");
            sql.append(selection);
        }
        SQLiteStatement statement = database.compileStatement(sql.toString(), bindArgs);
        try {
            // Returns the number of rows changed.
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    @Override
    public int delete(String schemaName, String partitionKey, String where, String[] whereArgs) {
        EntitySchema schema = apiContext.getApiByName(schemaName, EntitySchema.class);
        // Partition variants target <schema>_<partitionKey>; for example, schema roads and key a
        // give table roads_a.
        String tempTable = getPartitionTableName(schema, partitionKey);
        return database.delete(tempTable, where, whereArgs);
    }

    @Override
    public int delete(String schemaName, String where, String[] whereArgs) {
        EntitySchema schema = apiContext.getApiByName(schemaName, EntitySchema.class);
        String tempTable = getTableName(schema);
        return database.delete(tempTable, where, whereArgs);
    }

    @Override
    public Cursor getTableVersion(String entityName) {
        EntitySchema es = apiContext.getApiByName(entityName, EntitySchema.class);
        String table = getTableName(es);
        return database.getTableVersion(table);
    }

    @Override
    public Cursor query(String schemaName, String partitionKey, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        EntitySchema es = apiContext.getApiByName(schemaName, EntitySchema.class);
        String tempTable = getPartitionTableName(es, partitionKey);
        return database.query(tempTable, columns, selection, selectionArgs, null, null, orderBy);
    }

    @Override
    public Cursor query(String schemaName, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        EntitySchema es = apiContext.getApiByName(schemaName, EntitySchema.class);
        String table = getTableName(es);
        // Unlike the partition query, this goes through queryGeometryColumns on the plain table.
        return database.queryGeometryColumns(table, columns, selection, selectionArgs, orderBy);
    }

    @Override
    public Cursor queryTableInfo(String schemaName, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        EntitySchema es = apiContext.getApiByName(schemaName, EntitySchema.class);
        String table = getTableName(es);
        return database.queryTableInfo(table, columns, selection, selectionArgs, orderBy);
    }

    @Override
    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        // Delegates to queryTables without any schema lookup.
        return database.queryTables(columns, selection, selectionArgs, orderBy);
    }

    @Override
    public String insertWithId(String schemaName, String partitionKey, ContentValues values) {
        EntitySchema schema = apiContext.getApiByName(schemaName, EntitySchema.class);
        String tempTable = getPartitionTableName(schema, partitionKey);
        // Returns the helper's insert result as text; no spatial placeholders are applied on this
        // path.
        Long id = database.insert(tempTable, null, values);
        return id.toString();
    }

    public synchronized void closeDatabase() {
        // A second call does nothing, since the field is cleared after closing.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public String getTableName(EntitySchema es) {
        // The table name is the schema name, unchanged.
        return es.getSchemaName();
    }

    public String getPartitionTableName(EntitySchema es, String partitionKey) {
        return es.getSchemaName() + "_" + partitionKey;
    }

    /* Utilities for writing to DB */

    public void logError(Exception exception) {
        // Without an api context the error is dropped.
        if (apiContext != null)
            apiContext.logError("EntityDatabase", exception);
    }

    public String mapColumnName(EntitySchema es, String jsonAttribute) {
        // Attribute names are used as column names, unchanged.
        return jsonAttribute;
    }

}

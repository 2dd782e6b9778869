/*
 * Stores and loads entities of one schema through an Android ContentResolver, with the schema
 * descriptor turning entities into ContentValues and cursor rows back into entities. The
 * constructor derives the entity URI from the base URI plus the schema path, then runs
 * ensureTable, which creates the table or moves it to the descriptor's version. Writes target rows
 * by the id column and raise SQLException when the provider reports no affected row. Queries turn
 * a Condition tree into a selection string with positional ? arguments via buildWhere, and
 * EntityIterator pages through the results by appending LIMIT and OFFSET to the sort order.
 */
package com.eldatec.aars.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.locationtech.jts.io.WKTWriter;
import com.apps.lifecycle.Failures;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.ColumnLookup;
import com.apps.lifecycle.StringMapper;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.Column;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.LocationService;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * T must be Identifiable so getId can supply the row key; instances are created reflectively
 * through type().newInstance(), so T needs an accessible no-argument constructor.
 */
public class EntityRepository<T extends Identifiable> extends BaseRepository implements EntityStore<T> {
    /**
     * Supplies column lookup, value reading and writing, the id column name, the version and the
     * table scripts; it is also the monitor ensureTable locks on.
     */
    public final EntitySchema descriptor;
    public final ApiImplContext logger;
    public final DatabaseResolver uriProvider;
    /**
     * GeometryFactory from the LocationService API, handed to every CursorRowReader so geometry
     * columns can be rebuilt.
     */
    public final GeometryFactory typeAdapter;
    public final ContentResolver resolver;
    public final Uri baseUri;
    /**
     * Target of every row read and write; executeSql and the table-existence check in ensureTable
     * use baseUri instead.
     */
    public final Uri entityUri;
    /**
     * Built lazily by getColumns and kept for the repository's lifetime.
     */
    public ColumnLookup schema = null;
    /**
     * 0 until ensureTable first runs; it is set to 1 before any work, so setup is attempted once
     * per instance even when it throws.
     */
    public int initState = 0;
    /**
     * Maps property names to column names through descriptor.lookupColumn; the same mapper is
     * given to every reader and writer.
     */
    public final StringMapper mapper;

    /**
     * Binds the value as a single string argument via toDbValue; for example, findBy("done", true)
     * queries "<column> = ?" with argument "1". Returns null for a null value, a null cursor or no
     * matching row.
     */
    @Override
    public T findBy(String columnType, Object columnValue) {
        if (columnValue == null) return null;
        Thread.yield();
        String column = descriptor.lookupColumn(columnType);
        Cursor cursor = resolver.query(entityUri, null, column + " = ?", new String[]{toDbValue(columnValue)}, null);
        try {
            if (cursor != null) {
                CursorRowReader reader = new CursorRowReader(cursor, typeAdapter, mapper);
                while (cursor.moveToNext()) {
                    // The loop body returns on the first row, so any further matches are ignored;
                    // the finally block still closes the cursor.
                    return (T) descriptor.readValue(newEntity(), reader);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Field order matters: resolver, uriProvider and entityUri must be assigned before ensureTable
     * runs, because it queries and updates through them.
     */
    public EntityRepository(ApiImplContext dataDriver, EntitySchema descriptor, Uri baseUri) {
        this.logger = dataDriver;
        this.descriptor = descriptor;
        this.baseUri = baseUri;
        this.typeAdapter = dataDriver.getApi(LocationService.class).getSpatialReference();
        this.resolver = this.logger.getContext().getContentResolver();
        this.uriProvider = this.logger.getApi(DatabaseResolver.class);
        this.entityUri = Uri.withAppendedPath(this.baseUri, this.descriptor.path());
        // The lambda reads descriptor on each call, so mapping happens when a reader or writer
        // asks, not here.
        this.mapper = columnValue -> EntityRepository.this.descriptor.lookupColumn(columnValue);
        // Table setup runs synchronously while constructing, so creating a repository can issue
        // provider queries and updates.
        ensureTable();
        Thread.yield();
    }

    /**
     * Rewrites every column the descriptor writes for the row with the entity's id; null and -1
     * ids are rejected. Since it only updates, a row that does not exist yet makes it throw, so
     * new rows must go through insert.
     */
    public void put(T entity) {
        Thread.yield();
        Long id = entity.getId();
        if (id == null || id == -1) {
            throw new SQLException("put action entity id must legal, but the id is: " + id);
        }
        ContentValues contentValues = new ContentValues();
        descriptor.writeValue(entity, new ContentValuesWriter(contentValues, mapper, null));
        int updated = resolver.update(entityUri, contentValues, getIdColumn() + " = ?", new String[]{"" + id});
        if (updated <= 0) {
            throw new SQLException("put entity return " + updated);
        }
    }

    /**
     * Returns the id parsed from the last path segment of the URI the provider returns; for
     * example ".../entity/42" yields 42.
     */
    @Override
    public long insert(T entity) {
        Thread.yield();
        ContentValues contentValues = new ContentValues();
        descriptor.writeValue(entity, new ContentValuesWriter(contentValues, mapper, null));
        String idColumn = getIdColumn();
        // get returns null both for a missing key and a stored null, so either way the id column
        // is dropped and the provider or database is left to assign it.
        if (contentValues.get(idColumn) == null) {
            contentValues.remove(idColumn);
        }
        Uri uri = resolver.insert(entityUri, contentValues);
        long id;
        try {
            // parseId throws on a null URI or a non-numeric last segment; that, and the -1 check
            // inside the try, all end in the catch, which rethrows one SQLException with the
            // returned URI.
            id = ContentUris.parseId(uri);
            if (id == -1) throw new SQLException("post entity " + entityUri + " return " + uri);
        } catch (Exception e) {
            throw new SQLException("post entity " + entityUri + " return " + uri);
        }
        return id;
    }

    /**
     * A null condition makes buildWhere append nothing, so the provider receives an empty
     * selection and no arguments; what that deletes is decided by the provider. The return value
     * is the provider's deleted-row count.
     */
    @Override
    public int delete(Query.Condition cond) {
        Thread.yield();
        StringBuilder sql = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        buildWhere(sql, args, cond);
        String where = sql.toString();
        String[] whereArgs = args.toArray(new String[0]);
        return resolver.delete(entityUri, where, whereArgs);
    }

    /**
     * Packs the whole statement array as one Java-serialized byte array under the "sqls" key and
     * sends it as an update to baseUri with no selection. A null or empty array returns 0 without
     * calling the provider.
     */
    @Override
    public int executeSql(String[] sqls) {
        if (sqls == null || sqls.length == 0) {
            return 0;
        }
        Thread.yield();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sqls", serialize(sqls));
        return resolver.update(baseUri, contentValues, null, null);
    }

    /**
     * A null or empty path returns entityUri itself; otherwise the path is appended, so "42" gives
     * entityUri/42.
     */
    @Override
    public Uri uriFor(String path) {
        if (path == null || path.isEmpty()) {
            return entityUri;
        }
        return Uri.withAppendedPath(entityUri, path);
    }

    /**
     * Synchronized so concurrent first calls create only one lookup object; its column list is
     * fetched on first use and then cached, so later table changes are not picked up.
     */
    @Override
    public synchronized ColumnLookup getColumns() {
        Thread.yield();
        if (schema == null) {
            schema = new ColumnLookup() {
                public Collection<? extends Object> extraColumns = null;

                public Collection<? extends Column> columnCache = null;

                public synchronized Collection<? extends Column> columns() {
                    if (columnCache == null) {
                        columnCache = queryColumns();
                    }
                    return columnCache;
                }

                @Override
                public synchronized Column getColumn(String columnName) {
                    for (Column column : columns()) {
                        if (isDebug()) {
                            logger.debug(column.toString());
                        }
                        if (columnName.equalsIgnoreCase(column.getName())) {
                            return column;
                        }
                    }
                    return null;
                }
            };
        }
        return schema;
    }

    /**
     * Booleans become "1" or "0" to match SQLite's integer storage of truth values; everything
     * else uses toString, so 3L gives "3", and null stays null.
     */
    public String toDbValue(Object column) {
        if (column == null) return null;
        if (column instanceof Boolean) {
            return (boolean) column ? "1" : "0";
        }
        return column.toString();
    }

    /**
     * Only -1 is rejected; any other id is sent to the provider, and a delete that removes no row,
     * such as for an unknown id, throws SQLException.
     */
    @Override
    public void removeById(long id) {
        Thread.yield();
        if (id == -1) {
            throw new SQLException("patch action entity id must legal, but the id is: " + id);
        }
        int removed = resolver.delete(entityUri, getIdColumn() + " = ?", new String[]{id + ""});
        if (removed <= 0) {
            throw new SQLException("patch entity return " + removed);
        }
    }

    /**
     * Stores nothing: it only asks the resolver to notify observers of the given URI, passing no
     * observer to skip.
     */
    @Override
    public void setUri(Uri uri) {
        resolver.notifyChange(uri, null);
    }

    /**
     * Writes only the named properties when names are given, using the set as the writer's filter;
     * an update that ends up writing no values returns without calling the provider, while one
     * that matches no row throws.
     */
    @Override
    public void update(T entity, String... columns) {
        Thread.yield();
        Long id = entity.getId();
        if (id == null || id == -1) {
            throw new SQLException("patch action entity id must legal, but the id is: " + id);
        }
        Set<String> fields = null;
        // For example update(e, "name", "age") gives the set {name, age}; update(e) or an empty
        // array leaves fields null.
        if (columns != null && columns.length != 0) {
            fields = new HashSet<>();
            Collections.addAll(fields, columns);
        }
        ContentValues contentValues = new ContentValues();

        ContentValuesSink values = descriptor.writeValue(entity, new ContentValuesWriter(contentValues, mapper, fields));
        if (fields == null) {
            // With no names given, clear() is called on the sink writeValue returned before the
            // size check below.
            values.clear();
        }
        if (contentValues.size() == 0) return;
        int updated = resolver.update(entityUri, contentValues, getIdColumn() + " = ?", new String[]{id + ""});
        if (updated <= 0) {
            throw new SQLException("patch entity return " + updated);
        }
    }

    /**
     * Recursive; it appends to the selection and to the argument list in the same left-to-right
     * order, so each ? lines up with its argument. For example, AND(EQ(name, "a"), GT(age, 3))
     * becomes "(name = ?) AND (age > ?)" with arguments ["a", "3"], given those property names map
     * to the same column names.
     */
    public void buildWhere(StringBuilder selection, List<String> selectionArgs, Query.Condition filter) {
        if (filter == null) {
            return;
        }
        if (filter.getOperator().equals(Query.Condition.Operator.AND)) {
            // Each side is wrapped in parentheses so the nesting of the condition tree decides
            // precedence, not SQL's AND-before-OR rule.
            selection.append("(");
            buildWhere(selection, selectionArgs, (Query.Condition) filter.getLeft());
            selection.append(") AND (");
            buildWhere(selection, selectionArgs, (Query.Condition) filter.getRight());
            selection.append(")");
            return;
        }
        if (filter.getOperator().equals(Query.Condition.Operator.OR)) {
            selection.append("(");
            buildWhere(selection, selectionArgs, (Query.Condition) filter.getLeft());
            selection.append(") OR (");
            buildWhere(selection, selectionArgs, (Query.Condition) filter.getRight());
            selection.append(")");
            return;
        }
        // Operators ending in an underscore compare two columns: the right side is a property
        // name, mapped with columnName and written inline with no argument added. The others bind
        // the right value as a ? argument via toDbValue.
        switch (filter.getOperator()) {
            case EQ:
                // SQL "= NULL" never matches, so a null right value becomes IS NULL.
                if (filter.getRight() == null) {
                    selection.append(columnName((String) filter.getLeft())).append(" IS NULL");
                } else {
                    selection.append(columnName((String) filter.getLeft())).append(" = ?");
                    selectionArgs.add(toDbValue(filter.getRight()));
                }
                return;
            case EQ_:
                selection.append(columnName((String) filter.getLeft())).append(" = ").append(columnName((String) filter.getRight()));
                return;
            case GT:
                selection.append(columnName((String) filter.getLeft())).append(" > ?");
                selectionArgs.add(toDbValue(filter.getRight()));
                return;
            case GT_:
                selection.append(columnName((String) filter.getLeft())).append(" > ").append(columnName((String) filter.getRight()));
                return;
            case GTE:
                selection.append(columnName((String) filter.getLeft())).append(" >= ?");
                selectionArgs.add(toDbValue(filter.getRight()));
                return;
            case GTE_:
                selection.append(columnName((String) filter.getLeft())).append(" >= ").append(columnName((String) filter.getRight()));
                return;
            case LT:
                selection.append(columnName((String) filter.getLeft())).append(" < ?");
                selectionArgs.add(toDbValue(filter.getRight()));
                return;
            case LT_:
                selection.append(columnName((String) filter.getLeft())).append(" < ").append(columnName((String) filter.getRight()));
                return;
            case LTE:
                selection.append(columnName((String) filter.getLeft())).append(" <= ?");
                selectionArgs.add(toDbValue(filter.getRight()));
                return;
            case LTE_:
                selection.append(columnName((String) filter.getLeft())).append(" <= ").append(columnName((String) filter.getRight()));
                return;
            case NEQ:
                // Likewise a null right value becomes IS NOT NULL, since "!= NULL" never matches.
                if (filter.getRight() == null) {
                    selection.append(columnName((String) filter.getLeft())).append(" IS NOT NULL");
                } else {
                    selection.append(columnName((String) filter.getLeft())).append(" != ?");
                    selectionArgs.add(toDbValue(filter.getRight()));
                }
                return;
            case NEQ_:
                selection.append(columnName((String) filter.getLeft())).append(" != ").append(columnName((String) filter.getRight()));
                return;
            case LIKE:
                selection.append(columnName((String) filter.getLeft())).append(" LIKE ?");
                selectionArgs.add(toDbValue(filter.getRight()));
                return;
            case LIKE_:
                selection.append(columnName((String) filter.getLeft())).append(" LIKE ").append(columnName((String) filter.getRight()));
                return;
            case ISNULL:
                selection.append(columnName((String) filter.getLeft())).append(" IS NULL");
                return;
            case ISNOTNULL:
                selection.append(columnName((String) filter.getLeft())).append(" IS NOT NULL");
                return;
            // IN and the regular-expression operators are rejected here instead of falling
            // through.
            case IN:
                throw new UnsupportedOperationException("Unsupport operator IN");
            case REGEXP:
                throw new UnsupportedOperationException("Unsupport operator REGEXP");
            case IREGEXP:
                throw new UnsupportedOperationException("Unsupport operator IREGEXP");
            case NREGEXP:
                throw new UnsupportedOperationException("Unsupport operator NREGEXP");
            case NIREGEXP:
                throw new UnsupportedOperationException("Unsupport operator NIREGEXP");
            // Spatial operators put the column first and the geometry second; the geometry goes
            // inline as ST_GeomFromText text from toGeometryText, not as a bound argument.
            case WITHIN:
                selection.append("ST_Within(").append(columnName((String) filter.getLeft())).append(", ").append(toGeometryText((Geometry) filter.getRight())).append(")");
                return;
            case WITHIN_:
                selection.append("ST_Within(").append(columnName((String) filter.getLeft())).append(", ").append(columnName((String) filter.getRight())).append(")");
                return;
            case EQUALS:
                selection.append("ST_Equals(").append(columnName((String) filter.getLeft())).append(", ").append(toGeometryText((Geometry) filter.getRight())).append(")");
                return;
            case EQUALS_:
                selection.append("ST_Equals(").append(columnName((String) filter.getLeft())).append(", ").append(columnName((String) filter.getRight())).append(")");
                return;
            case DISJOINT:
                selection.append("ST_Disjoint(").append(columnName((String) filter.getLeft())).append(", ").append(toGeometryText((Geometry) filter.getRight())).append(")");
                return;
            case DISJOINT_:
                selection.append("ST_Disjoint(").append(columnName((String) filter.getLeft())).append(", ").append(columnName((String) filter.getRight())).append(")");
                return;
            case INTERSECTS:
                selection.append("ST_Intersects(").append(columnName((String) filter.getLeft())).append(", ").append(toGeometryText((Geometry) filter.getRight())).append(")");
                return;
            case INTERSECTS_:
                selection.append("ST_Intersects(").append(columnName((String) filter.getLeft())).append(", ").append(columnName((String) filter.getRight())).append(")");
                return;
            case TOUCHES:
                selection.append("ST_Touches(").append(columnName((String) filter.getLeft())).append(", ").append(toGeometryText((Geometry) filter.getRight())).append(")");
                return;
            case TOUCHES_:
                selection.append("ST_Touches(").append(columnName((String) filter.getLeft())).append(", ").append(columnName((String) filter.getRight())).append(")");
                return;
            case CROSSES:
                selection.append("ST_Crosses(").append(columnName((String) filter.getLeft())).append(", ").append(toGeometryText((Geometry) filter.getRight())).append(")");
                return;
            case CROSSES_:
                selection.append("ST_Crosses(").append(columnName((String) filter.getLeft())).append(", ").append(columnName((String) filter.getRight())).append(")");
                return;
            case CONTAINS:
                selection.append("ST_Contains(").append(columnName((String) filter.getLeft())).append(", ").append(toGeometryText((Geometry) filter.getRight())).append(")");
                return;
            case CONTAINS_:
                selection.append("ST_Contains(").append(columnName((String) filter.getLeft())).append(", ").append(columnName((String) filter.getRight())).append(")");
                return;
            case OVERLAPS:
                selection.append("ST_Overlaps(").append(columnName((String) filter.getLeft())).append(", ").append(toGeometryText((Geometry) filter.getRight())).append(")");
                return;
            case OVERLAPS_:
                selection.append("ST_Overlaps(").append(columnName((String) filter.getLeft())).append(", ").append(columnName((String) filter.getRight())).append(")");
                return;
        }
        // The switch has no default, so any operator it does not list ends here.
        throw new UnsupportedOperationException("Unsupport operator " + filter.getOperator());
    }

    public String columnName(String property) {
        return descriptor.lookupColumn(property);
    }

    /**
     * Same lookup as findBy but on the id column; returns the first matching row or null.
     */
    @Override
    public T get(long id) {
        Thread.yield();
        Cursor cursor = resolver.query(entityUri, null, getIdColumn() + " = ?", new String[]{id + ""}, null);
        try {
            if (cursor != null) {
                CursorRowReader reader = new CursorRowReader(cursor, typeAdapter, mapper);
                while (cursor.moveToNext()) {
                    return (T) descriptor.readValue(newEntity(), reader);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public Iterator<T> get(Query filter) {
        // No query runs here; the first hasNext loads the first page.
        return new EntityIterator(filter);
    }

    @Override
    public T newEntity() {
        // Any failure, such as an abstract type or no accessible no-argument constructor, is
        // rethrown as a RuntimeException.
        try {
            return type().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public Class<T> type() {
        return descriptor.type();
    }

    /**
     * Deletes nothing; it only notifies observers of entityUri/id, for example entityUri/7 for id
     * 7.
     */
    @Override
    public void markDeleted(long id) {
        Uri exceptUri = Uri.withAppendedPath(entityUri, "" + id);
        if (isDebug()) {
            logger.debug("EntityRepository notify entity changed: " + exceptUri);
        }
        resolver.notifyChange(exceptUri, null);
    }

    @Override
    public Uri getBaseUri() {
        return baseUri;
    }

    /**
     * Asks the provider for the ENTITY_COLUMNS URI built from baseUri and the schema name,
     * wrapping each row in a ColumnInfo; a null cursor yields an empty list.
     */
    public Collection<? extends Column> queryColumns() {
        Thread.yield();
        Uri uri = uriProvider.buildUri(baseUri, descriptor.name(), DatabaseResolver.TableType.ENTITY_COLUMNS);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        List<Column> columnDescriptors = new ArrayList<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    columnDescriptors.add(new ColumnInfo(cursor));
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return columnDescriptors;
    }

    @Override
    public EntitySchema getSchema() {
        return descriptor;
    }

    /**
     * Locking on descriptor serializes setup between repositories that share the same descriptor
     * instance, while initState keeps it to one run per instance. A count(*) query on baseUri by
     * schema name decides existence; a null cursor or no row counts as absent and leads to
     * createTable. For an existing table a stored version of 2 against descriptor version 4 calls
     * upgrade(2, 4), a higher stored version calls downgrade, and equal versions do nothing.
     */
    public void ensureTable() {
        synchronized (descriptor) {
            if (initState > 0) return;
            initState = 1;
            boolean tableExists = false;
            Cursor cursor = resolver.query(baseUri, new String[]{"count(*)"}, "name = ?", new String[]{"" + descriptor.getSchemaName()}, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        tableExists = cursor.getInt(0) > 0;
                    }
                } finally {
                    cursor.close();
                }
            }
            if (tableExists) {
                int current = getStoredVersion();
                if (current < descriptor.version()) {
                    upgrade(current, descriptor.version());
                } else if (current > descriptor.version()) {
                    downgrade(current, descriptor.version());
                }
            } else {
                createTable();
            }
        }
    }

    // Debug logging is switched off regardless of the logger's setting
    public boolean isDebug() {
        logger.isDebugEnabled();
        return false;
    }

    /**
     * Uses standard Java serialization, so target must be Serializable; String arrays are. Any
     * IOException, including a non-serializable target, becomes a RuntimeException, and errors
     * while closing the streams are ignored.
     */
    public byte[] serialize(Object target) {
        ObjectOutputStream stream = null;
        ByteArrayOutputStream buf = null;
        try {
            buf = new ByteArrayOutputStream();
            stream = new ObjectOutputStream(buf);
            stream.writeObject(target);
            stream.flush();
            return buf.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Produces ST_GeomFromText("...") with the geometry as WKT from JTS, for example
     * ST_GeomFromText("POINT (1 2)") for a point at 1, 2.
     */
    public String toGeometryText(Geometry arg) {
        StringBuilder sb = new StringBuilder();
        sb.append("ST_GeomFromText(\"");
        WKTWriter writer = new WKTWriter();
        StringWriter out = new StringWriter();
        try {
            writer.write(arg, out);
        } catch (IOException e) {
            Failures.raise(null);
            // throw null raises a NullPointerException if Failures.raise returns normally, so the
            // method never falls through to the code below.
            throw null;
        }
        sb.append(out.toString());
        sb.append("\")");
        return sb.toString();
    }

    /**
     * The descriptor creates its tables through this repository, so its scripts can use executeSql
     * and the other methods here. The version is recorded only when creation succeeds; any
     * exception is swallowed and logged only when the logger's debug mode is on.
     */
    public void createTable() {
        try {
            descriptor.createTables(this);
            setVersion(descriptor.version());
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logError(e);
            }
        }
    }

    /**
     * Runs in two stages: the entity's migrate first, then the descriptor's scripts from whatever
     * version migrate reached. For example from 1 to 3 with migrate returning 2 stores 2, runs the
     * scripts from 2 to 3, then stores 3. If migrate throws, the scripts still run from 1; if the
     * scripts throw, the stored version stays at the last value written.
     */
    public void upgrade(int from, int to) {
        int currentVersion = from;
        try {
            int result = newEntity().migrate(this, from, to);
            if (result != from) {
                currentVersion = result;
                setVersion(result);
            }
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logError(e);
            }
        }
        try {
            descriptor.runUpgradeScripts(this, currentVersion, to);
            setVersion(to);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logError(e);
            }
        }
    }

    /**
     * The stored version changes only if the downgrade scripts finish without throwing.
     */
    public void downgrade(int from, int to) {
        try {
            descriptor.runDowngradeScripts(this, from, to);
            setVersion(to);
        } catch (Exception e) {
            if (logger.isDebugEnabled()) {
                logError(e);
            }
        }
    }

    /**
     * Records the version by an update with no values on the ENTITY_VERSION URI with the number as
     * its last segment, for example .../3 for version 3.
     */
    public void setVersion(int version) {
        Uri uri = uriProvider.buildUri(baseUri, descriptor.name(), DatabaseResolver.TableType.ENTITY_VERSION);
        uri = Uri.withAppendedPath(uri, "" + version);
        resolver.update(uri, null, null, null);
    }

    public void logError(Exception e) {
        logger.logError("EntityRepository", e);
    }

    /**
     * Column name used in every by-id selection in this class.
     */
    public String getIdColumn() {
        return descriptor.id();
    }

    /**
     * Reads the first column of the first row; with no cursor or no row the table is treated as
     * version 1.
     */
    public int getStoredVersion() {
        Uri uri = uriProvider.buildUri(baseUri, descriptor.name(), DatabaseResolver.TableType.ENTITY_VERSION);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * Pages through a query: the where clause, arguments and order are fixed in the constructor,
     * each page is a fresh provider query, items holds the current page, index is the position in
     * it, and consumed counts rows returned across all pages.
     */
    public class EntityIterator implements Iterator<T> {
        /**
         * Row offset of the page currently held in items.
         */
        public int offset;
        public int index;
        public final Long limit;
        public final int pageSize;
        public final String orderClause;
        public final String whereClause;
        public final String[] whereArgs;
        public final List<T> items = new ArrayList<>();
        public boolean endReached = false;
        /**
         * Compared against limit so iteration stops after that many rows, even mid-page.
         */
        public long consumed = 0L;

        public EntityIterator(Query filter) {
            StringBuilder sb = new StringBuilder();
            List<String> selectionArgs = new ArrayList<>();
            buildWhere(sb, selectionArgs, filter.getCondition());
            Collection<Query.Order> orders = filter.getSortOrder();
            if (orders.isEmpty()) {
                // With no sort order the literal column name id is used, not the descriptor's id
                // column.
                this.orderClause = "id ASC";
            } else {
                boolean firstOrder = true;
                StringBuilder sortOrder = new StringBuilder();
                for (Query.Order order : orders) {
                    if (firstOrder) {
                        firstOrder = false;
                    } else {
                        sortOrder.append(" , ");
                    }

                    // Several orders join with " , ", for example "name ASC , age DESC".
                    sortOrder.append(columnName(order.getProperty()));
                    sortOrder.append(" ");
                    sortOrder.append(order.getDirection());
                }
                this.orderClause = sortOrder.toString();
            }
            this.whereClause = sb.toString();
            this.whereArgs = selectionArgs.toArray(new String[0]);
            Long page = filter.getPage();
            this.limit = filter.getSize();
            int size;
            // Page size is 25 without a size, otherwise the size capped at 30. For example page 2
            // with size 10 gives pageSize 10 and offset 20; size 100 gives pageSize 30, so page 2
            // starts at offset 60.
            if (limit == null) {
                size = 25;
            } else {
                size = limit.intValue();
                if (size >= 30) {
                    size = 30;
                }
            }
            this.pageSize = size;
            if (page == null) {
                this.offset = 0;
            } else {
                this.offset = page.intValue() * pageSize;
            }
            this.index = 0;
        }

        @Override
        public synchronized boolean hasNext() {
            // Checks run in this order so no query is issued once the limit is reached or after a
            // short page has marked the end.
            if (limit != null && consumed >= limit) {
                return false;
            }
            if (index < items.size()) {
                return true;
            }
            if (endReached) {
                return false;
            }
            loadPage();
            return index < items.size();
        }

        @Override
        public synchronized T next() {
            // Returns null instead of throwing NoSuchElementException when nothing is left.
            if (!hasNext()) {
                return null;
            }
            T ret = items.get(index);
            ++index;
            ++consumed;
            return ret;
        }

        private void loadPage() {
            // Moves past the page just consumed before clearing it; on the first call items is
            // empty, so the constructor's offset is kept. With pageSize 25 and offset 0, the
            // second load uses offset 25.
            offset += items.size();
            index = 0;
            items.clear();

            // LIMIT and OFFSET travel inside the sort-order argument, so the provider receives
            // them as part of the sort order.
            String sortOrder = orderClause + " LIMIT " + pageSize + " OFFSET " + offset;

            if (isDebug()) {
                StringBuilder sb = new StringBuilder();
                for (String whereArg : whereArgs) {
                    sb.append(whereArg).append(",");
                }
                logger.debug("Query " + entityUri +
                        " selection: " + whereClause +
                        ", selectionArgs: " + sb +
                        " sortOrder: " + sortOrder);
            }
            Cursor cursor = resolver.query(entityUri, null, whereClause, whereArgs, sortOrder);
            try {
                if (cursor != null) {
                    if (isDebug()) {
                        logger.debug("Query result: count=" + cursor.getCount() + ", position=" + cursor.getPosition());
                    }
                    // On an empty cursor isAfterLast is true right away, so the loop marks the end
                    // without reading a row.
                    cursor.moveToFirst();
                    CursorRowReader reader = new CursorRowReader(cursor, typeAdapter, mapper);
                    // Fewer rows than pageSize mark the end; a page of exactly pageSize rows does
                    // not, so the next hasNext issues one more query, which comes back empty.
                    for (int i = 0; i < pageSize; i++) {
                        if (cursor.isAfterLast()) {
                            endReached = true;
                            break;
                        }
                        T item = newEntity();
                        descriptor.readValue(item, reader);
                        items.add(item);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // A failing query or row read is logged and whatever rows were read stay in items;
                // endReached is not set, so a later hasNext queries again.
                logError(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Thread.yield();
        }
    }
}

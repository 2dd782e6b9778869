package com.eldatec.aars.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.eldatec.aars.hateoas.SyncTaskTable;
import com.rallatra.patrol.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.jts.geom.*;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.*;
import java.util.*;

import static org.junit.Assert.assertEquals;

/** Each patrol table and the sync queue write every field of an entity into its row, and read each back into the same field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SchemaRoundTripTest {
    private final GeometryFactory geometries = new GeometryFactory();
    private int n;

    @Test
    public void everyFieldReadsBackIntoTheFieldItWasWrittenFrom() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> failures = new ArrayList<>();
        for (EntitySchema schema : new EntitySchema[]{new PatrolAlarmTable(), new PatrolAlarmDealTable(), new HiddenDangerDescriptor(),
                new PatrolHiddenDangerDealTable(), new PatrolCheckpointTable(), new PatrolLocationTable(), new PatrolRegionTable(),
                new PatrolRegionRecordTable(), new PatrolRegionWmsSchema(), new PatrolRestAreaTable(), new PatrolResourceSchema(),
                new PatrolRemovalSyncTable(), new PatrolBatterySchema(), new SyncTaskTable()}) {
            // the store looks the schema up by name, as the content provider's does
            SqliteEntityStore db = new SqliteEntityStore();
            db.setApiImplContext((ApiImplContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ApiImplContext.class},
                    (p, m, a) -> m.getName().equals("getContext") ? context : m.getName().equals("getApiByName") ? schema
                            : m.getReturnType() == boolean.class ? false : null));
            db.open(new File(context.getFilesDir(), schema.name() + ".db"));
            schema.createTables((EntityStore<?>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{EntityStore.class},
                    (p, m, a) -> { db.executeBatch((String[]) a[0]); return 0; }));
            Object entity = schema.type().newInstance(), fresh = schema.type().newInstance();
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = entity.getClass(); c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields())
                    if (f.getModifiers() == Modifier.PUBLIC && !f.getName().equals("id")) {
                        fields.add(f);
                        f.set(entity, sample(f));
                    }
            ContentValues values = new ContentValues();
            schema.writeValue(entity, new ContentValuesWriter(values, schema::lookupColumn, null));
            String id = db.insert(schema.name(), values);
            Cursor cursor = db.queryRows(schema.name(), null, "id = ?", new String[]{id}, null);
            cursor.moveToNext();
            Object back = schema.readValue(schema.type().newInstance(), new CursorRowReader(cursor, geometries, schema::lookupColumn));
            cursor.close();
            db.closeDatabase();
            for (Field f : fields) {
                Object want = f.get(entity), got = f.get(back);
                // a field the table does not keep comes back as a new entity has it
                if (got == null || got.equals(f.get(fresh))) continue;
                boolean same = want instanceof Geometry ? ((Geometry) want).equalsExact((Geometry) got)
                        : want instanceof Collection ? new HashSet<>((Collection<?>) want).equals(new HashSet<>((Collection<?>) got)) : Objects.deepEquals(want, got);
                if (!same) failures.add(schema.getClass().getSimpleName() + "." + f.getName() + ": " + want + " -> " + got);
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    /** A value no other field of the entity has. */
    private Object sample(Field f) throws Exception {
        Class<?> t = f.getType();
        int i = ++n;
        Coordinate[] ring = {new Coordinate(i, 1, 2), new Coordinate(i + 1, 1, 2), new Coordinate(i, 2, 2), new Coordinate(i, 1, 2)};
        if (t == String.class) return f.getName() + i;
        if (t == Integer.class || t == int.class) return i;
        if (t == Long.class || t == long.class) return i + 1000L;
        if (t == Double.class || t == double.class) return i + 0.5;
        if (t == Float.class || t == float.class) return i + 0.25f;
        if (t == Boolean.class || t == boolean.class) return true;
        if (t == UUID.class) return UUID.randomUUID();
        if (t == String[].class) return new String[]{"a" + i, "b" + i};
        if (Date.class.isAssignableFrom(t)) return t.getConstructor(long.class).newInstance(1765670400000L + i * 86400000L);
        if (t.isEnum()) return t.getEnumConstants()[i % t.getEnumConstants().length];
        if (t == Point.class || t == Geometry.class) return geometries.createPoint(new Coordinate(i + 0.5, 3.5, 7));
        if (t == LineString.class) return geometries.createLineString(new Coordinate[]{ring[0], ring[1]});
        if (t == Polygon.class) return geometries.createPolygon(ring);
        if (Collection.class.isAssignableFrom(t)) {
            Type e = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            Collection<Object> c = List.class.isAssignableFrom(t) ? new ArrayList<>() : new HashSet<>();
            c.add(e == Long.class ? (Object) (i + 1000L) : e == String.class ? "e" + i : UUID.randomUUID());
            return c;
        }
        return null;
    }
}

package com.eldatec.aars.data;

import android.content.Context;
import android.database.Cursor;

import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.Assert.*;

/** The local tables: each schema's create SQL runs on a fresh SpatiaLite database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SchemaTablesTest {
    private static final Pattern GEOMETRY = Pattern.compile("AddGeometryColumn\\('(\\w+)', '(\\w+)'");

    @Test
    public void everySchemaCreatesItsTablesWithTheirGeometryColumns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpatialDatabaseHelper db = new SpatialDatabaseHelper(context,
                new File(context.getFilesDir(), "schemas.db").getPath(), new RefCountingCursorFactory());
        List<EntitySchema> schemas = schemas();
        assertFalse(schemas.isEmpty());
        for (EntitySchema schema : schemas) {
            // As in EntityRepository.ensureTable, a table that is there already (SpatiaLite's own) is kept.
            if (!db.getColumns(schema.getSchemaName()).isEmpty()) continue;
            List<String> statements = new ArrayList<>();
            // The schema hands its SQL to the store, which runs it through the helper in one batch.
            EntityStore<?> store = (EntityStore<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{EntityStore.class}, (proxy, method, args) -> {
                        // executeSql, the one member that takes a String[]
                        if (args == null || args.length != 1 || !(args[0] instanceof String[])) throw new UnsupportedOperationException(method.getName());
                        for (String sql : (String[]) args[0]) statements.add(sql);
                        db.executeStatements((String[]) args[0]);
                        return 0;
                    });
            schema.createTables(store);
            String name = schema.getClass().getSimpleName();
            assertFalse(name + " ran no SQL", statements.isEmpty());
            assertFalse(name + ": no table " + schema.getSchemaName(), db.getColumns(schema.getSchemaName()).isEmpty());
            for (String sql : statements) {
                Matcher m = GEOMETRY.matcher(sql);
                if (m.find()) {
                    assertNotNull(name + ": no geometry column " + m.group(2),
                            db.getSpatialTable(m.group(1)).findGeometryColumn(m.group(2)));
                }
            }
        }
        Cursor count = db.database.rawQuery("SELECT count(*) FROM geometry_columns", null);
        assertTrue(count.moveToNext());
        assertTrue(count.getInt(0) > 0);
        count.close();
        db.close();
    }

    /** Every concrete EntitySchema class in the build. */
    List<EntitySchema> schemas() throws Exception {
        String self = "com/apps/lifecycle/EntitySchema.class";
        String url = getClass().getClassLoader().getResource(self).getPath();
        Path root = Paths.get(url.substring(0, url.length() - self.length()));
        List<EntitySchema> result = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String cls = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                if (!cls.startsWith("com.") || cls.contains("$")) continue;
                Class<?> c = Class.forName(cls, false, getClass().getClassLoader());
                if (EntitySchema.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
                    result.add((EntitySchema) c.getDeclaredConstructor().newInstance());
                }
            }
        }
        return result;
    }
}

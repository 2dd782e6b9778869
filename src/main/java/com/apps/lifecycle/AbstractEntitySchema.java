package com.apps.lifecycle;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sqlite.database.sqlite.SQLiteException;

public abstract class AbstractEntitySchema implements EntitySchema, ApiImplContextSetter {
    public final Map<String, String> aliasMap = new HashMap<>();
    public final Map<String, String> labelMap = new HashMap<>();
    public final Map<String, String> relationMap = new HashMap<>();
    // A table that fills descriptionMap (the server's names) uses labelMap for the tables its
    // references point to; one that doesn't uses labelMap for the server's names.
    public final Map<String, String> descriptionMap = new HashMap<>();
    public ApiImplContext context;

    /**
     * A type mismatch is only logged; the unchecked cast fails later where the caller uses the
     * result. Null data throws here.
     */
    public <T> T castTo(Object data){
        if(!this.type().isAssignableFrom(data.getClass())){
            Log.e(TAG, "\"" + data.getClass().getName() + "\" can't cast to \"" + type().getName() + "\"");
        }
        return (T)data;
    }

    @Override public String lookupColumn(String column) {
        return aliasMap.get(column);
    }

    @Override
    public String getSchemaName() {
        return name();
    }

    @Override public String mapFieldName(String column) {
        return (descriptionMap.isEmpty() ? labelMap : descriptionMap).get(column);
    }

    @Override public String getAssociationName(String column) {
        String name = this.relationMap.get(column);
        return name == null && !descriptionMap.isEmpty() ? labelMap.get(column) : name;
    }

    /**
     * Reads one asset per version step. For example, 1 to 3 reads name.1.2.sql, then name.2.3.sql.
     * Each trimmed non-blank line becomes one entry, and all of them go to executeSql in one
     * call. A missing file throws before any entry is applied. If fromVersion is not below
     * toVersion, nothing runs.
     */
    @Override
    public void runUpgradeScripts(EntityStore<?> entityStore, int fromVersion, int toVersion) {
        List<String> sqlLines = new ArrayList<>();

        for (int ver = fromVersion; ver < toVersion; ver++) {
            // e.g. schema/<name>.0.1.sql, schema/<name>.1.2.sql
            String fileName = "schema" + File.separator + this.name() + "." + ver + "." + (ver + 1) + ".sql";
            List<String> fileLines = new ArrayList<>();

            InputStream is = null;
            try {
                is = this.context.getContext().getAssets().open(fileName);
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader reader = new BufferedReader(isr);

                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }

                    String clause = line.trim();
                    if (!clause.isEmpty()) {
                        fileLines.add(clause);
                    }
                }

            } catch (IOException e) {
                throw new RuntimeException("EntitySchema loadSql " + fileName + "failed", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignore) {
                    }
                }
            }

            sqlLines.addAll(fileLines);
        }

        if (!sqlLines.isEmpty()) {
            String[] statements = sqlLines.toArray(new String[0]);
            entityStore.executeSql(statements);
        }
    }

    @Override
    public void runDowngradeScripts(EntityStore<?> entityStore, int oldVersion, int newVersion) {
        // Every downgrade is refused by throwing.
        throw new SQLiteException("Can't downgrade entity " + entityStore.getSchema().name() + " from version " + oldVersion + " to " + newVersion);
    }

    /** The key the server's records are matched by; the tables that name none use the sync id. */
    @Override
    public String getAuthority() {
        return "syncId";
    }

    @Override
    public String path() {
        return this.name();
    }

    @Override
    public int version() {
        return 1;
    }

    @Override
    public void setApiImplContext(ApiImplContext context) {
        this.context = context;
    }
    private static final String TAG = "EntitySchema";

}

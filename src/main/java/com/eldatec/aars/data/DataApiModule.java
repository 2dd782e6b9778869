/*
 * Registers the data layer's implementations by adding interface and implementation class pairs at
 * construction: file resolver, store provider, SQL database and query, plus the bundle provider.
 */
package com.eldatec.aars.data;

import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.SqlDatabase;
import com.apps.lifecycle.FileResolver;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.Query;
import com.dranotix.android.data.ApiImplBundle;

public class DataApiModule extends ClassPairMap {

    public DataApiModule() {
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(FileResolver.class, LocalDataSource.class);
        add(StoreProvider.class, RepositoryManager.class);
        add(SqlDatabase.class, SqliteEntityStore.class);
        add(Query.class, QueryBuilder.class);
    }

}

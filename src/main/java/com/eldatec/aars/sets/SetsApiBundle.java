/*
 * Registers this package's implementations with the host app: each add call pairs one API
 * interface with the classes that serve it, so the entity schemas, the sync hooks, the pick-list
 * option source and the settings store are found by their API type.
 */
package com.eldatec.aars.sets;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.OptionProvider;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.SettingsStore;
import com.dranotix.android.sets.ApiImplBundle;

public class SetsApiBundle extends ClassPairMap {

    public SetsApiBundle() {
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(EntitySchema.class, SystemParameterMapper.class, SystemPickListMapper.class);
        add(ServiceHook.class, SystemParameterSyncTask.class, SpatialReferenceSync.class, SystemPickListSyncTask.class);
        add(OptionProvider.class, SystemPickListProvider.class);
        add(SettingsStore.class, SystemParameterProvider.class);
    }
}

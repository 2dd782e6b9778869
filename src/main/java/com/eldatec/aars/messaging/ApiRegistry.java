/*
 * Pairs EntityStore2 with MnsManager and ApiImplProvider with ApiImplBundle in a ClassPairMap.
 */
package com.eldatec.aars.messaging;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.EntityStore2;
import com.dranotix.android.mns.ApiImplBundle;

public class ApiRegistry extends ClassPairMap {
    public ApiRegistry() {
        this.add(EntityStore2.class, MnsManager.class);
        this.add(ApiImplProvider.class, ApiImplBundle.class);
    }

}

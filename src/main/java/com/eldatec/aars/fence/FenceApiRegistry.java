/*
 * Registers two class pairings with the inherited map: ApiImplProvider with ApiImplBundle, and the
 * Sample interface with GeofenceImpl as its implementation.
 */
package com.eldatec.aars.fence;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.Sample;
import com.dranotix.android.fence.ApiImplBundle;

public class FenceApiRegistry extends ClassPairMap {
    public FenceApiRegistry() {
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(Sample.class, GeofenceImpl.class);
    }
}

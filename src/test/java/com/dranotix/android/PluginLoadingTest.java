package com.dranotix.android;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.EntitySyncStateMenuMapButton;
import com.apps.lifecycle.GpsDirectionMapButton;
import com.apps.lifecycle.InfoWindow;
import com.apps.lifecycle.ViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The plug-in registries: MainApplication loads every module bundle named in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PluginLoadingTest {

    @Test
    public void registeredButtonsAreFoundThroughTheModuleBundles() {
        ApiImplContext context = (ApiImplContext) RuntimeEnvironment.getApplication().getApplicationContext();
        assertTrue(context.getApiImpls(ApiImplProvider.class).contains(com.dranotix.android.gnss.ApiImplBundle.class));
        assertEquals(GpsDirectionMapButton.class, context.findApiImpl("GPSButtonMapper2Direction", InfoWindow.class));
        assertEquals(EntitySyncStateMenuMapButton.class, context.findApiImpl("0.EntitySyncStateMenuMapButton", ViewItem.class));
        ViewItem item = context.getApiByName("0.EntitySyncStateMenuMapButton", ViewItem.class);
        assertNotNull(item);
        assertSame(item, context.getApiByName("0.EntitySyncStateMenuMapButton", ViewItem.class));
    }

    @Test
    public void aSwitchedOffImplementationIsLeftOutUntilReset() {
        ApiImplContext context = (ApiImplContext) RuntimeEnvironment.getApplication().getApplicationContext();
        context.setFlag("GPSButtonMapper2Direction", false);
        assertNull(context.findApiImpl("GPSButtonMapper2Direction", InfoWindow.class));
        context.reset();
        assertEquals(GpsDirectionMapButton.class, context.findApiImpl("GPSButtonMapper2Direction", InfoWindow.class));
    }
}

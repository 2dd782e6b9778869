/*
 * Registers shapefiles with the map's resource registry. bind shows
 * ShpfileDataStoreFactoryFragment when the activity is a FragmentHost, and unbind turns a URL
 * string into a ShapeFileLayerSource.
 */
package com.apps.lifecycle;

import android.app.Activity;

import com.dranotix.android.gis.ShpfileDataStoreFactoryFragment;

import java.io.File;
import java.net.URL;

import org.geotools.data.shapefile.ShapefileDataStoreFactory;

@ApiImpl(api = ResourceBinder.class, name = "ShapeFile")
public class ShapeFilePlugin implements ResourceBinder, ApiImplContextSetter {
    public ApiImplContext context;

    @Override
    public void bind(Activity activity, ResourceRegistry resourceRegistry) {
        if (activity instanceof FragmentHost) {
            ((FragmentHost) activity).showFragment(ShpfileDataStoreFactoryFragment.newInstance(null), true);
        }
    }

    @Override
    public boolean unbind(String urlText, ResourceRegistry resourceRegistry) {
        try {
            if (this.context.isDebugEnabled()) {
                this.context.debug("Shape File Data load " + urlText);
            }
            // Only URLs naming an existing regular file that ShapefileDataStoreFactory can process
            // are added. A malformed URL or a non-file URI throws, is logged under debug and gives
            // false. context must be set through setApiImplContext first.
            URL url = new URL(urlText);
            if (new File(url.toURI()).isFile() && new ShapefileDataStoreFactory().canProcess(url)) {
                resourceRegistry.add(new ShapeFileLayerSource(this.context, url));
                return true;
            }
        } catch (Exception e) {
            if (this.context.isDebugEnabled()) {
                this.context.logError(e.getMessage(), e);
            }
        }
        return false;
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.context = apiImplContext;
    }
}

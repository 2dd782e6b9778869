/*
 * Resource binder that handles a URI by checking that it points to an existing regular file and,
 * if so, adding a UrlDataSource for it to the given registry. The bind method opens a fragment
 * when the activity can host one. setApiImplContext must run before unbind, because unbind reads
 * the context first and a null context would throw.
 */
package com.eldatec.aars.worker;

import android.app.Activity;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ResourceBinder;
import com.apps.lifecycle.ResourceRegistry;
import com.dranotix.android.worker.ReportFileSimpleDataStoreFactoryFragment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

@MenuButtonInfo(api = ResourceBinder.class, name = "ReportFile")
public class ReportFileLoader implements ResourceBinder, ApiImplContextSetter {
    public ApiImplContext apiContext;

    @Override
    public boolean unbind(String uri, ResourceRegistry resourceRegistry) {
        try {
            // The debug text is built only when debugging is enabled.
            if (this.apiContext.isDebugEnabled()) {
                this.apiContext.debug("Shape File Data load " + uri);
            }
            URL url = new URL(uri);
            if (!new File(url.getFile()).isFile()) {
                return false;
            }
            resourceRegistry.add(new UrlDataSource(this.apiContext, url));
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setApiImplContext(ApiImplContext apiImplContext) {
        this.apiContext = apiImplContext;
    }

    @Override
    public void bind(Activity activity, ResourceRegistry resourceRegistry) {
        // Activities that are not a FragmentHost get no fragment, and nothing else happens.
        if (activity instanceof FragmentHost) {
            ((FragmentHost) activity).showFragment(ReportFileSimpleDataStoreFactoryFragment.newInstance(null), true);
        }
    }
}

/*
 * ResourceSet for a single URL. getUri returns the URL string, and getAll returns a one-element
 * list holding a UrlResource. That resource is reused while something else still references it and
 * is rebuilt once the garbage collector clears the weak reference.
 */
package com.eldatec.aars.worker;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Resource;
import com.apps.lifecycle.ResourceSet;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;

public class UrlDataSource implements ResourceSet {
    public final ApiImplContext apiContext;
    public final URL url;
    /**
     * Weak, so this cache alone never keeps the resource alive. It is null until the first getAll
     * call.
     */
    public WeakReference<UrlResource> cachedSource = null;

    public UrlDataSource(ApiImplContext apiImplContext, URL url) {
        this.apiContext = apiImplContext;
        this.url = url;
    }

    @Override
    public String getUri() {
        return this.url.toString();
    }

    @Override
    public Iterable<Resource> getAll() {
        // The reference is copied into a local before get(), so the same instance is checked for
        // null and then returned.
        WeakReference<UrlResource> weakReference = this.cachedSource;
        UrlResource urlResource = null;
        if (weakReference != null) {
            urlResource = weakReference.get();
        }
        if (urlResource == null) {
            urlResource = new UrlResource(this.url);
            this.cachedSource = new WeakReference<>(urlResource);
        }
        return Collections.singletonList(urlResource);
    }
}

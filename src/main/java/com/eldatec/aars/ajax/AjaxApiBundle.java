/*
 * Fills a map, through add calls in the constructor, that pairs three service interfaces with
 * classes: FileStore with CacheManager, ApiImplProvider with ApiImplBundle and HttpClient with
 * AjaxImpl.
 */
package com.eldatec.aars.ajax;

import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.FileStore;
import com.apps.lifecycle.HttpClient;
import com.dranotix.android.ajax.ApiImplBundle;

public class AjaxApiBundle extends ClassPairMap {
    public AjaxApiBundle() {
        add(FileStore.class, CacheManager.class);
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(HttpClient.class, AjaxImpl.class);
    }
}

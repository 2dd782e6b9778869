package com.apps.lifecycle;

import android.net.Uri;

@ApiImplementation(api=DatabaseResolver.class)
public class ForestryProvider
extends UriResolverImpl {
    public String packageName = "com.dranotix.forestry";
    /**
     * Computed once at construction; changing packageName afterwards does not change this URI.
     */
    public Uri contentUri = Uri.parse(StringUtils4.newBuilder("content://").append(this.packageName).toString());

    @Override
    public Uri getBaseUri() {
        return this.contentUri;
    }
}

/*
 * Subclasses Glide's RequestManager so the request builders it hands out are GlideRequests and the
 * options it passes to its superclass are GlideOptions. as() is the factory for new builders. The
 * as*, download and load overrides forward to RequestManager and cast the builder they get back to
 * GlideRequest. setRequestOptions converts plain RequestOptions before handing them to the
 * superclass.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(this.glide, this, resourceClass, this.context);
    }

    public RequestManager applyDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    public RequestBuilder asBitmap() {
        return (GlideRequest) super.asBitmap();
    }

    public RequestBuilder asDrawable() {
        return (GlideRequest) super.asDrawable();
    }

    public RequestBuilder asFile() {
        return (GlideRequest) super.asFile();
    }

    public RequestBuilder asGif() {
        return (GlideRequest) super.asGif();
    }

    public RequestBuilder download(Object model) {
        return (GlideRequest) super.download(model);
    }

    public RequestBuilder downloadOnly() {
        return (GlideRequest) super.downloadOnly();
    }

    /**
     * The load overloads declare GlideRequest<Drawable>, so callers can chain the with* shortcuts
     * directly, unlike the as* methods above, which return a raw RequestBuilder.
     */
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        return (GlideRequest) super.load(bitmap);
    }

    public GlideRequest<Drawable> load(Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }

    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    public GlideRequest<Drawable> load(File file) {
        return (GlideRequest) super.load(file);
    }

    public GlideRequest<Drawable> load(Integer num) {
        return (GlideRequest) super.load(num);
    }

    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest) super.load(model);
    }

    public GlideRequest<Drawable> load(String str) {
        return (GlideRequest) super.load(str);
    }

    @Deprecated
    public GlideRequest<Drawable> load(URL url) {
        return (GlideRequest) super.load(url);
    }

    public GlideRequest<Drawable> load(byte[] bytes) {
        return (GlideRequest) super.load(bytes);
    }

    @Deprecated
    public GlideRequest<Drawable> loadDrawable(URL url) {
        return (GlideRequest) super.load(url);
    }

    @Override
    public void setRequestOptions(RequestOptions requestOptions) {
        RequestOptions result;
        if (requestOptions instanceof GlideOptions) {
            result = requestOptions;
        } else {
            result = new GlideOptions().apply(requestOptions);
        }
        super.setRequestOptions(result);
    }

    public RequestManager setDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequestManager) super.setDefaultRequestOptions(requestOptions);
    }
}

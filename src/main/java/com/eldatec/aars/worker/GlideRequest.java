/*
 * Extends Glide's RequestBuilder with with* shortcuts that set an error resource, a fallback
 * resource, a placeholder resource, a bitmap transformation and a disk cache strategy. Each
 * shortcut makes sure the builder's requestOptions field holds a GlideOptions before changing it,
 * then returns the same builder. The other overrides forward to RequestBuilder and cast the result
 * to GlideRequest. Their declared return type is the raw RequestBuilder, so callers need a cast to
 * reach the with* shortcuts again.
 */
package com.eldatec.aars.worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    public GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Reuses the object from getMutableOptions when it is already a GlideOptions. Otherwise it
     * copies the current requestOptions into a new GlideOptions through apply, so earlier settings
     * carry over. The result of error() is stored back into requestOptions, and the four with*
     * methods below repeat this pattern.
     */
    public GlideRequest<TranscodeType> withErrorResource(int resourceId) {
        this.requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions)).error(resourceId);
        return this;
    }

    /**
     * The Bitmap transformation is recorded in the options obtained by the same
     * GlideOptions-or-copy step as withErrorResource.
     */
    public GlideRequest<TranscodeType> withTransform(Transformation<Bitmap> transformation) {
        this.requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions)).transform(transformation);
        return this;
    }

    public GlideRequest<TranscodeType> withCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        this.requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions)).diskCacheStrategy(diskCacheStrategy);
        return this;
    }

    /**
     * In Glide the fallback resource is shown when the model to load is null, unlike the error
     * resource, which covers a failed load.
     */
    public GlideRequest<TranscodeType> withFallbackResource(int resourceId) {
        this.requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions)).fallback(resourceId);
        return this;
    }

    public GlideRequest<TranscodeType> withPlaceholderResource(int resourceId) {
        this.requestOptions = (getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions)).placeholder(resourceId);
        return this;
    }

    public RequestBuilder addListener(RequestListener requestListener) {
        return (GlideRequest) super.addListener(requestListener);
    }

    public RequestBuilder apply(RequestOptions requestOptions) {
        return (GlideRequest) super.apply(requestOptions);
    }

    /**
     * The copy is cast to GlideRequest so that, once cast back, it still offers the with*
     * shortcuts.
     */
    public RequestBuilder clone() {
        return (GlideRequest) super.clone();
    }

    public RequestBuilder error(RequestBuilder requestBuilder) {
        return (GlideRequest) super.error(requestBuilder);
    }

    /**
     * Builds a second builder that copies this one's state but uses File as the transcode type. It
     * then applies Glide's DOWNLOAD_ONLY_OPTIONS, so the request yields the downloaded file rather
     * than a decoded image.
     */
    public RequestBuilder getDownloadOnlyRequest() {
        return (GlideRequest) new GlideRequest(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    public RequestBuilder listener(RequestListener requestListener) {
        return (GlideRequest) super.listener(requestListener);
    }

    public RequestBuilder load(Bitmap bitmap) {
        return (GlideRequest) super.load(bitmap);
    }

    public RequestBuilder load(Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }

    public RequestBuilder load(Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    public RequestBuilder load(File file) {
        return (GlideRequest) super.load(file);
    }

    public RequestBuilder load(Integer num) {
        return (GlideRequest) super.load(num);
    }

    public RequestBuilder load(Object model) {
        return (GlideRequest) super.load(model);
    }

    public RequestBuilder load(String str) {
        return (GlideRequest) super.load(str);
    }

    @Deprecated
    public RequestBuilder load(URL url) {
        return (GlideRequest) super.load(url);
    }

    public RequestBuilder load(byte[] bytes) {
        return (GlideRequest) super.load(bytes);
    }

    /**
     * Glide reads f as a fraction of the full request's size and loads that smaller version as a
     * thumbnail first.
     */
    public RequestBuilder thumbnail(float f) {
        return (GlideRequest) super.thumbnail(f);
    }

    public RequestBuilder thumbnail(RequestBuilder requestBuilder) {
        return (GlideRequest) super.thumbnail(requestBuilder);
    }

    @SafeVarargs
    public final RequestBuilder thumbnail(RequestBuilder... requestBuilders) {
        return (GlideRequest) super.thumbnail(requestBuilders);
    }

    public RequestBuilder transition(TransitionOptions transitionOptions) {
        return (GlideRequest) super.transition(transitionOptions);
    }
}

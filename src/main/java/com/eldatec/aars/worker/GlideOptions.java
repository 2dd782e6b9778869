/*
 * Subclasses Glide's RequestOptions so that each builder call runs the base implementation and
 * casts the result back to GlideOptions. The base methods change this instance and return it, or
 * return a copy when auto-cloning is on. Object.clone keeps the runtime class, so that copy is
 * also a GlideOptions and the cast holds. Most overrides still declare RequestOptions as their
 * return type, so a chain that passes through them loses the GlideOptions static type. Only apply,
 * diskCacheStrategy, error(int), fallback(int), placeholder(int), set and
 * transform(Transformation) declare GlideOptions.
 */
package com.eldatec.aars.worker;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Because the class is final, no subclass can change these delegations or the runtime type the
 * casts expect.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public RequestOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    @Override
    public RequestOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @Override
    public RequestOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @Override
    public RequestOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @Override
    public RequestOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public RequestOptions disallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @Override
    public RequestOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @Override
    public RequestOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @Override
    public RequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public RequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @Override
    public RequestOptions encodeQuality(int quality) {
        return (GlideOptions) super.encodeQuality(quality);
    }

    @Override
    public RequestOptions fallback(Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @Override
    public RequestOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @Override
    public RequestOptions format(DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @Override
    public RequestOptions frame(long frameTimeMicros) {
        return (GlideOptions) super.frame(frameTimeMicros);
    }

    @Override
    public RequestOptions lock() {
        return (GlideOptions) super.lock();
    }

    @Override
    public RequestOptions onlyRetrieveFromCache(boolean onlyFromCache) {
        return (GlideOptions) super.onlyRetrieveFromCache(onlyFromCache);
    }

    @Override
    public RequestOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public RequestOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public RequestOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @Override
    public RequestOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public RequestOptions optionalTransform(Transformation transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    @Override
    public RequestOptions override(int size) {
        return (GlideOptions) super.override(size);
    }

    @Override
    public RequestOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public RequestOptions signature(Key key) {
        return (GlideOptions) super.signature(key);
    }

    @Override
    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public RequestOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @Override
    public RequestOptions theme(Resources.Theme theme) {
        return (GlideOptions) super.theme(theme);
    }

    @Override
    public RequestOptions timeout(int timeoutMs) {
        return (GlideOptions) super.timeout(timeoutMs);
    }

    @Override
    @SafeVarargs
    public final RequestOptions transforms(Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    @Override
    public RequestOptions useAnimationPool(boolean useAnimationPool) {
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    public RequestOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimited) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimited);
    }

    @Override
    public RequestOptions error(Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @Override
    public RequestOptions optionalTransform(Class resourceClass, Transformation transformation) {
        return (GlideOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public RequestOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public RequestOptions placeholder(Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @Override
    public RequestOptions transform(Class resourceClass, Transformation transformation) {
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @Override
    public final GlideOptions apply(RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    /**
     * Chooses what Glide writes to its disk cache, such as the source data, the transformed
     * resource, both or neither.
     */
    public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    public final GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @Override
    public final GlideOptions fallback(int resourceId) {
        return (GlideOptions) super.fallback(resourceId);
    }

    public final GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @Override
    public final <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    public final GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }
}

/*
 * Glide RequestBuilder subclass whose overrides only call the superclass and cast the result back,
 * so chained calls keep the NetworkRequestBuilder type instead of falling back to RequestBuilder.
 * NetworkRequestManager.as creates it. Each cast holds because the superclass returns either this
 * builder or a clone of it, and a clone keeps the runtime class.
 */
package com.melvero.mca.go.common.networkimage;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class NetworkRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    // Package-private, so builders are created from within this package, such as by
    // NetworkRequestManager.as; arguments pass straight to RequestBuilder.
    NetworkRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> cls, @NonNull Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> options) {
        return applyOptions(options);
    }

    // The options override funnels into this method, keeping the unchecked cast in one place.
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked")
    private NetworkRequestBuilder<TranscodeType> applyOptions(@NonNull BaseRequestOptions<?> a) {
        return (NetworkRequestBuilder<TranscodeType>) super.apply(a);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> load(@Nullable String model) {
        // Without this override, a load with a String argument would return a plain RequestBuilder
        // and lose the subtype for the calls after it.
        return (NetworkRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Covers non-String models such as a GlideUrl or a File; a null model is passed on as is.
        return (NetworkRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        return (NetworkRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // Takes Bitmap transformations such as TintTransformation while keeping further option
        // calls chainable on this type.
        return (NetworkRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (NetworkRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (NetworkRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixes the decode size in pixels; override(200, 100) asks for about 200x100 whatever the
        // size of the target.
        return (NetworkRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean value) {
        // With true, a request that misses the memory and disk caches fails instead of going to
        // the network.
        return (NetworkRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (NetworkRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (NetworkRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> skipMemoryCache(boolean value) {
        // With true, this request bypasses the memory cache; disk caching still follows
        // diskCacheStrategy.
        return (NetworkRequestBuilder<TranscodeType>) super.skipMemoryCache(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Scales the target size, so 0.5 on a 400x300 target decodes at about 200x150; the
        // annotation documents the 0 to 1 range, and checking it is left to the superclass.
        return (NetworkRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @Override
    public final NetworkRequestBuilder<TranscodeType> clone(){
        // A clone lets one configured builder seed several requests; cloning keeps the runtime
        // class, so the cast holds.
        return (NetworkRequestBuilder<TranscodeType>) super.clone();
    }
}

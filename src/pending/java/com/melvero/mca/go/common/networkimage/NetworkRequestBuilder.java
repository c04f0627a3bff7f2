package com.melvero.mca.go.common.networkimage;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.e.e;
import com.bumptech.glide.g_2;
import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.l;

/**
 * Each override calls the superclass and casts the result back to NetworkRequestBuilder, so a
 * chain of calls keeps this type. If the superclass returns any other type, the cast throws
 * ClassCastException.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class NetworkRequestBuilder<TranscodeType> extends i implements Cloneable {

    // Package-private, so only code in this package, such as NetworkRequestManager, creates
    // builders.
    NetworkRequestBuilder(@NonNull com.bumptech.glide.c_2 glide, @NonNull j requestManager, @NonNull Class cls, @NonNull Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    @CheckResult
    @NonNull
    public final i a(@NonNull com.bumptech.glide.e.a_2 options) {
        return applyOptions(options);
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 b(@NonNull com.bumptech.glide.e.a_2 options) {
        return applyOptions(options);
    }

    // Both options overloads funnel into this method, keeping the unchecked cast in one place.
    @CheckResult
    @NonNull
    @SuppressWarnings("unchecked")
    private NetworkRequestBuilder<TranscodeType> applyOptions(@NonNull com.bumptech.glide.e.a_2<?> a) {
        return (NetworkRequestBuilder<TranscodeType>) super.a(a);
    }

    @Override
    @CheckResult
    public final i a() {
        return (NetworkRequestBuilder) super.a();
    }

    @Override
    @CheckResult
    @NonNull
    public final i a(@Nullable String model) {
        return (NetworkRequestBuilder) super.a(model);
    }

    @Override
    @CheckResult
    @NonNull
    public final i a(@Nullable Object model) {
        return (NetworkRequestBuilder) super.a(model);
    }

    @Override
    @CheckResult
    @NonNull
    public final i a(@Nullable e listener) {
        return (NetworkRequestBuilder) super.a(listener);
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 a(@NonNull l transformation) {
        return (NetworkRequestBuilder) super.a(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 a(@NonNull Class resourceClass) {
        return (NetworkRequestBuilder) super.a(resourceClass);
    }

    @Override
    @CheckResult
    public final com.bumptech.glide.e.a_2 b() {
        return (NetworkRequestBuilder) super.a();
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 a(@NonNull f signature) {
        return (NetworkRequestBuilder) super.a(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 a(int width, int height) {
        return (NetworkRequestBuilder) super.a(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 b(boolean value) {
        return (NetworkRequestBuilder) super.b(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 a(@NonNull g_2 priority) {
        return (NetworkRequestBuilder) super.a(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 a(@NonNull com.bumptech.glide.load.engine.j diskCacheStrategy) {
        return (NetworkRequestBuilder) super.a(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 a(boolean value) {
        return (NetworkRequestBuilder) super.a(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (NetworkRequestBuilder) super.a(sizeMultiplier);
    }

    @CheckResult
    @Override
    public final Object clone(){
        return (NetworkRequestBuilder<TranscodeType>) super.a();
    }
}

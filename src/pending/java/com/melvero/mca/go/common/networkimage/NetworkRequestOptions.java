package com.melvero.mca.go.common.networkimage;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.e.f;

/**
 * The default set of options that provide the basis for all requests
 * started with {@link NetworkRequestManager}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class NetworkRequestOptions extends f implements Cloneable {
    // Both entry points share applyOptions, so the cast to this class lives in one place.
    @Override
    @CheckResult
    @NonNull
    public final com.bumptech.glide.e.a_2 b(@NonNull com.bumptech.glide.e.a_2 other) {
        return applyOptions(other);
    }

    @CheckResult
    @NonNull
    public final NetworkRequestOptions applyOptions(@NonNull com.bumptech.glide.e.a_2<?> other) {
        // Throws ClassCastException if the superclass returns an object that is not a
        // NetworkRequestOptions.
        return (NetworkRequestOptions) super.b(other);
    }

    @CheckResult
    @Override
    public final Object clone(){
        return (NetworkRequestOptions) super.b();
    }
}

/*
 * Narrows RequestOptions so apply and clone return NetworkRequestOptions, letting chained option
 * calls keep this type.
 */
package com.melvero.mca.go.common.networkimage;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The default set of options that provide the basis for all requests
 * started with {@link NetworkRequestManager}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class NetworkRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    @NonNull
    public final NetworkRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
        // Delegates to applyOptions, which NetworkRequestManager also calls directly, so both
        // paths share one cast.
        return applyOptions(other);
    }

    @CheckResult
    @NonNull
    public final NetworkRequestOptions applyOptions(@NonNull BaseRequestOptions<?> other) {
        // The cast holds because super.apply returns this options object or a clone of it, either
        // of which keeps the runtime class.
        return (NetworkRequestOptions) super.apply(other);
    }

    @CheckResult
    @Override
    public final NetworkRequestOptions clone(){
        return (NetworkRequestOptions) super.clone();
    }
}

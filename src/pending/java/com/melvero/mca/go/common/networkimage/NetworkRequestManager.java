package com.melvero.mca.go.common.networkimage;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.e.f;
import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.manager.h;
import com.bumptech.glide.manager.l;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class NetworkRequestManager extends j {

    public NetworkRequestManager(@NonNull com.bumptech.glide.c_2 glide, @NonNull h requestTracker,
                          @NonNull l lifecycle, @NonNull Context context) {
        super(glide, requestTracker, lifecycle, context);
    }

    @Override
    public final void a(@NonNull f options) {
        // Default options are always kept as NetworkRequestOptions.
        if (options instanceof NetworkRequestOptions) {
            super.a(options);
        } else {
            // A plain instance is copied onto a new NetworkRequestOptions instead of being cast,
            // which would fail.
            super.a(new NetworkRequestOptions().applyOptions(options));
        }
    }

    @CheckResult
    @NonNull
    @Override
    public final i a(@NonNull Class resourceClass) {
        // Every builder handed out here is a NetworkRequestBuilder bound to this manager.
        return new NetworkRequestBuilder<>(a, this, resourceClass, b);
    }
}

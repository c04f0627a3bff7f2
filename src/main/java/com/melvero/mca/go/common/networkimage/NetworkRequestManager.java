/*
 * RequestManager that hands out NetworkRequestBuilder from as and keeps its default options typed
 * as NetworkRequestOptions, so requests started here stay within this package's subclasses.
 */
package com.melvero.mca.go.common.networkimage;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class NetworkRequestManager extends RequestManager {

    public NetworkRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                          @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected final void setRequestOptions(@NonNull RequestOptions options) {
        // Default options are always kept as NetworkRequestOptions.
        if (options instanceof NetworkRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // Plain RequestOptions are copied onto a fresh NetworkRequestOptions through
            // applyOptions, so the stored defaults carry the caller's settings in the subclass
            // type.
            super.setRequestOptions(new NetworkRequestOptions().applyOptions(options));
        }
    }

    @CheckResult
    @NonNull
    @Override
    public final <ResourceType> NetworkRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // glide and context are inherited RequestManager fields; each call makes a new builder
        // bound to this manager.
        return new NetworkRequestBuilder<>(glide, this, resourceClass, context);
    }
}

/*
 * Adapts Glide to the ImageLoader interface. load asks Glide for the URL as a BitmapDrawable,
 * optionally with RequestOptions built by GlideOptions, and delivers it into an anonymous
 * CustomTarget that forwards ready and cleared events to the caller's Callback. The returned
 * GlideTarget wraps that CustomTarget so clear can hand it back to Glide. downloadOnly fetches the
 * URL through Glide and passes on the resulting File. Every Glide call is made with the Context
 * given at construction.
 */
package com.melvero.mca.go.common.imageloader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

public final class GlideImageLoader implements ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Collects settings through chained setters; build converts them to Glide RequestOptions,
     * leaving Glide's defaults wherever a setting was never made.
     */
    public static final class GlideOptions implements ImageLoader.Options {

        private int tintColor;
        private DiskCacheStrategy diskCacheStrategy;

        public final Options useAllDiskCache() {
            diskCacheStrategy = DiskCacheStrategy.ALL;
            return this;
        }

        @Override
        public final Options setTintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }

        @Override
        public final Object build() {
            RequestOptions options = new RequestOptions();
            if (null != diskCacheStrategy) {
                options = options.diskCacheStrategy(diskCacheStrategy);
            }
            // Zero counts as no tint, so only a nonzero color such as 0xFFFF0000 adds a
            // TintTransformation; the transformation's own Integer.MAX_VALUE default is
            // overwritten here.
            if (0 != tintColor) {
                TintTransformation tint = new TintTransformation();
                tint.color = tintColor;
                options = options.transform(tint);
            }
            return options;
        }
    }

    private final Context context;

    public GlideImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public final void clear(Target target) {
        String tag = TAG + " clear " + target;
        // The cast requires a Target returned by this class's load; any other Target
        // implementation throws ClassCastException.
        Glide.with(context).clear(((GlideTarget) target).target);
    }

    @Override
    public final void load(final String url, final Callback<BitmapDrawable> callback) {
        // The handle from the three-argument load is discarded, so a load started this way can't
        // later be passed to clear.
        load(url, callback, null);
    }

    @Override
    public final Target load(final String url, final Callback<BitmapDrawable> callback, final Options options) {
        String tag = TAG + " load " + url;
        final CustomTarget<BitmapDrawable> target = new CustomTarget<BitmapDrawable>() {
            @Override
            public final void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
                if (null != callback) {
                    callback.onResourceReady(resource);
                }
            }

            @Override
            public final void onLoadCleared(@Nullable Drawable placeholder) {
                if (null != callback) {
                    callback.onCleared();
                }
            }
        };
        // build() must yield RequestOptions, as GlideOptions does, or the cast throws.
        if(null != options) {
            Glide.with(context).as(BitmapDrawable.class).load(url).apply((RequestOptions) options.build()).into(target);
        } else {
            Glide.with(context).as(BitmapDrawable.class).load(url).into(target);
        }
        return new GlideTarget(target);
    }

    @Override
    public final void downloadOnly(final String url, final Callback<File> callback) {
        String tag = TAG + " loadOnly " + url;
        final CustomTarget<File> target = new CustomTarget<File>() {
            @Override
            public final void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                if(null != callback) {
                    // A delivered File that no longer exists is reported as onCleared, so callers
                    // get one path for no usable file.
                    if (resource.exists()) {
                        callback.onResourceReady(resource);
                    } else {
                        callback.onCleared();
                    }
                }
            }

            @Override
            public final void onLoadCleared(@Nullable Drawable placeholder) {
                if (null != callback) {
                    callback.onCleared();
                }
            }
        };
        Glide.with(context).downloadOnly().load(url).into(target);
    }
    
}

package com.melvero.mca.go.common.imageloader;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.e.f;
import com.bumptech.glide.load.engine.j;

import java.io.File;

public final class GlideImageLoader implements ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Fields left unset add nothing to the built options. A tint of 0 is skipped, so 0 cannot be
     * requested as a color.
     */
    public static final class GlideOptions implements ImageLoader.Options {

        private int tintColor;
        private j diskCacheStrategy;

        public final Options useAllDiskCache() {
            diskCacheStrategy = j.a;
            return this;
        }

        @Override
        public final Options setTintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }

        @Override
        public final Object build() {
            f options = new f();
            if (null != diskCacheStrategy) {
                options = options.a(diskCacheStrategy);
            }
            if (0 != tintColor) {
                TintTransformation tint = new TintTransformation();
                // This overwrites the Integer.MAX_VALUE default. Passing Integer.MAX_VALUE to
                // setTintColor gives a transformation that returns the bitmap unchanged.
                tint.color = tintColor;
                options = options.a(tint);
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
        // Throws ClassCastException for any Target not created by load() here.
        com.bumptech.glide.c_2.b(context).a(((GlideTarget) target).target);
    }

    @Override
    public final void load(final String url, final Callback<BitmapDrawable> callback) {
        load(url, callback, null);
    }

    @Override
    public final Target load(final String url, final Callback<BitmapDrawable> callback, final Options options) {
        String tag = TAG + " load " + url;
        // The load runs even with a null callback; its results are then dropped.
        final com.bumptech.glide.e.a.d<BitmapDrawable> target = new com.bumptech.glide.e.a.d<BitmapDrawable>() {
            @Override
            public final void a(BitmapDrawable resource) {
                if (null != callback) {
                    callback.onResourceReady(resource);
                }
            }

            @Override
            public final void f() {
                if (null != callback) {
                    callback.onCleared();
                }
            }
        };
        if(null != options) {
            // The cast requires options built by GlideOptions; any other Options type fails here.
            com.bumptech.glide.c_2.b(context).a(url).a((f) options.build()).a(target);
        } else {
            com.bumptech.glide.c_2.b(context).a(url).a(target);
        }
        return new GlideTarget(target);
    }

    @Override
    public final void downloadOnly(final String url, final Callback<File> callback) {
        String tag = TAG + " loadOnly " + url;
        final com.bumptech.glide.e.a.d<File> target = new com.bumptech.glide.e.a.d<File>() {
            @Override
            public final void a(File resource) {
                if(null != callback) {
                    // A file that no longer exists is reported through onCleared instead of being
                    // handed over.
                    if (resource.exists()) {
                        callback.onResourceReady(resource);
                    } else {
                        callback.onCleared();
                    }
                }
            }

            @Override
            public final void f() {
                if (null != callback) {
                    callback.onCleared();
                }
            }
        };
        com.bumptech.glide.c_2.b(context).f().a(url).a(target);
    }
    
}

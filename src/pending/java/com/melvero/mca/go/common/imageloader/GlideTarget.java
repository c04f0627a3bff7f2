package com.melvero.mca.go.common.imageloader;

/**
 * Wraps the library target so callers hold only the Target interface.
 */
public final class GlideTarget implements Target<com.bumptech.glide.e.a.d> {

    final com.bumptech.glide.e.a.d target;

    public GlideTarget(com.bumptech.glide.e.a.d target) {
        this.target = target;
    }
}

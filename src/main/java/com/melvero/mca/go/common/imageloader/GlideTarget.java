/*
 * Wraps a Glide CustomTarget so ImageLoader.clear can recover it from a Target handle.
 */
package com.melvero.mca.go.common.imageloader;

import com.bumptech.glide.request.target.CustomTarget;

public final class GlideTarget implements Target<CustomTarget> {

    final CustomTarget target;

    public GlideTarget(CustomTarget target) {
        this.target = target;
    }
}

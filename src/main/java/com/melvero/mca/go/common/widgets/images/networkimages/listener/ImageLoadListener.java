package com.melvero.mca.go.common.widgets.images.networkimages.listener;

/**
 * Told by a NetworkImageView when its image has loaded or its fallback is shown.
 */
public interface ImageLoadListener {

    void onLoadFinished();
}

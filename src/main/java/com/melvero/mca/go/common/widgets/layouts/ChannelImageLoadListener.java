/*
 * Image-load callback for a ChannelCoverLayout. When loading finishes, it makes the layout's image
 * visible and hides its title text.
 */
package com.melvero.mca.go.common.widgets.layouts;

import android.view.View;

import com.melvero.mca.go.common.widgets.images.networkimages.listener.ImageLoadListener;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

public final class ChannelImageLoadListener implements ImageLoadListener {

	final ChannelCoverLayout layout;
	final ItaasChannel channel;

	public ChannelImageLoadListener(ChannelCoverLayout view, ItaasChannel ch) {
		layout = view;
		channel = ch;
	}

	@Override
	public final void onLoadFinished() {

		layout.imageView.setVisibility(View.VISIBLE);
		layout.titleView.setVisibility(View.GONE);
	}
}

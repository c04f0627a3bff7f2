package com.melvero.mca.go.player.ui;

import android.view.View;

import com.melvero.mca.go.common.router.PlaybackRouter;

/**
 * Miniguide handling of the click event
 */
final class MiniguideClickListener implements View.OnClickListener {
	final MiniguideView miniguide;
	final long providerChannelId;
	final long lxdChannelId;

	MiniguideClickListener(MiniguideView miniguide, long providerChannelId, long lxdChannelId) {
		this.miniguide = miniguide;
		this.providerChannelId = providerChannelId;
		this.lxdChannelId = lxdChannelId;
	}

	@Override
	public final void onClick(View v) {
		// The provider id wins; the lxd id is used only when the provider id is -1. When both are
		// -1, the click does nothing.
		if (providerChannelId != -1L) {
			PlaybackRouter.openVodChannel(miniguide.getContext(), providerChannelId);
		} else if (lxdChannelId != -1L) {
			PlaybackRouter.openVodChannel(miniguide.getContext(), lxdChannelId);
		}
	}
}

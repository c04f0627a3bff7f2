package com.melvero.mca.go.player.ui;

import android.view.View;

import com.melvero.mca.go.channels.ChannelCatalog;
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
		// The provider id wins when it parsed and is in the catalog; otherwise the lxd id is used.
		// When both are -1, the click does nothing.
		if (providerChannelId != -1L && ChannelCatalog.getInstance(miniguide.getContext()).hasChannel(providerChannelId)) {
			PlaybackRouter.openVodChannel(miniguide.getContext(), providerChannelId);
		} else if (lxdChannelId != -1L) {
			PlaybackRouter.openVodChannel(miniguide.getContext(), lxdChannelId);
		}
	}
}

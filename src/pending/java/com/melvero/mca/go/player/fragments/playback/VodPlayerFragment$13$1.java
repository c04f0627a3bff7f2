/*
 * Receives the result of the movie request. On success, the returned SimpleItem becomes the
 * fragment's playable ContentItem with its downloaded flag, and then playback starts. On failure,
 * a playback error is shown and PLAYER_ERROR analytics are sent with the exception message and
 * code.
 */
package com.melvero.mca.go.player.fragments.playback;

import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class VodPlayerFragment$13$1 extends GvpRequestListener {
	final VodPlayerFragment$13 owner;

	VodPlayerFragment$13$1(VodPlayerFragment$13 fragment$13) {
		owner = fragment$13;
	}

	@Override
	public void onGvpRequestSuccess(Object object) {
		SimpleItem item =
				(SimpleItem) object;
		// Both fields must be set before playContent, which plays from them.
		owner.fragment.playableItem = ContentItem.fromSimpleItem(item);
		owner.fragment.isDownloaded = owner.fragment.playableItem.isDownloaded();
		owner.fragment.playContent();
	}

	@Override
	public void onGvpRequestFailure(GvpException exception) {
		owner.fragment.showPlaybackError();
		owner.fragment.sendPlayerEvent(
				AnalyticsGlobalEvent.PLAYER_ERROR,
				exception.getMessage(),
				String.valueOf(exception.getErrorCode()));
	}
}

/*
 * Waits for a GVP session; once it is ready, it requests the movie for the fragment's playable
 * item id and routes the response to VodPlayerFragment$13$1. A session error shows a playback
 * error and sends PLAYER_ERROR analytics with the message and code.
 */
package com.melvero.mca.go.player.fragments.playback;

import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.request.playback.MovieRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Gvp Session listener. It allows to play the chosen media.
 */
final class VodPlayerFragment$13 implements GvpSessionListener {
	final VodPlayerFragment fragment;

	VodPlayerFragment$13(VodPlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSessionReady(GvpSession session) {
		// playableItem must already be set when the session becomes ready, because its id is read
		// here.
		GVPClient.execute(
				new MovieRequest(session,
						fragment.playableItem.id),
				new VodPlayerFragment$13$1(this)
		);

	}

	@Override
	public final void onSessionError(GvpException exception) {
		fragment.showPlaybackError();
		fragment.sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, exception.getMessage(), String.valueOf(exception.getErrorCode()));
	}
}

package com.melvero.mca.go.player.fragments.playback;

import android.app.Activity;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class VodPlayerFragment$15 implements GvpSessionListener {
	final VodPlayerFragment fragment;

	VodPlayerFragment$15(VodPlayerFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Casting is checked first, and the session is only passed on for local playback.
	 */
	@Override
	public final void onSessionReady(GvpSession session) {
		String tag = VodPlayerFragment.TAG;
		if (fragment.isCasting()) {
			fragment.playCastingContent();
		} else {
			fragment.playLocalContent(session);
		}
	}

	/**
	 * The error is logged before it is forwarded. Forwarding requires the host activity to
	 * implement GvpSessionListener, otherwise the cast fails.
	 */
	@Override
	public final void onSessionError(GvpException exception) {
		String tag = VodPlayerFragment.TAG;
		int errorCode = exception.getErrorCode();
		String msg = exception.getMessage();
		fragment.logPlayerError(
				PlayerEventType.PLAYER_ERROR_GVP,
				errorCode,
				"Play: " + msg);

		final Activity activity = fragment.getActivity();
		// The activity is null once the fragment is detached, and then the error is only logged.
		if (activity != null) {
			((GvpSessionListener) activity).onSessionError(exception);
		}
	}
}

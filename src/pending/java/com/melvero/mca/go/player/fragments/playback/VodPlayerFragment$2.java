package com.melvero.mca.go.player.fragments.playback;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.user.UserContentManager;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Request listener that logs failures under the request name and resets user content timestamps on
 * success.
 */
final class VodPlayerFragment$2 extends GvpRequestListener {
	final VodPlayerFragment fragment;
	private final String requestName;

	VodPlayerFragment$2(VodPlayerFragment fragment, String s) {
		this.fragment = fragment;
		requestName = s;
	}

	/**
	 * A failure is only logged. The timestamps are left unchanged.
	 */
	@Override
	public final void onGvpRequestFailure(GvpException exception) {
		String tag = VodPlayerFragment.TAG;
		int errorCode = exception.getErrorCode();
		String msg = exception.getMessage();
		fragment.logPlayerError(
				PlayerEventType.PLAYER_ERROR_GVP,
				errorCode,
				this.requestName + ": " + msg);
	}

	@Override
	public final void onGvpRequestSuccess(Object object) {
		String tag = VodPlayerFragment.TAG;

		// Timestamps are reset only after the request succeeds.
		UserContentManager.resetTimestamps();
	}
}

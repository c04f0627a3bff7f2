package com.melvero.mca.go.player.fragments.playback;

import com.melvero.mca.go.player.resume.HeartbeatListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Heartbeat listener. Checks if it is still connected or not.
 */
final class VodPlayerFragment$1 implements HeartbeatListener {
	/**
	 * Enclosing fragment whose heartbeat this listener stops or reports on.
	 */
	final VodPlayerFragment fragment;

	VodPlayerFragment$1(VodPlayerFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Only the three error codes below stop the heartbeat. Any other error leaves it running, and
	 * nothing else is done with the exception.
	 */
	@Override
	public final void onError(GvpException exception) {
		String tag = VodPlayerFragment.TAG;

		boolean kickedOut = exception.getErrorCode() == -100001;
		boolean cancel = (exception.getErrorCode() == -100002)
					|| (exception.getErrorCode() == -100003);

		// these error codes cancel the heartbeat
		if (kickedOut || cancel) {
			fragment.cancelHeartbeat();
		}
	}

	/**
	 * A false result hands control to the fragment's kickout handling. A true result changes
	 * nothing.
	 */
	@Override
	public final void onResult(Boolean result) {
		String tag = VodPlayerFragment.TAG;
		boolean success = result.booleanValue();
		String msg = "HeartbeatListener[onHeartbeatSuccess] response: " + success;

		if (!success) {
			fragment.handleHeartbeatKickout();
		}
	}
}

package com.melvero.mca.go.player.fragments.playback;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.player.resume.ResumeCallback;
import com.melvero.mca.gvpclient.model.interfaces.ResumeItem;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Resume lookup callback. Every failure or unusable result falls back to playing from the start.
 */
final class VodPlayerFragment$14 implements ResumeCallback {
	final VodPlayerFragment fragment;

	VodPlayerFragment$14(VodPlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onError(String methodName, GvpException exception) {
		String tag = VodPlayerFragment.TAG;

		// A null exception is allowed. It is logged with code -1 and an empty message.
		int errorCode = exception != null ? exception.getErrorCode() : -1;
		fragment.logPlayerError(
				PlayerEventType.PLAYER_ERROR_GVP,
				errorCode,
				methodName
						+ ": "
						+ (exception != null ? exception.getMessage() : ""));

		fragment.playFromStart();
	}

	@Override
	public final void onResumeItem(ResumeItem item) {
		String tag = VodPlayerFragment.TAG;
		String text = "[onResumeDataSuccess]" + item;

		// A null item or a negative time plays from the start. A time of 0 still goes through
		// resume data.
		if (item == null || item.getTime() < 0) {
			fragment.playFromStart();
			return;
		}

		fragment.playFromResumeData(item);
	}
}

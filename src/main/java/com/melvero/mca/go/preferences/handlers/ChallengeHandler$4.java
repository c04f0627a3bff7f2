package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class ChallengeHandler$4 extends GvpRequestListener {

	final ChallengeHandler handler;

	ChallengeHandler$4(ChallengeHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onGvpRequestSuccess(Object result) {
		// Notify changes
		if (this.handler.callbackRef != null && this.handler.callbackRef.get() != null) {
			this.handler.callbackRef.get().onDevicesChanged();
		}
	}

	/**
	 * Any failure, including a wrong code, restarts the whole challenge flow with an error
	 * message, so the user has to retype both the code and the name.
	 */
	@Override
	public final void onGvpRequestFailure(GvpException e) {
		// An error has occurred or pin is wrong. Show error message.
		this.handler.showChallengeDialog( R.string.pref_challenge_error );
	}
}

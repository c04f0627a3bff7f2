package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.request.trusteddevice.ConfirmTrustedDeviceRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Session listener for the challenge flow. Once a session is ready, it confirms the device using
 * the entered challenge code and friendly name.
 */
final class ChallengeHandler$3 implements GvpSessionListener {

	final ChallengeHandler handler;

	final String challengeCode;

	final String deviceName;

	ChallengeHandler$3(ChallengeHandler handler, String challengeCode, String deviceName) {
		this.handler = handler;
		this.challengeCode = challengeCode;
		this.deviceName = deviceName;
	}

	@Override
	public final void onSessionError(GvpException error) {
		// If no session can be established, the entered code and name are dropped and only a
		// generic error is shown.
		AlertDialogHelper.showGenericError( this.handler.getActivity() );
	}

	@Override
	public final void onSessionReady(GvpSession session) {
		GVPClient.executeWithListener(
				new ConfirmTrustedDeviceRequest( session, this.challengeCode, this.deviceName ),
				new ChallengeHandler$4( this.handler ) );
	}
}

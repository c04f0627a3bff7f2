package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.Device;
import com.melvero.mca.gvpclient.request.trusteddevice.RemoveTrustedDeviceRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Show Device listener callback on successfully
 */
final class DeviceSettingsHandler$2 implements GvpSessionListener {

	final DeviceSettingsHandler handler;

	final Device device;

	DeviceSettingsHandler$2(DeviceSettingsHandler handler, Device device) {
		this.handler = handler;
		this.device = device;
	}

	@Override
	public final void onSessionError(GvpException exception) {
		// When no session can be established, the flow ends here with a generic error and no
		// removal request is sent.
		AlertDialogHelper.showGenericError( this.handler.getActivity() );
	}

	@Override
	public final void onSessionReady(GvpSession session) {

		// Appending "" turns deviceTypeId into a String, because the request takes the device type
		// id as text.
		GVPClient.executeWithListener(
				new RemoveTrustedDeviceRequest( session, this.device.deviceTypeId + "", this.device.deviceId),
				new DeviceSettingsHandler$3( this.handler ) );
	}
}

package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Remove Trusted Device request callback
 */
final class DeviceSettingsHandler$3 extends GvpRequestListener {

	final DeviceSettingsHandler handler;

	DeviceSettingsHandler$3(DeviceSettingsHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onGvpRequestSuccess(Object result) {
		// Notify changes
		if (this.handler.callback != null) {
			this.handler.callback.onDevicesChanged();
		}
	}

	@Override
	public final void onGvpRequestFailure(GvpException e) {
		AlertDialogHelper.showGenericError( this.handler.getActivity() );
	}
}

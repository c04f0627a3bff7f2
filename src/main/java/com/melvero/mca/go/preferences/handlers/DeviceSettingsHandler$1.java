package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.events.ExitEvent;
import com.melvero.mca.go.common.widgets.preferences.listeners.TrustedDeviceListener;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.Device;

import org.greenrobot.eventbus.EventBus;

/**
 * Show Device listener callback
 */
public final class DeviceSettingsHandler$1 implements TrustedDeviceListener {

	final DeviceSettingsHandler handler;

	public DeviceSettingsHandler$1(DeviceSettingsHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onDeleteDevice(Device device) {

		// A new trusted-device session is obtained before each removal. The selected device goes
		// along with the session listener so the removal request can be built once the session is
		// ready.
		GVPClient.signInTrustedDevice( this.handler.getActivity(), new DeviceSettingsHandler$2( handler, device ) );
	}

	@Override
	public final void onWarningConfirmed() {
		EventBus.getDefault().post( new ExitEvent() );
	}
}

package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class ParentalPinHandler$9 extends GvpRequestListener {

	final ParentalPinHandler handler;

	ParentalPinHandler$9(ParentalPinHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onGvpRequestSuccess(Object result) {
		Boolean enabled = (Boolean)result;

		if (enabled) {
			// Analytics records only a successful enable, so the value reported is always true.
			// Pin changes handled by ParentalPinHandler$8 are never tracked.
			Analytics.getInstance().trackPinEnabled( enabled.booleanValue(), PinType.PARENTALCONTROL );
		}
		else {
			// An error has occurred. Show error message.
			AlertDialogHelper.showGenericError( this.handler.getActivity() );
		}
	}

	@Override
	public final void onGvpRequestFailure(GvpException ex) {
		// An error has occurred. Show error message.
		AlertDialogHelper.showGenericError( this.handler.getActivity() );
	}
}

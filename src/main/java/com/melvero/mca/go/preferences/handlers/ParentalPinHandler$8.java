package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class ParentalPinHandler$8 extends GvpRequestListener {

	final ParentalPinHandler handler;

	ParentalPinHandler$8(ParentalPinHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onGvpRequestSuccess(Object result) {
		// The server answers with a Boolean. False means the change was refused even though the
		// request itself completed, so this shows the same generic error as a failure.
		boolean changed = (Boolean)result;

		// An error has occurred. Show error message.
		if (!changed) {
			AlertDialogHelper.showGenericError( this.handler.getActivity() );
		}
	}

	@Override
	public final void onGvpRequestFailure(GvpException ex) {
		// An error has occurred. Show error message.
		AlertDialogHelper.showGenericError( this.handler.getActivity() );
	}
}

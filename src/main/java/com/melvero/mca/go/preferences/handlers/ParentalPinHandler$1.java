package com.melvero.mca.go.preferences.handlers;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Load current user callback
 */
public final class ParentalPinHandler$1 implements UserCallback {

	final ParentalPinHandler handler;

	public ParentalPinHandler$1(ParentalPinHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onGetUserFailure(GvpException error) {
		AlertDialogHelper.showGenericError( this.handler.getActivity() );
	}

	@Override
	public final void onGetUserSuccess(User user) {
		// Only a user who has used the parental pin and still has it enabled must enter the
		// current pin first. Anyone else, including a user who disabled it, goes straight to
		// choosing a new pin.
		if (!user.isFirstUse( PinType.PARENTALCONTROL ) && user.isEnabled( PinType.PARENTALCONTROL )) {

			// The user has already enabled parental pin

			// Establish session first (to enter pin)
			GVPClient.signInTrustedDevice( this.handler.getActivity(), new ParentalPinHandler$2( this.handler ) );
		}
		else {

			// The user has never enabled parental pin

			// Establish session first (to enter new pin)
			GVPClient.signInTrustedDevice( this.handler.getActivity(), new ParentalPinHandler$3( this.handler ) );
		}
	}
}

package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
  * Alert the user if an error occurs.
  * 
  * Listens for the response after calling session
  */
final class ParentalPinHandler$2 implements GvpSessionListener {

	final ParentalPinHandler handler;

	final int messageResID;

	ParentalPinHandler$2(ParentalPinHandler handler) {
		this.handler = handler;
		// A fixed first-attempt message. Retries after a wrong pin call showParentalPinDialog
		// directly with the error message and do not pass through this class.
		this.messageResID = R.string.pref_parental_pin_message;
	}

	@Override
	public final void onSessionError(GvpException error) {
		AlertDialogHelper.showGenericError( this.handler.getActivity() );
	}

	@Override
	public final void onSessionReady(GvpSession session) {
		this.handler.showParentalPinDialog( session, this.messageResID );
	}
}

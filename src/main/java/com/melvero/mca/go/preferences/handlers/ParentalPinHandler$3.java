package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
  * Shows a dialog to enter a new parental pin.
  * 
  * Listens for the response after calling session
  */
final class ParentalPinHandler$3 implements GvpSessionListener {

	final ParentalPinHandler handler;

	final String pin;

	final int messageResID;

	ParentalPinHandler$3(ParentalPinHandler handler) {
		this.handler = handler;
		// No old pin exists on this path. A null oldPin is what later makes ParentalPinHandler$7
		// send an enable request instead of a change request.
		this.pin = null;
		this.messageResID = R.string.pref_new_parental_pin_message;
	}

	@Override
	public final void onSessionError(GvpException error) {
		AlertDialogHelper.showGenericError( this.handler.getActivity() );
	}

	@Override
	public final void onSessionReady(GvpSession session) {

		PinDialogPreference parentalPinDialog = new PinDialogPreference( this.handler.getActivity() );
		parentalPinDialog.setPreferenceManager( this.handler.preferenceManager );
		parentalPinDialog.setTitle( R.string.pref_parental_pin );
		parentalPinDialog.setMessageFromResource( this.messageResID );
		parentalPinDialog.hint = R.string.pref_new_parental_pin_hint;
		// The same listener class handles the next step for both new and changed pins; only oldPin
		// differs between the two.
		parentalPinDialog.setPinListener( new ParentalPinHandler$4( this.handler, session, this.pin ) );
		parentalPinDialog.setValidState( false );
	}
}

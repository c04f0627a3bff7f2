package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

/**
 * Check parental pin request callback.
 * Asks for a new pin when the entered one is correct, or asks again otherwise.
 */
final class ParentalPinHandler$5 extends GvpRequestListener {

	final ParentalPinHandler handler;

	final GvpSession session;
	/**
	 * The verified current pin, passed along so that the change request can supply the old pin.
	 */
	final String pin;

	ParentalPinHandler$5(ParentalPinHandler handler, GvpSession session, String pin) {
		this.handler = handler;
		this.session = session;
		this.pin = pin;
	}

	@Override
	public final void onGvpRequestSuccess(Object result) {
		boolean correctPin = (Boolean)result;

		if (correctPin) {
			// Show dialog for new pin.
			PinDialogPreference newPinDialog = new PinDialogPreference( this.handler.getActivity() );
			newPinDialog.setPreferenceManager( this.handler.preferenceManager );
			newPinDialog.setTitle( R.string.pref_parental_pin );
			newPinDialog.setMessageFromResource( R.string.pref_new_parental_pin_message );
			newPinDialog.hint = R.string.pref_new_parental_pin_hint;
			// Passing the checked pin as oldPin marks this flow as a change rather than a first
			// enable.
			newPinDialog.setPinListener( new ParentalPinHandler$4( this.handler, this.session, this.pin ) );
			newPinDialog.setValidState( false );
		}
		else {
			// Show again the PIN dialog informing of the error
			this.handler.showParentalPinDialog( this.session, R.string.pref_parental_pin_message_check_pin_error );
		}
	}

	/**
	 * A wrong pin and a failed request look the same to the user: the current-pin dialog reappears
	 * on the same session with an error message.
	 */
	@Override
	public final void onGvpRequestFailure(GvpException ex) {
		// Show again the PIN dialog informing of the error
		this.handler.showParentalPinDialog( this.session, R.string.pref_parental_pin_message_check_pin_error );
	}

}

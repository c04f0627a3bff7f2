package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.gvpclient.GvpSession;

/**
 * Shows a dialog to enter a new parental pin.
 * 
 * Listens to the acknowledge/cancel from new parental pin dialog
 */
final class ParentalPinHandler$4 implements PinListener {

	final ParentalPinHandler handler;

	final GvpSession session;

	/**
	 * Null on the enable path. On the change path it holds the pin already verified by
	 * ParentalPinHandler$5.
	 */
	final String oldPin;

	ParentalPinHandler$4(ParentalPinHandler handler, GvpSession session, String oldPin) {
		this.handler = handler;
		this.session = session;
		this.oldPin = oldPin;
	}


	@Override
	public final void onSubmit(String newPin) {

		PinDialogPreference newPinDialog = new PinDialogPreference( this.handler.getActivity() );
		newPinDialog.setPreferenceManager( this.handler.preferenceManager );
		newPinDialog.setTitle( R.string.pref_parental_pin );
		newPinDialog.setMessageFromResource( R.string.pref_confirm_new_parental_pin_message );
		newPinDialog.hint = R.string.pref_confirm_new_parental_pin_hint;
		// The first entry is kept only in memory until the confirmation is compared with it.
		// Nothing is sent to the server at this step.
		newPinDialog.setPinListener( new ParentalPinHandler$7( this.handler, newPin, this.oldPin, this.session ) );
		newPinDialog.setValidState( false );
	}

	@Override
	public final void onCancel() {
		}
}

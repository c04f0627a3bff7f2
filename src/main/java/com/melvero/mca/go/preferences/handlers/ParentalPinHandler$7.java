package com.melvero.mca.go.preferences.handlers;

import cl.movistarplay.R;

import com.melvero.mca.go.common.widgets.preferences.PinDialogPreference;
import com.melvero.mca.go.common.widgets.preferences.listeners.PinListener;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.request.user.ChangePinRequest;
import com.melvero.mca.gvpclient.request.user.EnablePinRequest;

/**
 * Change or enable current parental pin.
 * 
 * Listens to the acknowledge/cancel from confirm new pin dialog.
 */
final class ParentalPinHandler$7 implements PinListener {

	final ParentalPinHandler handler;

	final String newPin;

	final String oldPin;

	final GvpSession session;

	ParentalPinHandler$7(ParentalPinHandler handler, String newPin, String oldPin, GvpSession session) {
		this.handler = handler;
		this.newPin = newPin;
		this.oldPin = oldPin;
		this.session = session;
	}

	@Override
	public final void onSubmit(String confirmPin) {

		// A null confirmPin counts as a mismatch, since equals returns false for null.
		if (this.newPin.equals(confirmPin)) {

			// A null or empty oldPin means no pin is set yet, so the enable request is used. Only
			// a verified old pin leads to a change request.
			if (this.oldPin != null && !this.oldPin.isEmpty()) {

				// It's a pin change
				GVPClient.executeWithListener(
						new ChangePinRequest( this.session, PinType.PARENTALCONTROL, this.oldPin, this.newPin ),
						new ParentalPinHandler$8( this.handler ) );
			}
			else {

				// It's a new pin
				GVPClient.executeWithListener(
						new EnablePinRequest( this.session, PinType.PARENTALCONTROL, this.newPin ),
						new ParentalPinHandler$9( this.handler ) );
			}
		}
		else {

			// Pins do not match
			PinDialogPreference pinDialog = new PinDialogPreference( this.handler.getActivity() );
			pinDialog.setPreferenceManager( this.handler.preferenceManager );
			pinDialog.setTitle( R.string.pref_parental_pin );
			pinDialog.setMessageFromResource( R.string.pref_parental_pin_message_match_pin_error );
			pinDialog.hint = R.string.pref_new_parental_pin_hint;
			// On a mismatch, the user restarts at the new-pin step. oldPin and the session are
			// kept, so a change stays a change and no new sign-in is needed.
			pinDialog.setPinListener( new ParentalPinHandler$4( this.handler, this.session, this.oldPin ) );
			pinDialog.setValidState( false );
		}
	}

	@Override
	public final void onCancel() {
	}
}

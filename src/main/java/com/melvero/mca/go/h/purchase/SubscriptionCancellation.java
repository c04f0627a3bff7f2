/*
 * Runs the cancellation of one subscription as a chain of dialogs over a host activity. The
 * constructor lays a shadow view over the given container. start signs in and opens the PIN
 * dialog, which hands the typed PIN and the session to the confirm listener. Its request listener
 * then shows a result, a retry dialog that reopens the PIN dialog, or an error. The caller must
 * set subscription before start, because its title and id are read on the way. The exits shown
 * here end in CancelListener.finish, which tells the optional ActivityListener and takes the
 * shadow off the container.
 */
package com.melvero.mca.go.h.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import cl.movistarplay.R;

import com.melvero.mca.go.common.activities.listeners.ActivityListener;
import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.widgets.edittexts.PayTVEditText;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;

public class SubscriptionCancellation {
	
	static final String TAG = SubscriptionCancellation.class.getSimpleName();
	
	protected Activity activity;
	/**
	 * Read by the PIN dialog and by the confirm listener, so it has to be set before start.
	 */
	public ItaasSubscription subscription;
	/**
	 * Optional: each notification in this flow is guarded by a null check, so leaving it unset
	 * only skips the callbacks.
	 */
	protected ActivityListener listener;

	private View shadowView;
	private FrameLayout container;

	public SubscriptionCancellation(Activity activity, FrameLayout container) {
		this.activity = activity;
		// Inflated with no parent and added at construction, so the shadow shows from here until a
		// CancelListener finish removes it.
		shadowView = LayoutInflater.from(this.activity).inflate(R.layout.widget_shadow, null);
		this.container = container;
		this.container.addView(shadowView);
	}
	
	public final void setListener(ActivityListener l) {
		listener = l;
	}
	
	/**
	 * Signs in (or takes the live session) and asks for the PIN that confirms the cancellation of
	 * the subscription; a session error ends the flow as cancelled.
	 */
	public final void start() {
		GVPClient.signInTrustedDevice(activity, new GvpSessionListener() {
			@Override
			public void onSessionReady(GvpSession session) {
				// Dialogs are built on the activity's UI thread through runOnUiThread.
				activity.runOnUiThread(() -> showPinDialog(session));
			}

			@Override
			public void onSessionError(GvpException exception) {
				// A failed sign-in ends the flow at once: finish with false reports onCancelled
				// and removes the shadow.
				activity.runOnUiThread(() -> new CancelListener(false).finish());
			}
		});
	}

	/** The PIN dialog of the cancellation: its confirm sends the cancellation with the session. */
	protected final void showPinDialog(final GvpSession session) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.dialog_title_subscription_cancellation);
		
		String msgCancelation = activity.getString(R.string.dialog_message_subscription_cancellation);
		builder.setMessage(String.format(msgCancelation, subscription.title));
		
		final EditText input = new PayTVEditText(activity);
		// Numeric input shown as a password and capped at 4 characters by the length filter; the
		// confirm listener reads it as typed.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		builder.setView(input);
		
		builder.setPositiveButton(R.string.dialog_button_confirm_subscription_cancelation, 
			new SubscriptionCancellationConfirmListener(SubscriptionCancellation.this, builder, input, session));
		
		final SubscriptionCancellationDismissListener dismissListener = new SubscriptionCancellationDismissListener(SubscriptionCancellation.this);
		builder.setNegativeButton(R.string.dialog_button_cancel, dismissListener);
		
		builder.setCancelable(true);
		// One dismiss listener handles both the cancel button and a back or outside cancel, so
		// both exits report the same way.
		builder.setOnCancelListener(dismissListener);
		
		AlertDialog alert = builder.create();
		AlertDialogHelper.disableAutofill(alert);
		
		alert.show();
	}

	/**
	 * Error dialog used by the request listener for its retry codes. Retry reopens the PIN dialog
	 * with the same session, while cancel or dismissal ends the flow through finish with false.
	 */
	protected final void showCancellationError(final GvpSession session, String message){
		String title = activity.getString(R.string.dialog_error_title_subscription_cancellation);
		
		final CancelListener cancelListener = new CancelListener(false);
		AlertDialogHelper.showDialogWithCancel(activity, title, message, R.string.dialog_button_retry,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showPinDialog(session);
				}
			}
			, cancelListener, true, cancelListener);
	}
	
	/**
	 * Ends the flow. data picks the callback, true for onConfirm and false for onCancelled, and
	 * finish removes the shadow view whether or not a listener is set.
	 */
	class CancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
		
		private boolean data;
		
		public CancelListener(boolean d) {
			data = d;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}
		
		public void finish() {
			if (listener != null) {
				if(data) {
					listener.onConfirm();
				} else {
					listener.onCancelled();
				}
			}
			
			// Remove view
			container.removeView(shadowView);
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}
}

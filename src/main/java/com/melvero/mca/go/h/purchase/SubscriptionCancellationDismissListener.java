/*
 * Handles the cancel button and dialog cancel of the PIN dialog. It runs the base finish, which
 * reports onCancelled and removes the shadow, then calls the listener's onCancelled a second time
 * itself.
 */
package com.melvero.mca.go.h.purchase;

final class SubscriptionCancellationDismissListener extends SubscriptionCancellation.CancelListener {
	
	final SubscriptionCancellation cancellation;

	SubscriptionCancellationDismissListener(SubscriptionCancellation cancellation) {
		cancellation.super(false);
		this.cancellation = cancellation;
	}
	
	@Override
	public void finish() {
		super.finish();
		if(cancellation.listener != null) {
			cancellation.listener.onCancelled();
		}
	}
}

/*
 * Dismiss handler for the subscription purchase dialog: it runs the base PurchaseFlow2 dismiss,
 * then tells the purchase's listener, when set, that the purchase was cancelled.
 */
package com.melvero.mca.go.h.purchase;

final class SubscriptionPurchaseDismissListener extends PurchaseFlow2.PurchaseDismissListener {
	
	private final SubscriptionPurchase subscriptionPurchase;

	SubscriptionPurchaseDismissListener(SubscriptionPurchase subscriptionPurchase) {
		subscriptionPurchase.super(false);
		this.subscriptionPurchase = subscriptionPurchase;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (subscriptionPurchase.listener != null) {
			subscriptionPurchase.listener.onCancelled();
		}
	}
}

/*
 * Cancel handler for the purchase confirmation dialog. It runs the base dismissal (listener
 * notified as dismissed, overlay removed), records a purchase-cancel analytics event for the item,
 * and then calls listener.onDismiss once more when a listener is set.
 */
package com.melvero.mca.go.h.purchase;

import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.PlayerEventType;

final class PurchaseCancelListener extends PurchaseFlow2.PurchaseDismissListener {
    private final PurchaseFlow2 flow;

    PurchaseCancelListener(PurchaseFlow2 ppl) {
        // Qualified super call binds the inner listener to ppl, with positive false.
        ppl.super(false);
        flow = ppl;
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        AnalyticsTracker.trackPriceModelEvent(flow.activity, flow.serieItem.getId(), flow.serieItem.getCatalogItemType(), null,
        	PlayerEventType.BROWSE_PURCHASE_CANCEL);
        if(flow.listener != null){
            flow.listener.onDismiss();
        }
    }
}

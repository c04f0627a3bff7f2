/*
 * Dialog button handler that opens the episode pricing options of the given SeriesPurchaseFlow;
 * the button index is ignored.
 */
package com.melvero.mca.go.h.purchase;

import android.content.DialogInterface;

final class PurchaseEpisodeClickListener implements DialogInterface.OnClickListener {
    private final SeriesPurchaseFlow flow;
    
    PurchaseEpisodeClickListener(final SeriesPurchaseFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final String tag = SeriesPurchaseFlow.TAG;
        flow.purchaseEpisode();
    }
}

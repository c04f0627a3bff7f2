/*
 * Dialog button handler that opens the season pricing options of the given SeriesPurchaseFlow; the
 * button index is ignored.
 */
package com.melvero.mca.go.h.purchase;

import android.content.DialogInterface;

final class PurchaseSeasonClickListener implements DialogInterface.OnClickListener {
    private final SeriesPurchaseFlow flow;
    
    PurchaseSeasonClickListener(final SeriesPurchaseFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final String tag = SeriesPurchaseFlow.TAG;
        flow.purchaseSeason();
    }
}

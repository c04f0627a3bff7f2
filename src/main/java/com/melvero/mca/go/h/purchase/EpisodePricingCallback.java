/*
 * Receives the episode's pricing models, the last request in the series purchase chain. It stores
 * them on the shared SeriesPurchaseFlow when at least one is non-recurring. It then makes the same
 * final choice as the payment check: offer episode or season, go straight to the one that has
 * pricing, or show a generic error. A failed request skips the storing step and goes directly to
 * that choice.
 */
package com.melvero.mca.go.h.purchase;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

final class EpisodePricingCallback extends GvpRequestListener {
	 private final SeriesPurchaseFlow flow;
	    
	    EpisodePricingCallback(final SeriesPurchaseFlow flow) {
	        this.flow = flow;
	    }

	    @SuppressWarnings("unchecked")
		@Override
	    public void onGvpRequestSuccess(final Object oResult) {
	        // A null or empty result leaves available empty, so episodePricing is not set.
	        final List<PricingModel> l = (List<PricingModel>) oResult;
	        final List<PricingModel> available = new ArrayList<PricingModel>();
	        if (l != null && !l.isEmpty()) {
	            for (final PricingModel m : l) {
	                // Only non-recurring models decide whether the list is kept.
	                if (!m.isRecurring) {
	                    available.add(m);
	                }
	            }
	        }
	        if (! available.isEmpty()) {
	            // The whole returned list is copied, recurring entries included; the filter above
	            // only decides whether the copy is made. For example, a recurring model plus a
	            // one-off model stores both.
	            flow.episodePricing = new ArrayList<PricingModel>(l);
	        }
	        // Runs whether or not pricing was stored, so the user still sees season options or an
	        // error.
	        showPriceOrPurchase();
	    }

	    @Override
	    public void onGvpRequestFailure(GvpException arg0) {
	        // On failure episodePricing keeps its earlier value, normally null after
	        // startPurchase.
	        showPriceOrPurchase();
	    }
	    
	    private void showPriceOrPurchase() {
	    	// Without an activity nothing is shown and the chain ends silently.
	    	if (flow.activity != null) {
	    	    // Both lists non-empty gives the choice dialog; otherwise the first priced one is
	    	    // opened, and with none the generic error is shown.
	    	    if (flow.hasSeasonPricing() && flow.hasEpisodePricing()) {
	    	        final String title = flow.activity.getString(R.string.rent_series, flow.episode.seriesName);
	    	        final String message = flow.activity.getString(R.string.purchase_episode_or_season);
	    	        final String positiveButtonTitle = flow.activity.getString(R.string.purchase_episode,
	    	            String.valueOf(flow.episode.episodeNumber),
	    	            String.valueOf(flow.episode.seasonNumber));
	    	        // Dismissing with positive false calls listener.onDismiss and removes the
	    	        // overlay.
	    	        final PurchaseFlow2.PurchaseDismissListener dl = flow.new PurchaseDismissListener(false);
	    	        final String neutralButtonTitle = flow.activity.getString(R.string.purchase_season,
	    	            String.valueOf(flow.season.seasonNumber));
	    	        AlertDialogHelper.showCustomDialog(
	    	            flow.activity,
	    	            title,
	    	            message,
	    	            positiveButtonTitle,
	    	            new PurchaseEpisodeClickListener(flow),
	    	            neutralButtonTitle,
	    	            new PurchaseSeasonClickListener(flow),
	    	            dl);
	    	    } else if (flow.hasSeasonPricing()) {
	    	        flow.purchaseSeason();
	    	    } else if (flow.hasEpisodePricing()) {
	    	        flow.purchaseEpisode();
	    	    } else {
	    	        flow.showGenericError();
	    	    }
	    	}
	    }
}

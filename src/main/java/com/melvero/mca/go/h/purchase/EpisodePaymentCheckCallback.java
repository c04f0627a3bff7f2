/*
 * Handles the reply to the episode payment-method query in the series purchase chain. If any
 * returned method is the billing type, it asks for the episode's pricing models and passes control
 * to EpisodePricingCallback. Otherwise, or if the request fails, it decides at once from the
 * pricing already stored on the shared SeriesPurchaseFlow. That decision shows a dialog offering
 * episode or season, opens the pricing options for whichever one has pricing, or shows a generic
 * error. Season pricing is read here, so this step is only reached after the season checks have
 * run.
 */
package com.melvero.mca.go.h.purchase;

import cl.movistarplay.R;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PaymentMethod;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.purchase.GetAvailablePricingModelsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

final class EpisodePaymentCheckCallback extends GvpRequestListener {
	   /**
	    * Shared flow: its season, episode and pricing lists are read here, and its purchase
	    * methods are called from here.
	    */
	   private final SeriesPurchaseFlow flow;
	    /**
	     * Session from the trusted-device sign-in, reused for the follow-up pricing request.
	     */
	    private final GvpSession session;
	    
	    EpisodePaymentCheckCallback(final SeriesPurchaseFlow flow, final GvpSession session) {
	        this.flow = flow;
	        this.session = session;
	    }

	    @Override
	    public void onGvpRequestSuccess(final Object oResult) {
	        @SuppressWarnings("unchecked")
	        final List<PaymentMethod> l = (List<PaymentMethod>) oResult;
	        boolean canUseBilling = false;
	        if (l != null && !l.isEmpty()) {
	            for (final PaymentMethod m : l) {
	                // The raw int paymentType is compared with the billing enum's value; one match
	                // is enough, and later entries cannot turn the flag back off.
	                if (m.paymentType == SeriesPurchaseFlow.BILLING_PAYMENT_TYPE.value()) {
	                    canUseBilling = true;
	                }
	            }
	        }
	        // With billing, the final choice is made by EpisodePricingCallback once pricing
	        // arrives. Without billing, episodePricing is still null from startPurchase, so only
	        // season pricing can lead to a purchase.
	        if (canUseBilling) {
	            GVPClient.executeWithListener(
	                new GetAvailablePricingModelsRequest(
	                        session,
	                        flow.episode.getCommercialId(),
	                        flow.episode.getProductTypeId()),
	                new EpisodePricingCallback(flow));
	        } else {
	            showPriceOrPurchase();
	        }
	    }

	    @Override
	    public void onGvpRequestFailure(GvpException arg0) {
	        // A failed query is treated like no billing, so the chain still ends in a dialog or an
	        // error instead of stopping.
	        showPriceOrPurchase();
	    }
	    
	    private void showPriceOrPurchase() {
	    	// With no activity, nothing is shown and the flow ends here without telling the
	    	// listener.
	    	if (flow.activity != null) {
	    	    // Outcomes: season and episode both priced gives the choice dialog; only season
	    	    // goes to season options; only episode goes to episode options; neither gives the
	    	    // generic error.
	    	    if (flow.hasSeasonPricing() && flow.hasEpisodePricing()) {
	    	        final String title = flow.activity.getString(R.string.rent_series, flow.episode.seriesName);
	    	        final String message = flow.activity.getString(R.string.purchase_episode_or_season);
	    	        final String positiveButtonTitle = flow.activity.getString(R.string.purchase_episode,
	    	            String.valueOf(flow.episode.episodeNumber),
	    	            String.valueOf(flow.episode.seasonNumber));
	    	        // Created with positive false, so closing the dialog reports onDismiss to the
	    	        // listener and removes the shadow overlay.
	    	        final PurchaseFlow2.PurchaseDismissListener dl = flow.new PurchaseDismissListener(false);
	    	        final String neutralButtonTitle = flow.activity.getString(R.string.purchase_season,
	    	            String.valueOf(flow.season.seasonNumber));
	    	        // The positive button buys the episode and the neutral button buys the season;
	    	        // cancelling goes to dl.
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

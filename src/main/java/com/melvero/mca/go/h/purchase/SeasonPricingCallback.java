/*
 * Stores the season's pricing models on the shared flow when at least one is non-recurring. It
 * then moves on to the episode payment-method check whether or not anything was stored, and also
 * when the request fails. The season result therefore only changes which options are shown at the
 * end of the chain.
 */
package com.melvero.mca.go.h.purchase;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.purchase.GetAvailablePaymentMethodsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

final class SeasonPricingCallback extends GvpRequestListener {
    private final SeriesPurchaseFlow flow;
    private final GvpSession session;
    
    SeasonPricingCallback(final SeriesPurchaseFlow flow, final GvpSession session) {
        this.flow = flow;
        this.session = session;
    }

    @Override
    public void onGvpRequestSuccess(final Object oResult) {
        @SuppressWarnings("unchecked")
        final List<PricingModel> l = (List<PricingModel>) oResult;
        final List<PricingModel> available = new ArrayList<PricingModel>();
        if (l != null && !l.isEmpty()) {
            for (final PricingModel m : l) {
                // Only non-recurring models decide whether the season list is kept.
                if (!m.isRecurring) {
                    available.add(m);
                }
            }
        }
        if (! available.isEmpty()) {
            // The full returned list is copied, recurring models included; for example one
            // recurring and one one-off model stores both.
            flow.seasonPricing = new ArrayList<PricingModel>(l);
        }
        // The episode check runs after storing, so the final decision sees the season result.
        GVPClient.executeWithListener(
                new GetAvailablePaymentMethodsRequest(session, flow.episode.id),
                new EpisodePaymentCheckCallback(flow, session));
    }

    @Override
    public void onGvpRequestFailure(final GvpException arg0) {
        // On failure seasonPricing stays null, so only the episode can still be offered.
        GVPClient.executeWithListener(
                new GetAvailablePaymentMethodsRequest(session, flow.episode.id),
                new EpisodePaymentCheckCallback(flow, session));
    }
}

/*
 * First step after sign-in in the series purchase chain: it reads the payment methods available
 * for the season. If billing is among them, it requests the season's pricing models and continues
 * in SeasonPricingCallback. Otherwise, or on failure, it skips season pricing and asks for the
 * episode's payment methods, continuing in EpisodePaymentCheckCallback. Every path reaches the
 * episode check, so the episode is still considered when the season cannot be billed.
 */
package com.melvero.mca.go.h.purchase;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PaymentMethod;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.purchase.GetAvailablePaymentMethodsRequest;
import com.melvero.mca.gvpclient.request.purchase.GetAvailablePricingModelsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

final class SeasonPaymentCheckCallback extends GvpRequestListener {
    private final SeriesPurchaseFlow flow;
    private final GvpSession session;
    
    SeasonPaymentCheckCallback(final SeriesPurchaseFlow flow, final GvpSession session) {
        this.flow = flow;
        this.session = session;
    }
    
    @Override
    public void onGvpRequestSuccess(final Object oResult) {
        @SuppressWarnings("unchecked")
        final List<PaymentMethod> l = (List<PaymentMethod>) oResult;
        // Stays false for a null or empty list, which leads to the episode path.
        boolean canUseBilling = false;
        if (l != null && !l.isEmpty()) {
            for (final PaymentMethod m : l) {
                // One billing entry is enough; the flag is never reset inside the loop.
                if (m.paymentType == SeriesPurchaseFlow.BILLING_PAYMENT_TYPE.value()) {
                    canUseBilling = true;
                }
            }
        }
        if (canUseBilling) {
            GVPClient.executeWithListener(
                new GetAvailablePricingModelsRequest(
                        session,
                        flow.season.getCommercialId(),
                        flow.season.getProductTypeId()),
                new SeasonPricingCallback(flow, session));
        } else {
            // seasonPricing stays null from startPurchase, so the season cannot be offered at the
            // end.
            GVPClient.executeWithListener(
                new GetAvailablePaymentMethodsRequest(session, flow.episode.id),
                new EpisodePaymentCheckCallback(flow, session));
        }
    }

    @Override
    public void onGvpRequestFailure(final GvpException arg0) {
        // A failed query is treated as no billing for the season.
        GVPClient.executeWithListener(
            new GetAvailablePaymentMethodsRequest(session, flow.episode.id),
            new EpisodePaymentCheckCallback(flow, session));
    }
}

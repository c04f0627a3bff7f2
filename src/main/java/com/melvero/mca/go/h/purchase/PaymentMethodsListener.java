/*
 * Second step of the TVOD purchase chain started by PurchaseFlow: receives the available payment
 * methods and, only when at least one uses the billing type, requests pricing models for the
 * item's commercial id and product type id, answered by PricingModelsListener. A null or empty
 * list, no billing method, or a failed request ends the flow with showEmpty.
 */
package com.melvero.mca.go.h.purchase;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.PaymentMethod;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.purchase.GetAvailablePricingModelsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

final class PaymentMethodsListener extends GvpRequestListener {
    private final PurchaseFlow flow;
    /**
     * The session from the trusted-device sign-in, reused for the pricing request.
     */
    private final GvpSession   session;

    PaymentMethodsListener(PurchaseFlow flow, GvpSession session) {
        this.flow = flow;
        this.session = session;
    }

    @Override
    public final void onGvpRequestSuccess(Object result) {
        List<PaymentMethod> paymentMethods = (List<PaymentMethod>) result;
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            boolean containBilling = false;
            for (PaymentMethod method : paymentMethods) {
                // Each method's payment type is compared with the billing value and OR-ed in, so
                // one match anywhere sets the flag; for example methods [other, billing] give
                // true.
                containBilling |= (method.paymentType == PurchaseFlow.billingPaymentType.value());
            }
            if (containBilling) {
                GVPClient.executeWithListener(
                    new GetAvailablePricingModelsRequest(session,
                            flow.commercializationItem.getCommercialId(),
                            flow.commercializationItem.getProductTypeId()),
                    new PricingModelsListener(flow)
                );
            } else if (flow.listener != null) {
                flow.listener.showEmpty();
            }
        } else {
        	if (flow.listener != null) {
            	flow.listener.showEmpty();
            }
        }
    }

    @Override
    public final void onGvpRequestFailure(GvpException cause) {
    	// A failed request ends the flow exactly as an empty result does.
    	if (flow.listener != null) {
        	flow.listener.showEmpty();
        }
    }
}

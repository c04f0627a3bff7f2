/*
 * First step of the TVOD purchase chain that PurchaseFlow starts with a trusted-device sign-in:
 * once a session is ready it requests the payment methods for the item's commercial id. The
 * session is handed to PaymentMethodsListener so the pricing request can reuse it, and a session
 * error ends the flow with showEmpty.
 */
package com.melvero.mca.go.h.purchase;

import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.request.purchase.GetAvailablePaymentMethodsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

final class PurchaseFlowSessionListener implements GvpSessionListener {
    private final PurchaseFlow flow;

    PurchaseFlowSessionListener(PurchaseFlow flow) {
        this.flow = flow;
    }
    @Override
    public final void onSessionReady(GvpSession session) {
        GVPClient.executeWithListener(
            new GetAvailablePaymentMethodsRequest(session, flow.commercializationItem.getCommercialId()),
            new PaymentMethodsListener(flow, session)
        );
    }

    @Override
    public final void onSessionError(GvpException cause) {
        String tag = PurchaseFlow.TAG;
        if (flow.listener != null) {
        	flow.listener.showEmpty();
        }
    }
}

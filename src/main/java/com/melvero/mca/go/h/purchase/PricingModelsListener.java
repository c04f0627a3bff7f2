/*
 * Last step of the TVOD purchase chain: keeps only non-recurring pricing models and passes them to
 * showPricing, or calls showEmpty when none remain or the request fails.
 */
package com.melvero.mca.go.h.purchase;

import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

final class PricingModelsListener extends GvpRequestListener {
    private final PurchaseFlow flow;

    PricingModelsListener(PurchaseFlow flow) {
        this.flow = flow;
    }

    @Override
    public final void onGvpRequestSuccess(Object result) {
        List<PricingModel> pricingModels = (List<PricingModel>) result;
        List<PricingModel> filtered = new ArrayList<>();
        if (pricingModels != null && !pricingModels.isEmpty()) {
            for (PricingModel pricingModel : pricingModels) {
                // Recurring models are dropped; for example three models with one recurring leave
                // two for the view.
                if (!pricingModel.isRecurring) {
                    filtered.add(pricingModel);
                }
            }
        }
        // A null, empty or all-recurring result ends in showEmpty.
        if (filtered.isEmpty()) {
        	if (flow.listener != null) {
            	flow.listener.showEmpty();
            }
        } else {
        	if (flow.listener != null) {
            	flow.listener.showPricing(filtered);
            }
        }
    }

    @Override
    public final void onGvpRequestFailure(GvpException cause) {
    	if (flow.listener != null) {
        	flow.listener.showEmpty();
        }
    }
}

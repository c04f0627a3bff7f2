/*
 * View contract for a subscriptions screen that toggles a loading state and shows an error, an
 * empty state, subscriptions or pricing models.
 */
package com.melvero.mca.go.subscription;

import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;

import java.util.List;

public interface SubscriptionsView {

    void showLoading();

    void hideLoading();

    void showError();

    void showEmpty();

    void showSubscriptions(List<ItaasSubscription> subscriptions);

    void showPricing(List<PricingModel> pricings);
}

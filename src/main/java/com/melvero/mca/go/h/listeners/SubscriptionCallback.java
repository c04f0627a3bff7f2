/*
 * Callback contract for a user's subscription state: delivers loaded subscriptions and pricing
 * models, an item's rights with flags for success, error and request origin, a login requirement,
 * and each purchase outcome from start to success, cancel or error.
 */
package com.melvero.mca.go.h.listeners;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.gvpclient.model.PricingModel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;

import java.util.List;

/**
 * Specific callback for the user's subscription status.
 */
public interface SubscriptionCallback {
    void onSubscriptions(List<ItaasSubscription> subscriptions);

    void onPricing(List<PricingModel> pricingModels);

    void onItemRights(ContentItem item, boolean isItemSubscribed, boolean showSuccess, boolean isFromSubscriptionRequested, boolean showError);

    void onLoginRequired();

    void onPurchaseStart();

    void onPurchaseSuccess();

    void onPurchaseCancel();

    void onPurchaseError();
}

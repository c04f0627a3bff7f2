/*
 * View contract for a subscription list that can show retry, an empty state, the list itself or
 * success, or hide the list.
 */
package com.melvero.mca.go.subscription;

import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;

import java.util.List;

public interface SubscriptionListView {

    void showRetry();

    void showEmptyState();

    void showSubscriptionList(List<ItaasSubscription> subscriptions);

    void hideSubscriptions();

    void showSuccess();
}

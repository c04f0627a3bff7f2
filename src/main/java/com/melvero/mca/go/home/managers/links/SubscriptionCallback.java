/*
 * Receives the user offers loaded for the subscription dependencies and attaches the matching
 * subscriptions to the cached channel links. Once they are attached, the listener gets the final
 * map. A failure empties the map and reports onLinksCleared instead.
 */
package com.melvero.mca.go.home.managers.links;

import com.melvero.mca.go.callbacks.SubscriptionListener;
import com.melvero.mca.gvpclient.util.SubscriptionUtils;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.UserType;

import java.util.List;

final class SubscriptionCallback implements SubscriptionListener {

    final ChannelLinkManager manager;
    final List<String> pids;
    final List<Subscription> subscriptions;


    SubscriptionCallback(ChannelLinkManager manager, List<String> pids, List<Subscription> subscriptions) {
        this.manager = manager;
        this.pids = pids;
        this.subscriptions = subscriptions;
    }


    @Override
    public final void onFailure() {
        // Cleared in place, so maps already handed to the listener also become empty.
        manager.channelLinks.clear();
        if (manager.listener != null && manager.listener.get() != null) {
            manager.listener.get().onLinksCleared();
        }
    }

    @Override
    public final void onSubscriptionsLoaded( List<ItaasSubscription> subscriptionList, UserType userType ) {
        // This combines the dependency PIDs, the user's subscriptions from the rights cache, and
        // the loaded offer list.
        List<ItaasSubscription> itaasSubscriptions = SubscriptionUtils.getDependencySubscriptions(pids, subscriptions, subscriptionList);
        // The manager's map is replaced by whatever assignSubscriptions returns, and that same map
        // is then notified.
        manager.channelLinks = SubscriptionUtils.assignSubscriptions(manager.channelLinks, itaasSubscriptions);
        manager.notifyLinksLoaded(manager.channelLinks);

    }

}

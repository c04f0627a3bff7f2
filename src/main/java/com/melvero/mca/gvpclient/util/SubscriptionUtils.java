package com.melvero.mca.gvpclient.util;

import android.util.LongSparseArray;

import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscriptions that the home links depend on: a subscription link stays only while its
 * subscription is offered to the user and not already held.
 */
public final class SubscriptionUtils {

    private SubscriptionUtils() { }

    /**
     * The offers whose pid is among the dependency pids and whose id the user does not hold, in
     * the order of the offers.
     */
    public static List<ItaasSubscription> getDependencySubscriptions(List<String> pids, List<Subscription> userSubscriptions, List<ItaasSubscription> offers) {
        List<ItaasSubscription> result = new ArrayList<>();
        if (pids == null || offers == null) {
            return result;
        }
        for (ItaasSubscription offer : offers) {
            if (offer != null && pids.contains(offer.pid) && !holds(userSubscriptions, offer.getId())) {
                result.add(offer);
            }
        }
        return result;
    }

    private static boolean holds(List<Subscription> userSubscriptions, long id) {
        if (userSubscriptions != null) {
            for (Subscription subscription : userSubscriptions) {
                if (subscription != null && subscription.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new map with the same channels; each keeps its links in order, less the subscription links
     * whose subscription is not in the list.
     */
    public static LongSparseArray<List<ItaasLink>> assignSubscriptions(LongSparseArray<List<ItaasLink>> links, List<ItaasSubscription> subscriptions) {
        LongSparseArray<List<ItaasLink>> result = new LongSparseArray<>();
        for (int i = 0; i < links.size(); i++) {
            List<ItaasLink> kept = new ArrayList<>();
            for (ItaasLink link : links.valueAt(i)) {
                if (link.getCatalogItemType() != CatalogItemType.SUBSCRIPTION || offers(subscriptions, link.catalogItemPid)) {
                    kept.add(link);
                }
            }
            result.put(links.keyAt(i), kept);
        }
        return result;
    }

    private static boolean offers(List<ItaasSubscription> subscriptions, String pid) {
        if (subscriptions != null && pid != null) {
            for (ItaasSubscription subscription : subscriptions) {
                if (pid.equals(subscription.pid)) {
                    return true;
                }
            }
        }
        return false;
    }
}

package com.melvero.mca.go.vod.purchase;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.h.purchase.SubscriptionCancellation;
import com.melvero.mca.go.h.purchase.SubscriptionCancellationUserCallback;

/**
 * Starts the cancellation of a subscription: the user's purchase-control settings decide, in
 * SubscriptionCancellationUserCallback, whether the PIN is asked or the user is told to set it up.
 */
public final class SubscriptionCancellationTask implements Runnable {

    private final SubscriptionCancellation cancellation;

    public SubscriptionCancellationTask(SubscriptionCancellation cancellation) {
        this.cancellation = cancellation;
    }

    @Override
    public void run() {
        Analytics.getUserProvider().getUser(new SubscriptionCancellationUserCallback(cancellation));
    }
}

package com.melvero.mca.go.vod.purchase;

import com.melvero.mca.go.h.purchase.SubscriptionCancellation;

/**
 * Starts the cancellation of a subscription (sign-in, then the PIN that confirms it).
 */
public final class SubscriptionCancellationTask implements Runnable {

    private final SubscriptionCancellation cancellation;

    public SubscriptionCancellationTask(SubscriptionCancellation cancellation) {
        this.cancellation = cancellation;
    }

    @Override
    public void run() {
        cancellation.start();
    }
}

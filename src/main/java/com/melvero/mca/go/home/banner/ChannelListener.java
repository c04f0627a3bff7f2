package com.melvero.mca.go.home.banner;

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

/**
 * Callbacks for retrying a failed channel, plus dismiss, empty and retry states with no arguments.
 */
public interface ChannelListener
{
    void onChannelRetry(ItaasChannel channel);

    void onDismiss();
    void onEmpty();
    void onRetry();
}

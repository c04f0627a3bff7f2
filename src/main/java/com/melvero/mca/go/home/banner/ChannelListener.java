package com.melvero.mca.go.home.banner;

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

/**
 * Callbacks for channel selection, plus dismiss, empty and retry states with no arguments.
 */
public interface ChannelListener
{
    void onChannelSelected2(ItaasChannel channel);

    void onDismiss();
    void onEmpty();
    void onRetry();
}

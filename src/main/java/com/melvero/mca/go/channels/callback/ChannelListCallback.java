package com.melvero.mca.go.channels.callback;

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.List;

/**
 * Callback for receiving a channel list.
 */
public interface ChannelListCallback {
    /**
     * The channel list is ready.
     *
     * @param channels loaded channels.
     */
    void onChannelsLoaded(List<ItaasChannel> channels);

    /**
     * Failure counterpart of onChannelsLoaded; no list and no error detail is delivered.
     */
    void onFailed();
}

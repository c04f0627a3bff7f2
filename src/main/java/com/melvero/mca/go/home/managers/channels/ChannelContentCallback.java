package com.melvero.mca.go.home.managers.channels;

import com.melvero.mca.gvpclient.model.PersonalChannelContents;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.List;

/**
 * Callbacks for channel contents.
 */
public interface ChannelContentCallback {

    /**
     * Called when channel contents info has been downloaded.
     */
    void onChannelContentsLoaded( ItaasChannel channel, List<PersonalChannelContents> channelContents );

    /**
     * Called when the channel has changed.
     */
    void onChannelChanged( ItaasChannel channel );
}

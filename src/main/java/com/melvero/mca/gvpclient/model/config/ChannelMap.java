package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

/**
 * Ids of the channels that root special parts of the catalogue (CHANNELMAP group).
 */
public class ChannelMap {

    @Key("TV_TVOD_CHANNEL_ID")
    public long tvTVoDChannelId = -1;

    @Key("VOD_CHANNEL_CATCHUP_ID")
    public long vodChannelCatchupId = -1;

    @Key("ANONYMOUS_MODE_ROOT_ID")
    public long anonymousModeRootId = -1;

    @Override
    public String toString() {
        return "ChannelMap{tvTVoDChannelId=" + tvTVoDChannelId + ", vodChannelCatchupId=" + vodChannelCatchupId
                + ", anonymousModeRootId=" + anonymousModeRootId + '}';
    }
}

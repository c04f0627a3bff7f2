package com.melvero.mca.go.thematic.host;

import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

/**
 * The screen that hosts the catalogue pages of a thematic channel: which channel they show and
 * in which order.
 */
public interface ThematicHost {

    /**
     * The channel whose contents the pages list: the chosen sub-channel, else the first
     * sub-channel, else the thematic channel itself; -1 without a channel.
     */
    long getChannelId();

    /**
     * The thematic channel, or null while the catalogue has not loaded it.
     */
    ItaasChannel getChannel();

    /**
     * The order the user chose, as the catalogue requests take it.
     */
    String getOrderBy();
}

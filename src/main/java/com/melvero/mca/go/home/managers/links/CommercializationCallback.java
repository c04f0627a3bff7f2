/*
 * Applies the commercialization response to the links cached in the manager. For each returned
 * item, it sets the commercialization type and subscriptions on every link in every channel whose
 * catalog PID matches. It then passes the subscription PIDs it was given to
 * loadProductDependencies. On failure it notifies the links as they are, without the subscription
 * step.
 */
package com.melvero.mca.go.home.managers.links;

import android.content.Context;

import com.melvero.mca.gvpclient.model.itaas.ItaasCommercializationItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.List;

final class CommercializationCallback extends GvpRequestListener {

    final ChannelLinkManager manager;
    final Context context;
    /**
     * These are the subscription catalog PIDs gathered by ChannelLinksFetchTask, handed on
     * unchanged.
     */
    final List links;


    CommercializationCallback(ChannelLinkManager manager, Context context, List links) {
        this.manager = manager;
        this.context = context;
        this.links = links;
    }


    @Override
    public final void onGvpRequestSuccess( Object responseData ) {
        List<ItaasCommercializationItem> commercializationItems = (List<ItaasCommercializationItem>) responseData;
        // Every item is checked against every link of every channel, so the work grows as items ×
        // links. One item can update links in several channels.
        for (ItaasCommercializationItem item : commercializationItems) {
            // Find the links pointing to this catalog item
            for (int i = 0; i < manager.channelLinks.size(); i++) {
                long channelId = manager.channelLinks.keyAt(i);
                List<ItaasLink> channelLinks = manager.channelLinks.valueAt(i);

                for (ItaasLink link: channelLinks) {
                    // The comparison calls equals on the link's catalog PID, so a link with a null
                    // catalogItemPid throws NullPointerException here.
                    if (link.catalogItemPid.equals(item.pid)) {

                        String message = "[getProductDependencies]: PID["+link.pid+"]  CatalogItemPid["+link.catalogItemPid+"]  CommercializationType[" + item.getCommercializationType() + "]"
                                + "Subscriptions[" +item.getSubscriptions()+"]";

                        // Update commercialization info
                        link.setCommercializationInfo(item.getCommercializationType(), item.getSubscriptions());
                    }
                }
                // Update value on array
                manager.channelLinks.put(channelId, channelLinks);
            }
        }

        // This runs only after all items are applied, so the next step sees the updated links.
        manager.loadProductDependencies(context, links);

    }


    @Override
    public final void onGvpRequestFailure( GvpException apiException ) {
        // On failure the links are still delivered, without commercialization data, and the
        // subscription-dependency step does not run.
        manager.notifyLinksLoaded(manager.channelLinks);

    }

}

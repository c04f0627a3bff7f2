package com.melvero.mca.go.thematic.upsell.listeners;

import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;

import java.util.List;

/**
 * Receives the contents that a locked catalogue page shows instead of its own: those of its
 * channel, by the kind of the channel. The lists may be null or empty.
 */
public interface UpsellListener {

    void onLiveLoaded(List<ItaasSchedule> list);

    void onVoDLoaded(List<? extends VoDItem> list);

    void onL7DLoaded(List<L7DItem> list);

    void onGenericLoaded(List<ItaasGenericCatalogItem> list);

    void onLinksLoaded(ItaasChannel channel, List<ItaasLink> list);

    void onLoadFailed();
}

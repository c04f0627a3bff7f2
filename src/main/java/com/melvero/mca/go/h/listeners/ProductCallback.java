package com.melvero.mca.go.h.listeners;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.PaymentType;
import com.melvero.mca.gvpclient.model.type.TagType;

import java.util.List;

/**
 * Listener to pass product related events.
 */
public interface ProductCallback {

    /**
     * When a subscription is selected.
     */
    void onSubscribeItem( ContentItem item );
    
    /**
     * When a subscription is selected.
     */
    void onSubscribeVod( ItaasVodCatalogItem vodItem );

    /**
     * Action performed when buying an item.
     */
    void onBuy( ContentItem item );
    /**
     * Buy action for an episode given as an ItaasEpisode, alongside the ContentItem and VoD buy
     * variants.
     */
    void onBuyEpisode( ItaasEpisode episode);
    
    /**
     * Action performed when buying an item.
     */
    void onBuyVod( ItaasVodCatalogItem vodItem );
    
    /**
     * When a subscription is cancelled.
     */
    void onCancelItem( ContentItem item );
    
    /**
     * Action performed when renting an item.
     */
    void onRent( ContentItem item );
    
    /**
     * Action performed when renting a VoD item.
     */
    void onRentVod( ItaasVodCatalogItem vodItem );
    /**
     * Action performed when a new tag is selected.
     */
    void onTagSelected( TagType tag, ItaasVodCatalogItem vodItem );

    /**
     * Action performed when renting or playing the VoD item defined by the given tag.
     */
    void onTagRented( TagType tag, ItaasVodCatalogItem vodItem );

    /**
     * Callback called when subscriptions are loaded.
     */
    void onSubscriptionsLoaded( List<ItaasSubscription> subscriptions );

    /**
     * When a price model is selected.
     */
    void onPriceSelected( PriceItem priceItem, PaymentType paymentType );
}

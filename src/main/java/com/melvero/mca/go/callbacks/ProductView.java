package com.melvero.mca.go.callbacks;

import com.melvero.mca.go.h.e.offers.SubscriptionPurchaseLoader;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.PurchaseStatusType;

import java.util.List;

/**
 * Interfaz para la muestra de información de producto en detalles de programas.
 */
public interface ProductView {
    /**
     * Muestra el estado de la compra y el id del objeto.
     */
    void showPurchaseStatus(PurchaseStatusType status, long id);

    /**
     * Establece el derecho de usuario de un item.
     */
    void setUserRight(UserRight userRight);

    /**
     * Muestra una suscripción.
     */
    void showSubscription(ItaasSubscription subscription);

    /**
     * Muestra un precio.
     */
    void showPrice(PriceItem price);

    /**
     * Oculta un precio.
     */
    void hidePrice(PriceItem price);

    /**
     * Muestra canales en directo junto con un precio.
     */
    void showLiveChannelsWithPrice(SubscriptionPurchaseLoader.PurchaseState purchaseState, List<ItaasLiveChannel> channels, PriceItem price);

    /**
     * Muestra canales en directo.
     */
    void showLiveChannels(List<ItaasLiveChannel> channels);

    /**
     * Muestra un catálogo VOD en base a un contenido.
     */
    void showVodCatalog(List<ItaasVodCatalogItem> items, String pidParent);

    /**
     * Muestra indicación de carga de contenido.
     */
    void showLoading();

    /**
     * Oculta indicación de carga de contenido.
     */
    void hideLoading();
}

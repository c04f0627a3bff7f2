package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.gvpclient.model.type.ProductType;

/**
 * Evento para abrir una página de producto
 */
public final class ProductEvent extends BaseEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public long productId = -1;
    private String name = null;
    public String title = null;
    public String subtitle = null;
    public ProductType productType = ProductType.UNKNOWN;
    public int index = -1;


    public ProductEvent(final long id, final String title, final ProductType type, final int index, final Breadcrumb breadcrumb) {
        // The breadcrumb must be non-null. The title argument is stored in name, and the public
        // title comes from breadcrumb.trackId.
        super(breadcrumb.eventType);
        productId = id;
        this.name = title;
        this.title = breadcrumb.trackId;
        this.subtitle = breadcrumb.uxReference;
        productType = type;
        this.index = index;
    }

}

package com.melvero.mca.go.events;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.gvpclient.model.type.ProductType;

/**
 * Evento para abrir una página de producto
 */
public final class ProductEvent extends BaseEvent {

    /// Member vars ---------------------------------------------------------------------------------------

    public long id = -1;
    private String name = null;
    public String trackId = null;
    public String uxReference = null;
    public ProductType productType = ProductType.UNKNOWN;
    public int position = -1;


    public ProductEvent(final long id, final String title, final ProductType type, final int index, final Breadcrumb breadcrumb) {
        // The breadcrumb must be non-null. The title argument is stored in name, and trackId
        // comes from breadcrumb.trackId.
        super(breadcrumb.eventType);
        this.id = id;
        this.name = title;
        this.trackId = breadcrumb.trackId;
        this.uxReference = breadcrumb.uxReference;
        productType = type;
        this.position = index;
    }

}

package com.melvero.mca.gvpclient.model.itaas;

import com.melvero.mca.gvpclient.model.type.CatalogSortType;

/**
 * Sort criteria of the ITAAS catalogue requests; PERSONAL asks for the personalised order.
 */
public enum ItaasSortType {
    PERSONAL("Personal"),
    PUBLICATION_DATE("PublicationDate");

    private final String value;

    ItaasSortType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static ItaasSortType fromCatalogSortType(CatalogSortType type) {
        return type == CatalogSortType.PUBLICATION_DATE ? PUBLICATION_DATE : PERSONAL;
    }
}

package com.melvero.mca.gvpclient.model.type;

/**
 * Sort orders the app offers for catalogue lists.
 */
public enum CatalogSortType {
    PUBLICATION_DATE
}

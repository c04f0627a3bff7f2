/*
 * Receives the result of a related-content load: filtered items, or an error.
 */
package com.melvero.mca.go.h.e.related.view;

import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;

import java.util.List;

public interface RelatedContentView {

    void onRelatedLoaded(List<ItaasGenericCatalogItem> items);

    void onRelatedError();
}

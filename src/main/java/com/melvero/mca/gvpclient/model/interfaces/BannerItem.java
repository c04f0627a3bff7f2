package com.melvero.mca.gvpclient.model.interfaces;

import com.melvero.mca.gvpclient.model.type.CatalogItemType;

/**
 * A banner of the home rails that leads to the catalogue item it names.
 */
public interface BannerItem {

    long getBannerId();

    String getBannerImageUrl();

    String getName();

    String getDescription();

    long getStartDate();

    CatalogItemType getCatalogItemType();

    String getCatalogItemPid();

    String getUrl();
}

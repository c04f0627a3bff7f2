/*
 * Callback a banner view calls on click, passing the item, an optional channel and the analytics
 * breadcrumb.
 */
package com.melvero.mca.go.home.banner;

import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.gvpclient.model.interfaces.BannerItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

/**
 * Listener para los banners
 */
public interface BannerListener
{
    void onBannerSelected(BannerItem banner, ItaasChannel channel, Breadcrumb breadcrumb);
}

package com.melvero.mca.gvpclient.model.interfaces;

import com.melvero.mca.gvpclient.model.type.CommercializationType;

import java.util.List;

/**
 * An item that is sold: its commercial id, how it is sold and the subscriptions that include it.
 */
public interface CommercializationItem {

    long getCommercialId();

    CommercializationType getCommercializationType();

    List<Long> getSubscriptions();

    long getProductTypeId();
}

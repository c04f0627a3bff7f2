/*
 * Receives the outcome of a channel content load: on success the channel with its L7DItem
 * contents, on failure only the channel.
 */
package com.melvero.mca.go.home.managers.catalog.listener;

import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.util.List;

public interface ChannelCatalogListener {

	void onSuccess(ItaasChannel mChannel, List<L7DItem> mContents);

	void onFailure(ItaasChannel mChannel);

}

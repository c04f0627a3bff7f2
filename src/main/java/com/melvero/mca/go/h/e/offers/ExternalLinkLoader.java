/*
 * Looks up the external link of one subscription with a GVP link-URL request keyed by the
 * subscription's pid, and reports the result to a MessageView. On a non-empty response, the first
 * non-null URL of the page whose pid matches is written into subscription.externalUrl and then
 * passed to onMessage. A missing client configuration, a null subscription, an empty response or a
 * failed request all end in onDismiss.
 */
package com.melvero.mca.go.h.e.offers;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.callbacks.MessageView;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasLinkUrl;
import com.melvero.mca.gvpclient.model.itaas.ItaasSubscription;
import com.melvero.mca.gvpclient.model.list.GVPPidPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.itaas.LinkUrlListRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the external link of a subscription.
 */
public class ExternalLinkLoader {

	private static final String TAG = "c";

	/**
	 * Loads an external URL from the specified subscription, if any.
	 *
	 * @param subscription
	 * 		the subscription data.
	 * @param listener
	 * 		the client callback to receive the URL.
	 */
	public static void loadExternalUrl(final ItaasSubscription subscription, final MessageView listener) {
		GvpConfiguration gvpConfiguration = GvpConfigManager.INSTANCE.getClient();
		if (gvpConfiguration == null || subscription == null) {
			if (listener != null) {
				listener.onDismiss();
			}
			return;
		}
		List<String> list = new ArrayList<String>();
		list.add(subscription.pid);
		LinkUrlListRequest request = new LinkUrlListRequest(gvpConfiguration, list);
		GVPClient.executeRequest(request, new GvpRequestListener() {

			@Override
			public void onGvpRequestSuccess(Object arg0) {
				List<GVPPidPaginatedList<ItaasLinkUrl>> linkUrlList = (List<GVPPidPaginatedList<ItaasLinkUrl>>) arg0;
				if (linkUrlList != null && !linkUrlList.isEmpty()) {
					for (GVPPidPaginatedList<ItaasLinkUrl> links : linkUrlList) {
						// Only the first entry of a matching page is checked; a page whose first
						// URL is null is passed over and the loop moves on to the next page.
						if (links.pid.equals(subscription.pid) && links.list.size() > 0) {
							if (links.list.get(0).url != null) {
								subscription.externalUrl = links.list.get(0).url;
								break;
							}
						}
					}
					// This runs even when no page matched, so the listener then gets whatever
					// externalUrl the subscription already held.
					if (listener != null) {
						listener.onMessage(subscription.externalUrl);
					}
				} else {
					if (listener != null) {
						listener.onDismiss();
					}
				}
			}

			@Override
			public void onGvpRequestFailure(GvpException arg0) {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		}, 3 * 60 * 60 * 1000);
	}
}

/*
 * Callback that receives loaded links grouped under a long key, or a notice that they were
 * cleared.
 */
package com.melvero.mca.go.home.managers.links.listener;

import android.util.LongSparseArray;

import com.melvero.mca.gvpclient.model.itaas.ItaasLink;

import java.util.List;

public interface LinksCallback {

	void onLinksLoaded(LongSparseArray<List<ItaasLink>> linksMap);

	void onLinksCleared();
}

package com.melvero.mca.go.common.widgets.layouts.detail;

import com.melvero.mca.gvpclient.model.interfaces.L7DItem;

import com.melvero.mca.go.settings.ContentType;

/**
 * Shared by screens across the app so each opens L7D item details the same way.
 */
public interface L7DItemDetailListener {
	
	/**
	 * Load the proper detail screen for a L7D available VoD item that should be reachable from different screens across the app.
	 */
	public void loadDetail(L7DItem item, int position, ContentType contentType);
}

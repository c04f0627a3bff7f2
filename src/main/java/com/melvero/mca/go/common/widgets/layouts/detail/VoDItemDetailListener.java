package com.melvero.mca.go.common.widgets.layouts.detail;

import com.melvero.mca.gvpclient.model.interfaces.VoDItem;

import com.melvero.mca.go.settings.ContentType;

/**
 * Receives the chosen item, its list position and the content type it belongs to.
 */
public interface VoDItemDetailListener {
	
	/**
	 * Load the proper detail screen for a VoD available item that should be reachable from different screens across the app.
	 */
	public void loadDetail(VoDItem vod, int position, ContentType contentType);
	
}

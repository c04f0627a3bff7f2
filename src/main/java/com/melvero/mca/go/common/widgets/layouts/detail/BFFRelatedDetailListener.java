/*
 * Callback that receives a BFFRelated item, its list position and a ContentType to load its
 * detail.
 */
package com.melvero.mca.go.common.widgets.layouts.detail;

import com.melvero.mca.gvpclient.model.bff.BFFRelated;

import com.melvero.mca.go.settings.ContentType;

public interface BFFRelatedDetailListener {
	public void loadDetail(BFFRelated content, int position, ContentType contentType);
}

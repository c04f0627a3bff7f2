package com.melvero.mca.go.common.widgets.layouts.detail;

import com.melvero.mca.gvpclient.model.LiveSchedule;

import com.melvero.mca.go.settings.ContentType;

/**
 * Unlike the VoD and L7D listeners, this one uses showDetail rather than loadDetail.
 */
public interface LiveScheduleDetailListener {
	
	/**
	 * Show the proper detail screen for a Live schedule item that should be reachable from different screens across the app.
	 */
	public void showDetail(LiveSchedule epg, int position, ContentType p_contentType);

}

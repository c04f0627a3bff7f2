package com.melvero.mca.go.h.listeners;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;

/**
 * Listener to pass episode related events.
 */
public interface EpisodeCallback {

	/**
	 * Action performed when the watching an episode.
	 */
	void onPlayEpisode( ItaasEpisode episode );

	/**
	 * Action performed when renting an episode.
	 */
	void onRentEpisode( ItaasEpisode episode );
	
	/**
	 * Play, rent and buy actions for an episode given as a ContentItem instead of an ItaasEpisode.
	 */
	void onPlay(ContentItem episode);
	void onRent(ContentItem episode);
	void onBuy(ContentItem episode);
}

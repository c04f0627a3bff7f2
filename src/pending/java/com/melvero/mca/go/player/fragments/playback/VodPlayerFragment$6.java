package com.melvero.mca.go.player.fragments.playback;

import com.melvero.mca.go.common.detail.EpisodeListView;
import com.melvero.mca.gvpclient.model.CurrentEpisode;
import com.melvero.mca.gvpclient.model.itaas.ItaasSeason;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Season and episodes listener. Stores the episode list and the season received.
 */
final class VodPlayerFragment$6 implements EpisodeListView {
	/**
	 * Fragment that receives the episode list and season.
	 */
	final VodPlayerFragment fragment;

	VodPlayerFragment$6(VodPlayerFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Progress, error, catalog item and season callbacks change no fragment state. Only
	 * showEpisodes stores anything.
	 */
	@Override
	public final void hideProgress() {
		String tag = VodPlayerFragment.TAG;
	}

	@Override
	public final void showError() {
		String tag = VodPlayerFragment.TAG;
	}

	@Override
	public final void showCatalogItem(ItaasVodCatalogItem item) {
		String tag = VodPlayerFragment.TAG;
		String message =
				"[getEpisodeInfo.updateNoDataAvailable] simpleItem: " + item.id + " :: " + item.getTitle();
	}

	@Override
	public final void showSeasons(ArrayList<ItaasSeason> seasons, ItaasSeason currentSeason) {
		String tag = VodPlayerFragment.TAG;
		String message = "[getEpisodeInfo.setSeasons] seasons: " + seasons.size();
	}

	/**
	 * The episode list and season are replaced together, so the fragment never pairs episodes with
	 * a stale season.
	 */
	@Override
	public final void showEpisodes(
			List<com.melvero.mca.go.data.download2.EpisodeItem> episodes,
			CurrentEpisode currentEpisode,
			ItaasSeason season) {
		String tag = VodPlayerFragment.TAG;
		String message =
				"[getEpisodeInfo.setEpisodes] episodeList: " + episodes.size();

		this.fragment.episodes = episodes;
		this.fragment.season = season;
	}
}

package com.melvero.mca.go.player.fragments.playback;

import com.melvero.mca.drm.model.MediaSource;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.settings.PlayerEvent;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.player.playback.PlaybackTrackUtils;
import com.melvero.mca.go.player.playback.VideoSourceFactory;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.MediaUrl;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import cl.movistarplay.R;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Media URLs fetcher.
 */
final class VodPlayerFragment$10 extends GvpRequestListener {
	/**
	 * Fragment whose playable item receives the URLs and whose player is prepared from them.
	 */
	final VodPlayerFragment fragment;
	/**
	 * Prefix for error log entries, so failures can be traced to the request that made them.
	 */
	private final String requestName;
	/**
	 * Ids in the same order as the requested URLs. The URL at index i belongs to id i.
	 */
	private final List mediaIds;
	private final boolean useResumeData;
	private final GvpSession session;

	VodPlayerFragment$10(
			VodPlayerFragment fragment,
			String s,
			List mediaIds,
			boolean useResumeData,
			GvpSession session) {
		this.fragment = fragment;
		requestName = s;
		this.mediaIds = mediaIds;
		this.useResumeData = useResumeData;
		this.session = session;
	}

	/**
	 * Success path. The URL list is checked first, because list.get(0) below needs at least one
	 * entry.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final void onGvpRequestSuccess(Object object) {
		List<MediaUrl> list = (List<MediaUrl>) object;
		if (PlaybackTrackUtils.hasNoUrls(list)) {
			// Empty or invalid URL lists take the normal failure path, so the error is logged and
			// GET_MEDIA_URL_END is still recorded.
			this.onGvpRequestFailure(new GvpException("Invalid urls"));
			return;
		}

		String tag = VodPlayerFragment.TAG;
		String message = "[getMediasUrls.onGvpRequestSuccess] mediaUrls=" + list;
		tag = VodPlayerFragment.TAG;
		message = "[getMediasUrls.onGvpRequestSuccess] mediaIds=" + this.mediaIds;

		fragment.logEvent(PlayerEvent.GET_MEDIA_URL_END);

		// The loop stops at the shorter list. For example, 3 URLs and 2 ids set only 2 URLs, and
		// the extra entries are dropped.
		for (int i = 0; i < list.size() && i < this.mediaIds.size(); i++) {
			this.fragment.playableItem.setMediaUrl(list.get(i), ((Long) this.mediaIds.get(i)).longValue());
		}

		// This must run after every URL is set, so the license servers come from the complete set.
		PlaybackTrackUtils.setLicenseServerUrls(fragment.playableItem.mediaUrls);

		// Resume playback takes over here and skips building sources.
		if (useResumeData) {
			fragment.playFromResumeData(list.get(0).resumeData);
			return;
		}

		final LinkedHashMap<String, MediaSource> sourceMap =
				VideoSourceFactory.createVideoSourceMap(
						fragment.playableItem.getMedias(fragment.mediaType),
						this.session.accessToken.token,
						fragment.isTransparentCatchup(),
						fragment.user.playbackId);
		// No playable source was built. The user is asked to retry, and the player is never
		// prepared.
		if (sourceMap.isEmpty()) {
			fragment.showErrorToast(R.string.player_error_retry_question);
			fragment.sendPlayerEvent(AnalyticsGlobalEvent.PLAYER_ERROR, null, null);
			return;
		}

		fragment.player.prepare(sourceMap, null, null);
	}

	/**
	 * GET_MEDIA_URL_END is logged here as well, so the end event is recorded on every outcome.
	 */
	@Override
	public final void onGvpRequestFailure(GvpException exception) {
		int errorCode = exception.getErrorCode();
		String tag = VodPlayerFragment.TAG;
		String message = exception.getMessage();
		fragment.logPlayerError(PlayerEventType.PLAYER_ERROR_GVP,
				errorCode,
				this.requestName + ": " + message);
		fragment.onError(exception.getMessage());
		fragment.logEvent(PlayerEvent.GET_MEDIA_URL_END);
	}
}

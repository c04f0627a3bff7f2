/*
 * Starts a panic-mode screen that finds one configured live channel and lets the user play it from
 * an editorial cover, or sends the user to the home activity when no channel is configured.
 * onCreateView reads the channel id from the app config and starts an asynchronous schedule
 * lookup. Each static helper takes the fragment, starts one request or store, and hands the
 * fragment and the data gathered so far to a listener object, so the next step runs from that
 * listener's result. The helpers share the fragment's rootView, playButton and gvpRequester, so
 * they must run only after onCreateView has set those fields.
 */
package com.melvero.mca.go.panicmode.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.events.AnalyticsEvent;
import com.melvero.mca.go.common.dialogs.DialogUtils;
import com.melvero.mca.go.common.fragments.BaseFragment;
import com.melvero.mca.go.common.managers.AppHelper;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.layouts.EditorialCoverLayout;
import com.melvero.mca.go.core.app.DialogHelper;
import com.melvero.mca.go.core.app.PlayerNavigator;
import com.melvero.mca.go.home.activities.HomeActivity;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.GvpApi;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.data.UserRightsLoader;
import com.melvero.mca.gvpclient.data.repository.LiveChannelRepository;
import com.melvero.mca.gvpclient.data.repository.StorePersonalChannelsTask;
import com.melvero.mca.gvpclient.database.ChannelDatabase;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.PersonalLiveChannels;
import com.melvero.mca.gvpclient.model.config.KeyValues;
import com.melvero.mca.gvpclient.model.itaas.ItaasLiveChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.requests.itaas.live.LiveChannelMediasRequest;
import com.melvero.mca.gvpclient.requests.itaas.live.LiveChannelsRequest;
import com.melvero.mca.gvpclient.requests.itaas.live.LiveSchedulesRequest;
import com.melvero.mca.gvpclient.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PanicModeFragment extends BaseFragment {

	static final String TAG = "PanicModeFragment";

	View						rootView;
	/**
	 * Built over the database with the flag true, and shared by storePersonalLiveChannels and
	 * storeLiveChannel through the fragment.
	 */
	LiveChannelRepository		gvpRequester;
	ChannelDatabase				database;
	/**
	 * Gets its label in play and its click listener only when showEditorialCover runs, so it does
	 * nothing until a schedule has arrived.
	 */
	Button						playButton;

	@Override
	public void onResume() {

		super.onResume();

		// Runs on every resume, not only the first, so dialogs are enabled again whenever the
		// fragment comes back to the foreground.
		DialogHelper.setEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Both objects are rebuilt each time the view is created, before any request starts, so
		// later store calls always find a repository.
		database = new ChannelDatabase(getActivity());
		gvpRequester = new LiveChannelRepository<>(database, true);

		rootView = inflater.inflate(R.layout.fragment_panic_mode, container, false);

		playButton = (Button) rootView.findViewById(R.id.play_button_cover_editorial);

		((TextView) rootView.findViewById(R.id.link_panic_mode)).setOnClickListener(new PanicModeLinkClickListener(this));

		// Obtiene la parrilla de programación para el canal correspondiente
		AppHelper appHelper = AppHelper.getInstance();
		// On a tablet whose tabAndroid defaults are missing, the phone (sphAndroid) defaults are
		// used instead, so a tablet can still get a channel id.
		boolean isTablet = ScreenUtils.isTablet(getActivity());
		String liveChannelId;
		// With no session or no key values, the id stays null and the user goes straight to the
		// home activity.
		if (appHelper.session != null) {
			KeyValues values = AppConfig.getKeyValues();
			if (values != null) {
				if (isTablet && values.tabAndroid != null && values.tabAndroid.defaultSettings != null) {
					liveChannelId = values.tabAndroid.defaultSettings.panicButtonPid;
				} else if (values.sphAndroid != null && values.sphAndroid.defaultSettings != null) {
					liveChannelId = values.sphAndroid.defaultSettings.panicButtonPid;
				} else {
					liveChannelId = null;
				}
			} else {
				liveChannelId = null;
			}
		} else {
			liveChannelId = null;
		}
		// An empty id is treated the same as a null one.
		if (liveChannelId != null && !liveChannelId.isEmpty()) {
			List<String> channelList = new ArrayList<String>();
			channelList.add(liveChannelId);
			
			new StringBuilder().append("[getLiveScheduleInfo]: ").append(channelList);
			
			LiveScheduleInfoCallback epgApiListener = new LiveScheduleInfoCallback(this, channelList);
			// The lookup is asynchronous, so the view is returned at once, and the cover container
			// becomes visible only later, in showEditorialCover.
			GvpApi.getLiveScheduleInfo(getActivity(), epgApiListener);
		} else {
			openHomeActivity();
		}
		
		
		return rootView;
	}

	/**
	 * Opens the home activity.
	 */
	final void openHomeActivity() {

		Intent intent = new Intent(getActivity(), HomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("login", true);
		bundle.putBoolean("fromPanicMode", true);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK with CLEAR_TASK makes home the root of a fresh task, so Back cannot return to
		// this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A failed start is caught and not rethrown, which leaves the user on this fragment.
		try {
			startActivity(intent);
		} catch (Exception exception) {
			new StringBuilder().append("[startActivity] exception[").append(exception.getMessage()).append("]");
		}
	}

	static void requestLiveSchedules(PanicModeFragment fragment, GvpSession session, List list) {

		// The channel-id list is passed as is, and the fragment is kept so the listener can
		// continue the flow.
		GvpApi.execute(new LiveSchedulesRequest(session.apiConfig, list), new LiveSchedulesRequestListener(fragment), 300000L);
	}

	/**
	 * Shows the editorial cover of the first schedule, sized to the screen width.
	 */
	static void showEditorialCover(PanicModeFragment fragment, List list) {

		// Needs a non-empty list whose first element is an ItaasSchedule; otherwise a cast or
		// index exception is thrown.
		ItaasSchedule schedule = (ItaasSchedule) list.get(0);
		int width;
		if (fragment.isTablet) {
			width = (int) (ScreenUtils.getScreenWidth(fragment.getActivity()) * 0.5);
		} else {
			// Phones use 84% of the screen width, e.g. 1080 * 0.84 = 907.2, which becomes 907 px.
			width = (int) (ScreenUtils.getScreenWidth(fragment.getActivity()) * 0.84);
		}
		EditorialCoverLayout layout = (EditorialCoverLayout) fragment.rootView.findViewById(R.id.widget_cover_editorial);
		// Keeps a 1.78:1 ratio, e.g. 907 / 1.78 = 509.5, which becomes 509 px, and a 1600 px
		// tablet gives 800 x 449.
		int height = (int) (width / 1.78);
		ViewGroup.LayoutParams imageParams = layout.coverImage.getLayoutParams();
		imageParams.width = width;
		imageParams.height = height;
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
		// A layout with no params yet gets new ones; otherwise the existing params are changed in
		// place.
		if (layoutParams == null) {
			layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else {
			layoutParams.width = width;
			layoutParams.height = height;
		}
		// Prefers the editorial image and falls back to the video frame, requesting it at exactly
		// the cover size.
		String imageUrl = ImageUrlUtils.getResizedImageUrl(schedule.getEditorialImageUrl() != null
				? schedule.getEditorialImageUrl() : schedule.getVideoFrameImageUrl(), width, height);
		layout.coverImage.loadImage(imageUrl, width, height);
		// The play listener receives both the first schedule and the whole list.
		fragment.playButton.setOnClickListener(new PlayButtonClickListener(fragment, schedule, list));
		fragment.rootView.findViewById(R.id.layout_cover_editorial).setVisibility(View.VISIBLE);
	}

	static void play(PanicModeFragment fragment, LiveSchedule schedule, LiveChannel channel) {

		// If either argument is null, nothing happens, not even the button label change.
		if (schedule != null && channel != null) {
			new StringBuilder().append("[play]: channel mode[").append(channel.mode).append("] liveChannel[").append(channel)
					.append("] liveSchedule[").append(schedule).append("]");
			// The label is set before the mode check, so it changes even when a dialog is shown
			// instead of playback.
			fragment.playButton.setText(R.string.panic_mode_play_button);
			// NONE returns silently; NON_SUBSCRIBED and PVR each show an error dialog; every other
			// mode starts playback by channelId only.
			switch (channel.mode) {
				case NONE:
					return;
				case NON_SUBSCRIBED:
					DialogUtils.showDialog(fragment.getActivity(), R.string.detail_error_dialog_title,
							R.string.panic_mode_non_suscribe_message);
					return;
				case PVR:
					DialogUtils.showDialog(fragment.getActivity(), R.string.detail_error_dialog_title,
							R.string.panic_mode_pvr_message);
					return;
				default:
					PlayerNavigator.playLiveChannel(schedule.channelId, null, null, AnalyticsEvent.UNKNOWN);
					return;
			}
		}
	}

	static void getLiveChannelInfo(PanicModeFragment fragment, ItaasSchedule schedule) {

		new StringBuilder().append("[getLiveChannelInfo]: ").append(schedule.channelId);
		LiveChannelInfoCallback channelInfoListener = new LiveChannelInfoCallback(fragment, schedule);
		// Makes the same call as onCreateView, but its callback carries the chosen schedule rather
		// than a channel-id list.
		GvpApi.getLiveScheduleInfo(fragment.getActivity(), channelInfoListener);
	}

	static void requestLiveChannel(PanicModeFragment fragment, GvpSession session, ItaasSchedule schedule) {

		List list = new ArrayList<>();
		// The id is prefixed, so a channelId of 42 is sent as "LCH42".
		list.add("LCH" + schedule.channelId);
		GvpApi.execute(new LiveChannelsRequest(session.apiConfig, list), new LiveChannelsRequestListener(fragment, session, schedule), 300000L);
	}

	static void getUserRights(PanicModeFragment fragment, GvpSession session, ItaasLiveChannel channel, ItaasSchedule schedule) {

		UserRightsLoader.getUserRights(session, new UserRightsListener(fragment, channel, session, schedule));
	}

	static void getLiveChannelMedias(PanicModeFragment fragment, GvpSession session, ItaasLiveChannel channel, ItaasSchedule schedule) {

		// Reads channel.relations directly, so the channel must have relations set.
		List<String> mediaPids = channel.relations.mediaPids;
		new StringBuilder().append("[getLiveChannelMedias]: liveMediasPids[").append(mediaPids).append("]");
		GvpApi.execute(new LiveChannelMediasRequest(session.apiConfig, mediaPids),
				new LiveChannelMediasRequestListener(fragment, channel, schedule), 300000L);
	}

	static void storePersonalLiveChannels(PanicModeFragment fragment, ItaasLiveChannel channel, ItaasSchedule schedule) {

		PersonalLiveChannels channels = new PersonalLiveChannels();
		// The stored personal data holds this one channel as the only user channel and an empty
		// favorites list; Arrays.asList makes userChannels fixed-size.
		channels.userChannels = Arrays.asList(new Long[]{channel.id});
		channels.favoriteChannels = new ArrayList<>();
		new StringBuilder().append("[getUserRights.onGvpRequestSuccess] personalLiveChannels[").append(channels)
				.append("] userChannels[").append(channels.userChannels).append("]");
		LiveChannelRepository requester = fragment.gvpRequester;
		PersonalChannelsStoreListener storeListener = new PersonalChannelsStoreListener(fragment, channel, schedule);
		// The task runs on the fragment's shared repository, and the result goes to a listener
		// that still has the channel and schedule.
		requester.executeTask(new StorePersonalChannelsTask(requester, channels), storeListener);
	}

	static void storeLiveChannel(PanicModeFragment fragment, ItaasLiveChannel channel, ItaasSchedule schedule) {

		new StringBuilder().append("[storeLiveChannel]: itaasLiveChannel[").append(channel).append("]");
		List list = new ArrayList<>();
		list.add(channel);
		// Wraps the single channel in a one-element list, because store takes a list.
		fragment.gvpRequester.store(list, -1L, new LiveChannelStoreListener(fragment, channel, schedule));
	}

}

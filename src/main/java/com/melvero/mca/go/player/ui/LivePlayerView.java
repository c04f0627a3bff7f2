/*
 * Live-TV player view that keeps its channel state in the channel list of the inherited
 * playerUiView and reads and changes it only through that list. setPlaybackSource takes a playback
 * session and passes its channel, programme and position to the channel list, the miniguide and
 * the bottom controls. SwipeDetector turns a vertical swipe into a channel selection that changes
 * only the UI, then schedules the real channel change one second later. handler and swipeRunnable
 * hold that scheduled change, so each new swipe cancels the one still waiting.
 */
package com.melvero.mca.go.player.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.player.events.PlayerEvents;
import com.melvero.mca.go.player.overlay.state.BufferingState;
import com.melvero.mca.go.player.live.session.LivePlayerSession;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LivePlayerView extends PlayerView {
    private static final String TAG = "LivePlayerView";

    /**
     * Set together on each accepted swipe and null before the first one; they hold only the latest
     * scheduled channel change so cancelPendingSwipe can drop it.
     */
    private Handler handler;
    private Runnable swipeRunnable;

    public LivePlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public LivePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayerView(Context context) {
        super(context);
    }

    /**
     * Reports whether the channel list is currently opened; it creates no views.
     */
    public final boolean initViews() {
        return playerUiView.channelList.getOpened();
    }

	public final LiveChannel getCurrentChannel() {
		return playerUiView.channelList.getCurrentChannel();
	}

    public final void selectChannel(long channelId) {
        playerUiView.channelList.selectChannel(channelId);
    }

	public final void setChannelList(List<LiveChannel> channels) {
		playerUiView.channelList.updateChannels(channels);
	}

	public final void setPlaybackSource(LivePlayerSession session) {
		PlayerUIView uiView = playerUiView;
		String logMessage = new StringBuilder().append("[updateLivePlayerView]: PROGRAM [")
				.append(session.schedule != null ? session.schedule.name : "NOT_FOUND")
				.append("] ").append(session.schedule).toString();
		// The channel must be selected first so that getCurrentChannel on the next line returns
		// the session's channel and not the previous one.
		uiView.channelList.selectChannel(session.getChannelId());
		LiveChannel channel = uiView.channelList.getCurrentChannel();
		LiveSchedule program = session.schedule;
		MiniguideView miniguide = uiView.miniguideView;
		miniguide.titleText.setTitleText(program);
		miniguide.channelImage.setChannelImage(channel, ImageView.ScaleType.FIT_CENTER);
		if (channel != null) {
			miniguide.descriptionText.setText(String.format(miniguide.getContext().getResources().getString(R.string.epg_go_to), channel.name));
			// parseChannelId gives -1 for a null or empty id, e.g. providerChannel "" with
			// lxdChannel parsing to 42 and 42 in the catalog makes the link visible, and a click
			// then opens 42.
			long providerChannelId = MiniguideView.parseChannelId(channel.providerChannel);
			long lxdChannelId = MiniguideView.parseChannelId(channel.lxdChannel);
			ChannelCatalog catalog = ChannelCatalog.getInstance(miniguide.getContext());
			// The "go to" link is only offered when one of the channel ids is known
			if ((providerChannelId != -1L || lxdChannelId != -1L) && (catalog.hasChannel(providerChannelId) || catalog.hasChannel(lxdChannelId))) {
				miniguide.descriptionText.setVisibility(View.VISIBLE);
				miniguide.containerLayout.setOnClickListener(new MiniguideClickListener(miniguide, providerChannelId, lxdChannelId));
			} else {
				miniguide.descriptionText.setVisibility(View.INVISIBLE);
				miniguide.containerLayout.setOnClickListener(null);
			}
		} else {
			miniguide.descriptionText.setVisibility(View.INVISIBLE);
			miniguide.containerLayout.setOnClickListener(null);
		}
		// Runs in every branch, so the progress bar follows the session even when the miniguide
		// link is hidden.
		uiView.bottomControls.updateProgress(program, session.getPositionSeconds());
	}

    /**
     * Only closes the channel list; onTouch calls it at the start of each touch event.
     */
    public final void stopPlayback() {
        playerUiView.channelList.setOpened(false);
    }

    public final LiveChannel getNextChannel() {
        return playerUiView.channelList.getNextChannel();
    }

    public final LiveChannel getPreviousChannel() {
        return playerUiView.channelList.getPreviousChannel();
    }

    public final void cancelPendingSwipe() {
        // Both are null until the first accepted swipe, so there is nothing to cancel before then.
        if (handler != null && swipeRunnable != null) {
            handler.removeCallbacks(swipeRunnable);
        }
    }

    /**
     * Custom swipe detector. Recognizes swipes from top to bottom and vice versa
     */
    public final class SwipeDetector implements OnTouchListener {

        private float touchDownY;
        private float touchUpY;

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Stops the parent from taking over the rest of the gesture, so the UP event that ends
            // the swipe still reaches this listener.
            if (v.getParent() != null)
                v.getParent().requestDisallowInterceptTouchEvent(true);
            stopPlayback();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true for DOWN is what makes the matching UP event arrive here.
                    EventBus.getDefault().post(new BufferingState());
                    touchDownY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    touchUpY = event.getY();

                    float difference = touchDownY - touchUpY;
                    // A vertical move of more than 75 pixels is a swipe. Down at 400 and up at 600
                    // gives -200, so the next channel is chosen; down at 600 and up at 400 gives
                    // 200, so the previous one is chosen. A move of 75 or less reports the player
                    // ready and returns false.
                    if (Math.abs(difference) > 75) {
                        PlayerEvents.onPlayerOpened();
                        // Cancel any swipe pending to play channel
                        cancelPendingSwipe();
                        LiveChannel channel = null;
                        // Captured before selectChannel changes the list, so playChannel can
                        // compare against the channel that was selected when this swipe began.
                        final LiveChannel oldChannel = getCurrentChannel();
                        if (difference < 0) {
                            channel = getNextChannel();
                        }
                        if (difference > 0) {
                            channel = getPreviousChannel();
                        }
                        // Update UI only
                        if (channel != null) {
                            selectChannel(channel.id);
                            final LiveChannel swipeChannel = channel;
                            // A Handler created with no arguments posts to the looper of the
                            // thread handling the touch, so playChannel runs on the same thread
                            // one second later.
                            handler = new Handler();
                            swipeRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    playChannel(swipeChannel, oldChannel);
                                }
                            };
                            // The one-second delay and the cancel above mean that quick repeated
                            // swipes only change to the last channel selected.
                            handler.postDelayed(swipeRunnable, 1000);
                        }
                        return true;
                    } else {
                        PlayerEvents.onPlayerReady();
                        return false;
                    }
            }
            return false;
        }

        private void playChannel(LiveChannel channel, LiveChannel oldChannel) {
            // A channel change is reported and tracked only when the target differs from the
            // channel selected when the swipe started; otherwise the loading indicator started by
            // the DOWN event is hidden.
            if (channel != null && channel.id != oldChannel.id) {
                PlayerEvents.onChannelChanged(channel);
                // Logged as a zapping event with the channel's current programme; -1 and
                // ContentType.UNKNOWN are passed as given.
                AnalyticsTracker.trackLiveEvent(getContext(), channel, channel.getNowProgram(), PlayerEventType.BROWSE_LIVE_ZAPPING, -1, ContentType.UNKNOWN);
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Sets the visibility of Go to Live
     *
     * @param goToLive (boolean)
     */
    public void setGoToLiveEnabled(boolean goToLive) {
        playerUiView.setGoToLiveEnabled(goToLive);
    }

	public void setChromeCastView(LiveSchedule program) {
		// Hands the schedule to playerUiView, which loads its image at screen width for the cast
		// screen.
		playerUiView.setChromeCastView(program);
	}

    public void setViewCCEmpty() {
		playerUiView.setViewCCEmpty();
	}
}

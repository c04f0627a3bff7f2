/*
 * Base behaviour for player screens. initPlayer binds the PlayerView, forces landscape fullscreen,
 * keeps the screen on, creates the Handler that times control hiding and wraps the send-to-TV
 * button. Between onResume and onPause, a headset receiver and, on tablets, a system settings
 * observer each re-run setPlaying(shouldPlay()). Control visibility cycles through
 * hideControlsAndSchedule, scheduleControlsHide, onHideTimeout and updateControlsVisibility, which
 * share hideScheduled and controlsLocked. onDestroy undoes the window changes and, unless
 * isRecreating is set, the orientation and action bar. Several methods dereference playerView
 * without a check, so initPlayer must have bound it first.
 */
package com.melvero.mca.go.player.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import cl.movistarplay.R;

import com.melvero.mca.go.common.activities.BaseActivity;
import com.melvero.mca.go.common.dialog.BaseFragment;
import com.melvero.mca.go.common.widgets.popup.action.PopoverAction;
import com.melvero.mca.go.player.overlay.state.ProgressBarState;
import com.melvero.mca.go.player.ui.PlayerView;
import com.melvero.mca.go.player.ui.model.PlayerMode;
import com.melvero.mca.go.send2tv.view.pairer.Send2TVButtonWrapper;
import com.melvero.mca.go.send2tv.view.pairer.Send2TVPairerViewModel;
import com.melvero.mca.gvpclient.model.interfaces.Video;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePlayerFragment extends BaseFragment {
    static final String TAG = "a";

    /**
     * True from hideControlsAndSchedule until onHideTimeout. While it is true,
     * updateControlsVisibility re-arms the timer whenever shouldShowControls is false.
     */
    protected boolean hideScheduled = false;
    /**
     * While true, shouldShowControls returns false.
     */
    protected boolean controlsLocked;
    /**
     * Public and never set in this class. When true, onDestroy leaves orientation and action bar
     * as they are but still clears the window flags.
     */
    public boolean isRecreating;
    public PlayerView playerView;
    protected Send2TVButtonWrapper send2TVButton;
    private View controlsContainer;
    public View decorView;
    private BroadcastReceiver headsetReceiver;
    /**
     * Null until initPlayer runs, so scheduling and cancelling before then do nothing.
     */
    private Handler handler;
    private ContentObserver settingsObserver;

    /**
     * Called from the headset receiver just before setPlaying(shouldPlay()), so a subclass can
     * update the state that shouldPlay reads.
     */
    protected abstract void onHeadsetStateChanged(boolean plugged);
    public abstract void onPlayerStarted();
    protected abstract boolean shouldPlay();


    protected final void initPlayer(PlayerView playerView, ViewGroup controlsContainer) {
        // Returns with nothing bound when the host is gone or finishing, leaving playerView and
        // handler null.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        this.playerView = playerView;
        this.controlsContainer = controlsContainer;

        decorView = getActivity().getWindow().getDecorView();
        // Cleared again in onDestroy.
        decorView.setKeepScreenOn(true);
        this.handler = new Handler();

        setupFullscreen();

        View send2tvButton = this.playerView.findViewById(R.id.s2tv_button);
        // Scoped to this fragment, so the view model lives as long as the fragment does.
        Send2TVPairerViewModel viewModel = ViewModelProviders.of(this).get(Send2TVPairerViewModel.class);
        // The host must be a BaseActivity, or this cast throws.
        this.send2TVButton = new Send2TVButtonWrapper(viewModel, (BaseActivity) getActivity(), this, send2tvButton);
    }

    /**
     * The player is closed (PlayerNavigation.close, or a heartbeat the server refuses): the host
     * goes back, which takes the player away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerClosed(ProgressBarState event) {
        // Delivered on the main thread per the annotation; the null check covers a fragment that
        // is already detached when the event arrives.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    protected void setupFullscreen() {

        Activity activity = getActivity();
        if (activity != null) {
            // Allows either landscape direction, following the sensor; onDestroy resets it.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        hideActionBar();
    }

    public final void hideActionBar() {
        // Any exception, such as a host that is not an AppCompatActivity, is swallowed and the
        // action bar is left as it was.
        try {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null && activity.getSupportActionBar() != null) {
                // Collapses the app bar before hiding the action bar.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).setAppBarExpanded(false);
                }

                activity.getSupportActionBar().hide();
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only once from initPlayer.
        hideActionBar();

        if (getActivity() != null && !getActivity().isFinishing()) {
            headsetReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    // The value handed on is the plug state from the intent's "state" extra
                    // (1 when plugged); the delivery made at registration counts as plugged, as
                    // before, so it never pauses the player.
                    boolean plugged = isInitialStickyBroadcast() || intent.getIntExtra("state", 0) == 1;
                    onHeadsetStateChanged(plugged);
                    // The subclass's updated state decides whether the bottom controls are
                    // enabled.
                    setPlaying(shouldPlay());
                }
            };

            // A new receiver is built on each resume. The sticky plug broadcast delivered at
            // registration is the case the comment above treats as plugged.
            getActivity().registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }

        // Tablets only. With descendants set to true, a change to any system setting re-evaluates
        // setPlaying.
        if (isTablet && getActivity() != null) {
            settingsObserver = new ContentObserver(new Handler()) {
                @Override
                public final void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    setPlaying(shouldPlay());
                }
            };

            // Registered on the application context's resolver, the same one onPause unregisters
            // from.
            getActivity()
                    .getApplicationContext()
                    .getContentResolver()
                    .registerContentObserver(
                            Settings.System.CONTENT_URI,
                            true,
                            settingsObserver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isTablet && settingsObserver != null && getActivity() != null) {
            getActivity()
                    .getApplicationContext()
                    .getContentResolver()
                    .unregisterContentObserver(settingsObserver);
        }

        if (getActivity() != null) {
            // Pairs with the registration in onResume.
            getActivity().unregisterReceiver(headsetReceiver);
        }

        // Cleared so the next onResume starts from a fresh receiver.
        headsetReceiver = null;

        if (handler != null) {
            // Cancels a pending hide timeout so it cannot fire while paused.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Restore activity defaults
        if (!isRecreating) {
            BaseActivity activity = (BaseActivity) getActivity();

            if (activity != null) {
                // Tablets return to sensor orientation and phones to portrait.
                if (isTablet) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // Same swallowed-exception rule as hideActionBar; the bar is shown only if it is
                // currently hidden.
                try {
                    AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                    if (appCompatActivity != null &&
                            appCompatActivity.getSupportActionBar() != null &&
                            !appCompatActivity.getSupportActionBar().isShowing()) {
                        appCompatActivity.getSupportActionBar().show();
                    }
                } catch (Exception ignored) { }
            }
        }

        if (decorView != null && getActivity() != null) {
            // Runs even when recreating: it clears the immersive flags, keep-screen-on and the
            // window fullscreen flag.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            decorView.setKeepScreenOn(false);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected final void hideSystemUi() {
        if (decorView != null) {
            // Layout flags only: the content is laid out behind the system bars, which stay visible
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Full immersive mode that also hides the status and navigation bars, unlike the layout-only
     * flags of hideSystemUi. Reached from updateControlsVisibility.
     */
    private void onPrepared() {
        if (decorView != null) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Cancels any pending timeout, applies the layout-only flags, then calls
     * playerView.showControls(); playerView must be bound.
     */
    public final void hideControls() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        hideSystemUi();

        playerView.showControls();
    }

    public final void hideControlsAndSchedule(boolean forced) {
        hideControls();
        hideScheduled = true;

        // A forced call still sets hideScheduled but starts no timer, so nothing changes until
        // something else schedules one.
        if (!forced) {
            scheduleControlsHide();
        }
    }

    public final void scheduleControlsHide() {
        if (handler != null) {
            // Removing all callbacks first means only the latest request fires, 4500 ms after the
            // last call.
            handler.removeCallbacksAndMessages(null);

            Runnable hideControlsRunnable = new Runnable() {
                @Override
                public final void run() {
                    onHideTimeout();
                }
            };

            handler.postDelayed(
                    hideControlsRunnable,
                    4500L);
        }
    }

    /**
     * hideScheduled is cleared only after updateControlsVisibility runs, so the first timeout may
     * re-arm once. If shouldShowControls is false at 4.5 s, the timer restarts and hideScheduled
     * becomes false; at 9 s nothing is rescheduled.
     */
    public final void onHideTimeout() {
        updateControlsVisibility();
        hideScheduled = false;
    }

    protected final void updateControlsVisibility() {
        // When allowed, calls playerView.hideControls() and switches to immersive mode.
        if (shouldShowControls()) {
            playerView.hideControls();
            onPrepared();
        } else if (hideScheduled) {
            scheduleControlsHide();
        }
    }

    public boolean shouldShowControls() {
        // True only when no seek is in progress (isCastingActive), no error is shown and controls
        // are unlocked.
        return !isCastingActive() && !isErrorShown() && !this.controlsLocked;
    }


    public final RelativeLayout getControlsLayout() {
        // Null before initPlayer binds a view.
        if (playerView != null) {
            return playerView.getPlaybackLayout();
        }
        return null;
    }

    public final void setPlayerMode(PlayerMode mode) {
        String message = "[setPlayerMode] " + mode.toString();
        if (playerView != null) {
            playerView.setPlayerMode(mode);
        }
    }

    public final void setControlsLocked(boolean locked) {
        controlsLocked = locked;
    }

    public final void setControlsEnabled(boolean enabled) {
        playerView.setControlsEnabled(enabled);
    }

    /**
     * Subclasses can override this; the default shows the message with no detail.
     */
    protected void onError(String message) {
        showError(message, null);
    }

    protected final void showError(String message, @Nullable String detail) {
        this.playerView.hideLoading();
        this.playerView.showErrorWithDetail(message, detail);
        // Runs hideControls last, so any pending hide timeout is cancelled while the error shows.
        this.hideControls();
    }

    public final void showPlayerOverlay() {
        if (this.playerView != null) {
            // showPlayerOverlay clears the error and hidePlayerOverlay hides it; both skip an
            // unbound view.
            this.playerView.clearError();
        }
    }

    public final void hidePlayerOverlay() {
        if (this.playerView != null) {
            this.playerView.hideError();
        }
    }

    /**
     * The host leaves the player (back): the player's dialogs go with it.
     */
    public void close() {
        // Only dismisses the current dialog through the static helper.
        com.melvero.mca.go.common.dialog2.AlertDialogHelper.dismissCurrentDialog();
    }

    public final void resetPlayer() {
        if (this.playerView != null) {
            // Calls playerView.showError() with no message.
            this.playerView.showError();
        }
    }

    public final boolean isErrorShown() {
        return this.playerView != null && this.playerView.isErrorShown();
    }

    public final boolean isErrorRetryEnabled() {
        return this.playerView != null && this.playerView.isErrorRetryEnabled();
    }

    public final void resetControls() {
        if (this.playerView != null) {
            // resetControls hides the loading indicator and clearPlayer shows it.
            this.playerView.hideLoading();
        }
    }

    public final void clearPlayer() {
        if (this.playerView != null) {
            this.playerView.showLoading();
        }
    }

    public final void setPlayingState(boolean explicitUserAction, boolean fastForward) {
        this.playerView.setUiVisible(explicitUserAction);
        // fastForward is passed as forced, so true skips the hide timer.
        this.hideControlsAndSchedule(fastForward);
    }

    public final void setPlaying(boolean playing) {
        // Only toggles the bottom controls; playback itself is not touched here.
        this.playerView.setBottomControlsEnabled(playing);
    }

    public final void setQualityText(String text) {
        this.playerView.setQualityText(text);
    }

    public final void showVideoList(int position, List<? extends Video> videoList) {
        // showVideoList passes the list and position to the view's setVideoList, while
        // setVideoList below fills the quality menu instead.
        this.playerView.setVideoList(videoList, position);
    }

    public final void setVideoList(List<? extends Video> videoList, int position) {
        this.playerView.populateQualityMenu(videoList, position);
    }

    public final void setTrackOptions(String tracksTitle, List<PopoverAction> actionItems, String subtitlesTitle, List<PopoverAction> subtitlesOptions) {
        this.playerView.setAudioAndSubtitleTracks(tracksTitle, actionItems, subtitlesTitle, subtitlesOptions);
    }

    public final void seekToPosition(int position) {
        // Negative positions are ignored; zero is accepted.
        if (position >= 0) {
            this.playerView.setCurrentTime(position);
        }
    }

    public final boolean isCastingActive() {
        // Reports playerView.isSeeking(), which shouldShowControls relies on.
        return this.playerView != null && this.playerView.isSeeking();
    }

    public final void updatePlayer() {
        // Hides the side list; playerView must be bound.
        this.playerView.hideSideList();
    }
}

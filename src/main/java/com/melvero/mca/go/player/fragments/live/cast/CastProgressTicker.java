/*
 * Posts one SubtitleState on the default EventBus one second after startTicker() and does not
 * repeat. stopTicker() cancels that pending post, and startTicker() calls it first, so repeated
 * starts leave only one post queued.
 */
package com.melvero.mca.go.player.fragments.live.cast;

import android.os.Handler;

import com.melvero.mca.go.player.overlay.state.SubtitleState;

import org.greenrobot.eventbus.EventBus;

public class CastProgressTicker {
    private static final String logTag = CastProgressTicker.class.getSimpleName();

    private Handler handler;

    {
        // The no-argument Handler binds to the calling thread's Looper, so the object must be
        // created on a thread that has one, and the post runs on that thread.
        this.handler = new Handler();
    }

    public final void startTicker() {
        this.stopTicker();
        this.handler.postDelayed(this.tickRunnable, 1000L);
    }

    public final void stopTicker() {
        this.handler.removeCallbacks(this.tickRunnable);
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public final void run() {
            EventBus.getDefault().post(new SubtitleState());
        }
    };
}

/*
 * Keeps one process-wide heartbeat loop for the live session: startHeartbeat posts heartbeatTask
 * on a Handler, and each run signs in a trusted device twice, once to reschedule itself after the
 * configured interval and once to send a PlaybackHeartBeatLiveRequest built from playerState. The
 * running flag is shared by the task and its callbacks and gates rescheduling, so stopHeartbeat,
 * or a request failure with one of three error codes, ends the loop. Session errors are forwarded
 * to the held context.
 */
package com.melvero.mca.go.player.fragments.live.cast;

import android.content.Context;
import android.os.Handler;

import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.player.events.PlayerEvents;
import com.melvero.mca.go.player.live.session.LivePlayerSession;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.LiveStream;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.playback2.PlaybackHeartBeatLiveRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;

/**
 * Singleton that schedules and sends the playback heartbeat of the current live session.
 *
 */
public class PlaybackHeartbeat {

	final static String TAG = "b";

	private static PlaybackHeartbeat instance = null;

    protected Handler handler;
    /**
     * Weak so the singleton does not keep the context alive; every use calls get() and may receive
     * null once the context is collected.
     */
    WeakReference <Context> contextRef;
    LivePlayerSession playerState;
    /**
     * Read by heartbeatTask and by the session callback before rescheduling, so clearing it stops
     * the loop at the next check even if a sign-in is still in flight.
     */
    boolean running;

    private PlaybackHeartbeat(Context context) {

        setContext(context);
    }

    private void setContext(Context context) {

        contextRef= new WeakReference<Context>(context);
    }

	/**
	 * Creates the instance lazily with no synchronization and replaces the stored context on every
	 * call, so the latest caller's context is the one that receives forwarded session errors.
	 */
	public static PlaybackHeartbeat getInstance (Context context) {

		if (instance == null) {

			instance = new PlaybackHeartbeat(context);
		}
        instance.setContext(context);

		return (instance);
	}

	public static PlaybackHeartbeat peekInstance () {

		return (instance);
	}


	/**
	 * Stop the execution of the Heartbeat when next call should be done
	 */
	public final void stopHeartbeat() {

		// With no handler nothing was ever posted, so running is left as it is.
		if (null != handler) {

			handler.removeCallbacks(heartbeatTask);
			running = false;
		}

	}

    public final void startHeartbeat() {

        running = true;

        // Posts with no delay, so the first heartbeat goes out on the next Looper pass rather than
        // after one interval.
        getHandler().post(heartbeatTask);
    }

    protected final void scheduleHeartbeat(GvpSession gvpSession) {

        if (gvpSession != null) {

            // The interval is in seconds: 30 gives postDelayed with 30000 ms; 0 or less posts
            // nothing, and the loop ends after this run.
            int heartbeatInterval = GvpConfiguration.getInstanceSettings().playbackHeartbeatInterval;

            if (heartbeatInterval > 0) {

                running = true;

                getHandler().postDelayed(heartbeatTask, heartbeatInterval * 1000L);
            }
        }
    }

    private Handler getHandler() {

        if (null == handler) {

            // Handler() binds to the calling thread's Looper, so the first call must come from a
            // thread that has one, normally the main thread.
            handler = new Handler();
        }

        return (handler);
    }


    private final Runnable heartbeatTask = new Runnable() {

        @Override
        public void run() {

            // Removes any queued copy, so a run started while another is pending leaves at most
            // one scheduled task.
            getHandler().removeCallbacks(heartbeatTask);

            if (running) {

                GVPClient.signInTrustedDevice(contextRef.get (), new GvpSessionListener() {

                    @Override
                    public void onSessionReady(final GvpSession gvpSession) {

                        if (running) {

                            scheduleHeartbeat(gvpSession);
                        }
                    }

                    @Override
                    public void onSessionError(GvpException e) {

                        // The cast throws ClassCastException unless the context implements
                        // GvpSessionListener.
                        if (contextRef.get () != null) {

                            ((GvpSessionListener) contextRef.get ()).onSessionError(e);
                        }
                    }
                });
            }

            // This second sign-in runs whether or not running is set, so a task that is already
            // executing still sends one heartbeat after a stop.
            GVPClient.signInTrustedDevice(contextRef.get (), new GvpSessionListener() {

                @Override
                public void onSessionReady(final GvpSession gvpSession) {

                    GvpRequest request = null;
                    HeartbeatRequestListener requestListener = new HeartbeatRequestListener();

                    // The request is only built when the session has a channel
                    LiveChannel channel = playerState.channel;

                    // Without a channel no request is sent; a missing schedule or stream falls
                    // back to "0" or an empty string in the request fields.
                    if (channel != null) {

                        LiveSchedule liveSchedule = playerState.schedule;
                        LiveStream channelStream = playerState.stream;

                        request = new PlaybackHeartBeatLiveRequest(
                        		gvpSession,
		                        "0",
		                        String.valueOf (channel.id),
		                        (liveSchedule != null) ? liveSchedule.name : "",
		                        (liveSchedule != null) ? String.valueOf(liveSchedule.epgProgramId) : "0",
	                            channel.callLetter,
								(channelStream != null) ? String.valueOf(channelStream.id) : "0",
		                        (channelStream != null) ? QualityType.fromInt(channelStream.quality).name() : "",
                                String.valueOf (GvpConfiguration.getInstanceSettings ().playbackHeartbeatInterval));

                        // Disparar request
                        if (request != null) {

                        	request.addHeader("X-PlaySessionId", String.valueOf(AnalyticsTracker.getPlaySessionId()));
                            GVPClient.executeWithListener(request, requestListener);
                        }
                    }

                }

                @Override
                public void onSessionError(GvpException e) {

                    if (contextRef.get () != null) {

                        ((GvpSessionListener) contextRef.get ()).onSessionError(e);
                    }
                }
            });
        }
    };



	final class HeartbeatRequestListener extends GvpRequestListener {

		@Override
		public final void onGvpRequestSuccess(Object response) {

			// Unboxing assumes the response is a non-null Boolean; false closes the player through
			// PlayerEvents.
			boolean result = (Boolean) response;

			String.format ("HeartbeatRequestListener[onGvpRequestSuccess] response: %s", result);

			if (result == false) {

				PlayerEvents.onPlayerClosed();
			}
		}

		@Override
		public final void onGvpRequestFailure(GvpException error) {

			boolean kickedout = (error.getErrorCode() == -100001);
			boolean security2 = (error.getErrorCode() == -100002);
			boolean security3 = (error.getErrorCode() == -100003);

			// Only these three codes stop the heartbeat; any other failure leaves the next
			// scheduled run in place.
			if (kickedout || security2 || security3) {

				stopHeartbeat();
			}
		}
	}
}

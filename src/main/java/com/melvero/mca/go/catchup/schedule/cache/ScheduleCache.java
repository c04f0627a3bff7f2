/*
 * Process-wide singleton that caches schedule lists per channel id and notifies one weakly held
 * listener. downloadChannelCatalogItems first loads the user. It replays any cached non-empty list
 * for the channel, then signs in and requests fresh schedules. The request is a recommendation
 * request or a plain schedule request, chosen by configuration. Results overwrite the cache entry
 * and reach onSchedulesLoaded. A sign-in or request failure stores an empty list and calls
 * onSchedulesFailed. All callbacks check that the listener is still registered and alive.
 */
package com.melvero.mca.go.catchup.schedule.cache;

import android.content.Context;
import android.util.LongSparseArray;

import com.melvero.mca.go.catchup.schedule.cache.listener.CatchupListener;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.itaas.recomm.ItaasScheduleRequest;
import com.melvero.mca.gvpclient.request.paginated.catalog.ScheduleRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScheduleCache {
    static final String TAG = "a";

    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static ScheduleCache instance = null;
    /**
     * Only one listener is held; registering replaces the previous one. The weak reference lets
     * the cache outlive it without keeping it alive, and it is null after unregistering.
     */
    WeakReference<CatchupListener> listener;
    /**
     * Keyed by channel id. An entry can be an empty list after a failure, or null after a null
     * response.
     */
    LongSparseArray<List<ItaasSchedule>> schedules = new LongSparseArray<>();

    public static ScheduleCache getInstance() {

        if (instance == null) {
            instance = new ScheduleCache();
        }

        return instance;
    }

    private ScheduleCache() {}

    public final void registerListener(CatchupListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public final void unregisterListener() {
        this.listener = null;
    }

    /**
     * Requests the catalog items of the given channel and notifies the registered listener.
     * Items already cached for the channel are delivered before the request is made.
     */
    public final void downloadChannelCatalogItems(Context context, final ItaasChannel channel) {
        // Read once per call, before the user loads, and used later inside the session callback.
        boolean cw = GvpConfigManager.INSTANCE.isRecommendationEnabled();

        Analytics.getUserManager().loadUser(new UserCallback() {
            @Override
            public final void onGetUserFailure(final GvpException exception) {
                // Replays only a cached non-empty list, so an entry left empty by an earlier
                // failure triggers no early callback.
                List<ItaasSchedule> schedules = ScheduleCache.this.schedules.get(channel.id);
                if (schedules != null && !schedules.isEmpty() && listener != null && listener.get() != null) {
                    ChannelReferences.getLiveHighlightLayout(channel);
                    listener.get().onSchedulesLoaded(channel, schedules);
                }
                // A user failure still fetches schedules, just without user data.
                startGVPClient(null);
            }

            @Override
            public final void onGetUserSuccess(final User user) {
                List<ItaasSchedule> schedules = ScheduleCache.this.schedules.get(channel.id);
                if (schedules != null && !schedules.isEmpty() && listener != null && listener.get() != null) {
                    ChannelReferences.getLiveHighlightLayout(channel);
                    listener.get().onSchedulesLoaded(channel, schedules);
                }
                // Cached items go out first and fresh results follow, so the listener can be
                // called twice for one download.
                startGVPClient(user);
            }

            private void startGVPClient(final User user) {
                GVPClient.signInTrustedDevice(context, new GvpSessionListener() {
                    @Override
                    public void onSessionError(GvpException exception) {
                        // A failed sign-in caches an empty list, so the next download for this
                        // channel replays nothing.
                        schedules.put(channel.id, new ArrayList<>());
                        if (listener != null && listener.get() != null) {
                            listener.get().onSchedulesFailed(channel);
                        }
                    }

                    @Override
                    public void onSessionReady(GvpSession gvpSession) {
                        String orderBy = ChannelReferences.getOrderBy(channel);
                        GvpRequest request;

                        // The user's commercial offer is sent as the appearance; it is null when
                        // no user was loaded.
                        String appearance = user != null ? user.commercialOffer : null;

                        if (cw) {
                            // Without a user, the recommendation request receives -1 as the user
                            // id.
                            long userId = user != null ? user.id : -1;
                            request = new ItaasScheduleRequest(gvpSession.gvpConfiguration,
                                    RecommType.RECOMM,
                                    channel.id,
                                    ChannelReferences.getLiveHighlightLayout(channel),
                                    userId,
                                    orderBy,
                                    appearance);
                        } else {
                            request = new ScheduleRequest(gvpSession.gvpConfiguration,
                                    channel.id,
                                    orderBy,
                                    appearance);
                        }

                        GVPClient.executeRequest(request, new GvpRequestListener() {
                            @Override
                            public void onGvpRequestSuccess(Object response) {
                                // A null response stores null for the channel and passes null
                                // items to the listener.
                                GVPPaginatedList paginatedList = ((GVPPaginatedList) response);
                                List<ItaasSchedule> items = null;
                                if (paginatedList != null) {
                                    items = paginatedList.list;
                                }
                                schedules.put(channel.id, items);
                                if (listener != null && listener.get() != null) {
                                    ChannelReferences.getLiveHighlightLayout(channel);
                                    listener.get().onSchedulesLoaded(channel, items);
                                }
                            }

                            @Override
                            public void onGvpRequestFailure(GvpException exception) {
                                schedules.put(channel.id, new ArrayList<>());
                                if (listener != null && listener.get() != null) {
                                    listener.get().onSchedulesFailed(channel);
                                }
                            }
                        }, 3600000L);
                    }
                });
            }
        });
    }

    public final void clearCache() {
        // Swaps in a new array instead of emptying the old one; requests still in flight write
        // into the new array, since the callbacks read the field when they run.
        schedules = new LongSparseArray<>();
    }
}

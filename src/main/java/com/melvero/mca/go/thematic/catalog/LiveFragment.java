/*
 * Shows a paged grid of live schedule items inside the thematic host activity, using
 * LiveCoverAdapter and the catalog machinery of BaseCatalogFragment. Requests come from
 * buildRequest, buildFilteredRequest or buildPagedRequest: a recommendation-backed
 * ItaasScheduleRequest when recommendations are enabled, otherwise a plain ScheduleRequest. Each
 * returned page passes through showLoadedPage, which filters schedules against the server clock
 * before they reach the grid. Between onResume and onPause the fragment listens to PVR recording
 * changes and to system minute ticks so it can redraw covers. Tapping a cover records an analytics
 * event and opens the live schedule detail.
 */
package com.melvero.mca.go.thematic.catalog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cl.movistarplay.R;

import com.melvero.mca.go.actions.ContentActions;
import com.melvero.mca.go.analytics.Breadcrumb;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.common.adapter.cover.LiveCoverAdapter;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.layouts.detail.LiveScheduleDetailListener;
import com.melvero.mca.go.thematic.host.ThematicHost;
import com.melvero.mca.go.thematic.host.ThematicHostActivity;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.database.EpgDatabase;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.request.paginated.catalog.ScheduleRequest;
import com.melvero.mca.gvpclient.request.itaas2.PxFilter;
import com.melvero.mca.gvpclient.request.itaas2.RecommType;
import com.melvero.mca.gvpclient.request.itaas.recomm.ItaasScheduleRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment LiveFragment
 *  ContainerActivity: ThematicHostActivity
 *
 *    ItemType: ItaasSchedule
 *    Adapter: LiveCoverAdapter
 */
public class LiveFragment extends BaseCatalogFragment<ItaasSchedule> implements LiveScheduleDetailListener , PvrRecordingManager.RecordingCallback {
    private static final String TAG = "d";
    /**
     * Id returned by PvrRecordingManager.registerCallback in onResume; onPause needs it to
     * unregister this fragment, and each resume overwrites it.
     */
    private int listenerId;

    /**
     * Set only between onResume and onPause; the null checks keep the receiver from being
     * registered twice or unregistered when it was never registered.
     */
    private BroadcastReceiver timeTickReceiver;

    ///////////////////// Start Lifecycle //////////////////////////////////////////////////////////////

    /**
     * Método estático que crea una nueva instancia del fragmento.
     */
    public static LiveFragment newInstance(boolean userOffer) {
        LiveFragment f = new LiveFragment();
        // Pass the user offer flag as an argument.
        Bundle args = new Bundle();
        // Storing the flag in the arguments Bundle lets Android restore it when it recreates the
        // fragment, unlike a constructor parameter.
        args.putBoolean("user_offer", userOffer);
        f.setArguments(args);
        return f;
    }

    /**
     * Asigna el LiveCoverAdapter como adapter de la lista de resultados y deja que el padre
     * construya la vista.
     *
     * @return La vista inflada.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The adapter gets this fragment as its listener, so cover taps arrive in showDetail; the
        // two string ids are handed to the parent for its error state.
        return createGridView(inflater, container, new LiveCoverAdapter(getActivity(), this, buildAnalyticsInfo()), R.string.library_error, R.string.library_error_link);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the id from the last onResume, pairing each registration with exactly one removal.
        PvrRecordingManager.getInstance(getActivity()).unregisterCallback(this.listenerId);

        if (timeTickReceiver != null) {
            // Clearing the field after unregistering lets the next onResume build and register a
            // fresh receiver.
            getActivity().unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.listenerId = PvrRecordingManager.getInstance(getActivity()).registerCallback(this);

        // The cast relies on onCreateView having installed a LiveCoverAdapter; the receiver
        // captures this local rather than reading the field later.
        final LiveCoverAdapter liveAdapter = (LiveCoverAdapter) adapter;

        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive (Context context, Intent intent) {
                    // Only the visible range is refreshed on each tick, so off-screen rows are
                    // left alone.
                    liveAdapter.updateVisibleTimeTicks (getFirstVisiblePosition(), getLastVisiblePosition());
                }
            };
            // ACTION_TIME_TICK is sent once a minute and can only be received by a receiver
            // registered at runtime like this one.
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }

        // Refreshes right away so the visible rows catch up with time that passed while the
        // fragment was paused, without waiting up to a minute for the first tick.
        liveAdapter.updateVisibleTimeTicks (getFirstVisiblePosition(), getLastVisiblePosition());
    }
    ///////////////////// End Lifecycle ////////////////////////////////////////////////////////////////

    ///////////////////// Start Live //////////////////////////////////////////////////////////////////

    /**
     * Método que muestra el detalle de Live.
     * @param schedule La emisión a cargar.
     * @param position Posición del item clicado.
     * @param type Tipo de origen desde donde se ha clicado.
     */
    @Override
    public void showDetail (LiveSchedule schedule, int position, ContentType type) {
        // A detached fragment or a null schedule makes the tap do nothing.
        if (getActivity() != null) {
            if (schedule != null) {
                ThematicHostActivity activity = (ThematicHostActivity) getActivity();
                ItaasChannel channel = activity.getChannel();
                // The parent channel is looked up by the host's channel id, separately from the
                // channel object the host returns, and both go to the analytics call.
                ItaasChannel father = ChannelCatalog.getInstance(getActivity()).getChannelById(activity.getChannelId());
                new EpgDatabase(getActivity(), (byte) 0).getChannelById(schedule.channelId);
                // A channel that is a catch-up channel or a child of one is tracked as a catch-up
                // detail view; any other channel is tracked as a thematic-area detail view.
                if (ChannelCatalog.getInstance(getActivity()).isCatchupChannel(channel) || ChannelCatalog.getInstance(getActivity()).isChildOfCatchup(channel)) {
                    AnalyticsTracker.trackLiveWithCatchup(getActivity(), channel, father, schedule, PlayerEventType.BROWSE_CATCHUPCHANNEL_DETAIL, ContentType.LIVE, position);
                } else {
                    AnalyticsTracker.trackLiveProgramWithGenre(getActivity(), channel, father, schedule, PlayerEventType.BROWSE_THEMATICAREA_DETAIL, ContentType.LIVE, position);
                }
                // The analytics event always uses ContentType.LIVE, while the breadcrumb carries
                // the caller's type, so the detail screen sees where the tap came from.
                Breadcrumb breadcrumb = buildAnalyticsInfo();
                breadcrumb.trackId = schedule.getTrackID();
                breadcrumb.withPosition(position);
                breadcrumb.contentType = type;
                ContentActions.showLiveSchedule(schedule, breadcrumb);
            }
        }
    }

    /**
     * Interface implementation for RecordingCallback.
     */
    @Override
    public final void onRecentlyUpdated() {
        // Any recording update redraws every item so recording indicators reflect the new state;
        // the adapter is null until the view is created.
        final LiveCoverAdapter adapter = (LiveCoverAdapter)this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public final void onStateChanged(PVRRecordingStateType type) {
        final LiveCoverAdapter adapter = (LiveCoverAdapter)this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public final void onFetchFailed() {/*No action required*/}
    ///////////////////// End Live ////////////////////////////////////////////////////////////////////

    ///////////////////// Start catalog requests /////////////////////////////////////////////////////////
    @Override
    protected final void loadChannelContents (final GvpSession session, long idChannel, boolean isFilterRequest) {
        final ThematicHost activity = (ThematicHost)getActivity();

        // With no host activity the request is skipped, since the order comes from the host.
        if (activity == null) {
            return;
        }
        // The sort order is read from the host each time, so a change there applies to the next
        // load.
        executeCatalogRequest(session, idChannel, activity.getOrderBy(), isFilterRequest);
    }

    @Override
    protected final void showLoadedPage (List<?> contents, boolean hasMoreData) {
        if (getActivity() == null) {
            return;
        }

        // Copies the page so filtering never touches the caller's list; the unchecked cast assumes
        // every element is an ItaasSchedule.
        List<ItaasSchedule> schedules = new ArrayList<ItaasSchedule>((List<ItaasSchedule>) contents);
        // An empty first page shows the no-content state straight away; an empty later page still
        // goes through the filter branch below.
        if (schedules.isEmpty() && firstPage) {
            showNoContent();
        } else {
            // Filters by the current server time in seconds; the result may be null, which is
            // handled the same as empty.
            schedules = DeviceUtils.filterSchedules(getActivity().getApplicationContext(), schedules, GvpConfiguration.getServerTimeSeconds());
            if (schedules == null || schedules.isEmpty()) {
                // When the filter empties a page and more pages exist, the next page is fetched at once
                // instead of leaving the list idle; otherwise an empty list shows no-content and a
                // non-empty one just drops its spinner.
                if (hasMoreData) {
                    loadNextPage();
                } else if (adapter.getItemCount() == 0) {
                    showNoContent();
                } else {
                    adapter.hideLoadingView();
                }
                return;
            }
            // Only schedules that survived the filter are added, together with the server's
            // more-data flag.
            showItems(schedules, hasMoreData);
        }
    }

    @Override
    protected final GvpRequest buildRequest (GvpSession session, long idChannel, String orderId, User user) {
        // Both request types here pass null subscriptions and zeros for offset and size; only the
        // recommendation variant also takes a page identifier and user id.
        if (GvpConfigManager.INSTANCE.isRecommendationEnabled()) {
            String taPage = getTaPage(idChannel);
            return new ItaasScheduleRequest(session.gvpConfiguration, RecommType.REC_SEARCH, idChannel, taPage, getUserId(user), orderId, PxFilter.PX_FILTER_LIVE, getCommercialOffer(user), null, 0, 0);
        }

        return new ScheduleRequest(session.gvpConfiguration, idChannel, orderId, getCommercialOffer(user), null, 0, 0);
    }

    @NonNull
    @Override
    protected final GvpRequest buildFilteredRequest (GvpSession session, long idChannel, String taPage, String order, User user, boolean isUserOffer) {
        long       userId = getUserId (user);
        String commercialOffer = getCommercialOffer (user);
        String subscriptions = getSubscriptionsFilter (user, isUserOffer);
        // Asks for pages of 100 starting at the parent's current offset, narrowed by the
        // subscriptions filter built from the user-offer flag.
        return new ItaasScheduleRequest (session.gvpConfiguration, RecommType.REC_SEARCH, idChannel, taPage, userId, order, PxFilter.PX_FILTER_LIVE, commercialOffer, subscriptions, offset, 100);
    }

    @NonNull
    @Override
    protected final GvpRequest buildPagedRequest (GvpSession session, long idChannel, String order, User user, boolean isUserOffer) {
        String commercialOffer = getCommercialOffer (user);
        String subscriptions = getSubscriptionsFilter (user, isUserOffer);
        // Same page size and offset as the filtered request, but goes to the plain schedule
        // catalog without user id or page identifier.
        return new ScheduleRequest (session.gvpConfiguration, idChannel, order, commercialOffer, subscriptions, offset, 100);
    }

    @Override
    public final String buildTitle (boolean filtered) {
        // Without an activity there are no resources, so an empty title is returned; a filtered
        // title gets the result-count suffix added.
        if (getActivity() == null) {
            return "";
        } else if (filtered) {
            return getActivity().getResources().getString(R.string.demand_title_live) + getResultCountSuffix();
        }
        return getActivity().getResources().getString(R.string.demand_title_live);
    }
    ///////////////////// End catalog requests ///////////////////////////////////////////////////////////

    @Override
    public final ContentType notifyListener() {
        // Tells the parent this catalog lists live content.
        return ContentType.LIVE;
    }
}

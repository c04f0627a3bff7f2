/*
 * Drives the home browse screen by waiting for two inputs before it fills the rows: the root
 * channel catalog, which arrives in onLoaded, and the extension channel list, which arrives in
 * onChannelsLoaded or onFailed. Once both have arrived, or at once in offline mode, reportLoad
 * reloads the channels and requests contents for the rows on screen. initViews has to run before
 * startDataRequests, because it obtains the singletons and reads the offline flag.
 * releaseResources undoes the registrations made in startDataRequests. On tablet layouts a live
 * schedule manager also feeds the adapter's live row through the schedule callbacks.
 */
package com.melvero.mca.go.home.browse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.channels.ExtensionChannelRepository;
import com.melvero.mca.go.channels.callback.ChannelListCallback;
import com.melvero.mca.go.channels.callback.ChannelsCallback;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.home.managers.live.EpgReceiver;
import com.melvero.mca.go.home.managers.live.LiveScheduleManager;
import com.melvero.mca.go.home.managers.live.listener.LiveScheduleListener;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.user.UserContentManager;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.model.InstanceSettings;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

@SuppressLint("NewApi")
public class HomeBrowseFragment extends BaseHomeFragment implements ChannelsCallback, ChannelListCallback, LiveScheduleListener {

    private static final String				TAG = "b";

    private ExtensionChannelRepository	channelCache;
    /**
     * Set once the root catalog callback arrives. Together with listReady, it gates reportLoad.
     */
    private boolean							rootReady   = false;
    private boolean 						listReady   = false;

    /**
     * Updated by onFailure. onRetry reads it to choose between a full EPG sync and a schedule
     * reload.
     */
    private boolean							signedIn;

    /**
     * Ids returned by the last rebuildModel in onLoaded and passed on by reloadChannels. It stays
     * null until a root channel has been loaded.
     */
    private List<Long>						channelIds;

    private ChannelCatalog channelManager;
    private LiveScheduleManager				liveManager;

    /**
     * The key (this fragment's hashCode) under which it sits in the extension repository's
     * listener map. It is assigned only in online mode.
     */
    private int								listenerKey;

    /**
     * Read from the panic-button flag in initViews. When true, the extension repository is never
     * obtained or touched, and reportLoad does not wait for either load.
     */
    private boolean                         offlineMode = false;

    @Override
    public void onResume ( ) {
        super.onResume();
        // Starts a fetch of current episodes on a default-dispatcher coroutine scope every time
        // the fragment resumes.
        UserContentManager.INSTANCE.launchCurrentEpisodesFetch(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()));
    }

    @Override
    public void onPause ( ) {
        super.onPause();
    }


    @Override
    protected final void initViews ( ) {
        channelManager = ChannelCatalog.getInstance(getActivity());
        offlineMode = GvpConfigManager.INSTANCE.isPanicButtonActivated();

        if (!offlineMode) {
            // channelCache is set only when online. Every later use of it sits behind the same
            // offlineMode check.
            channelCache = ExtensionChannelRepository.getInstance();
        }

        if (isTabletLayout) {
            // liveManager exists only on tablet layouts. Every use of it is guarded by
            // isTabletLayout.
            liveManager = LiveScheduleManager.getInstance(getActivity(), this);
        }
    }

    @Override
    protected final void startDataRequests ( ) {
        // Registers for the catalog's onLoaded and onLoadFailed callbacks.
        channelManager.registerListener(this);

        if (!offlineMode) {
            ExtensionChannelRepository cache = channelCache;
            int key = hashCode();
            // The repository holds only a weak reference to the fragment, keyed by its hashCode,
            // so this entry does not keep the fragment alive.
            cache.listeners.put(key, new WeakReference<>(this));
            long now = GvpConfiguration.getServerTimeSeconds();
            boolean hasChannels = cache.extensionChannels != null && !cache.extensionChannels.isEmpty();
            // While a fetch is running, no new one is started. The fragment only stays registered
            // in the map.
            if (cache.fetching) {
                String waitingLog = "[registerListener]: " + this + " waiting...";
            } else {
                // The cached list expires after 28800 seconds (8 hours). With lastUpdated 1000 and
                // now 29801, 1000 + 28800 < 29801, so it counts as expired.
                // Request the channels again when missing, expired or flagged for refresh
                if (!hasChannels) {
                    cache.fetch();
                } else if (cache.lastFetchTime + 28800L < now) {
                    cache.fetch();
                } else if (cache.failed) {
                    cache.fetch();
                } else {
                    // The cached list is present, fresh and not failed, so it is delivered
                    // synchronously. This sets listReady right away.
                    onChannelsLoaded(cache.extensionChannels);
                }
            }
            listenerKey = key;
        }

        if (isTabletLayout) {
            LiveScheduleManager manager = liveManager;
            Context activity = getActivity();
            if (activity != null) {
                // A single receiver instance is registered for three EPG actions. It is stored on
                // the manager so that releaseResources can unregister it with one call.
                manager.epgReceiver = new EpgReceiver(manager);
                activity.registerReceiver(manager.epgReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.channels"));
                activity.registerReceiver(manager.epgReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.personalchannels"));
                activity.registerReceiver(manager.epgReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.liveschedules"));
            }
            // Schedules are requested even when the activity is null, unlike the receiver
            // registration above.
            liveManager.loadSchedules(getActivity());
        }
    }

    /**
     * Manages the download of data for the visible channels.
     *
     */
    @Override
    protected final void downloadVisibleChannels () {

        if (channelAdapter == null || channelAdapter.getItemCount() == 0) {
            return;
        }

        int firstItem = this.firstVisibleItem;
        // The inclusive loop runs up to first + count. Example: firstVisibleItem 3 and
        // visibleItemCount 5 request rows 3 to 8. With only 6 items, lastItem is clamped to 5.
        int lastItem = firstVisibleItem + visibleItemCount;

        if (lastItem >= channelAdapter.getItemCount()) {
            lastItem = channelAdapter.getItemCount() - 1;
        }

        for (int i = firstItem; i <= lastItem; i++) {
            ItaasChannel channel = channelAdapter.getChannel(i);
            requestChannelContents(channel);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Sends a HOME analytics event each time the fragment becomes visible again.
            Analytics.getTracker().send(new AnalyticsGlobalBuilder()
                    .setEvent(AnalyticsGlobalEvent.HOME)
                    .setActivity(getActivity())
                    .build());
        }
    }

    private void requestChannelContents ( ItaasChannel channel ) {

        // If the catalog is not initialized yet, the fragment re-registers with the catalog and
        // requests nothing.
        if (!channelManager.isInitialized()) {
            updateOnTimeTick();
            return;
        }

        // A null channel, or one whose id is 0 or negative, is ignored.
        if (channel != null && channel.id > 0) {

            // The root, root catch-up and special channels get no content request of their own.
            if (channel.id == channelManager.getRootChannelId() ||
                    channel.id == channelManager.getRootCatchupId() ||
                    channel.isSpecialChannel) {
                return;
            }

            if (channel.isExtension()) {

                // Only personal-content and recommendation-page extensions are downloaded. Other
                // extension types are skipped silently.
                switch (channel.getExtensionType()) {
                    case PERSONAL_CONTENT:
                        downloadPersonalContents(channel);
                        break;
                    case RECOMM_PAGE:
                        downloadRecommendations(channel);
                        break;
                    default:
                        break;
                }
            } else {
                downloadChannel(channel);
            }
        }
    }

    /**
     * Re-registers this fragment as listener of the channel catalog.
     */
    private void updateOnTimeTick () {

        if (channelManager != null) {
            channelManager.unregisterListener(this);
            channelManager.registerListener(this);
        }
    }

    @Override
    protected final void refreshAllSections () {

        // Without a live adapter the delay counts as -1, so no refresh happens. Example: a delay
        // of 60 skips the refresh, while 100 or more on a tablet triggers it.
        if ((channelAdapter.liveAdapter != null ? channelAdapter.liveAdapter.getTimeTickDelay() : -1) >= 100 && isTabletLayout) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Clears the in-progress key, the stored schedules and the last request key, so
                // the paged download starts from an empty state.
                liveManager.inProgressKey = "";
                liveManager.schedules = null;
                liveManager.lastRequestKey = "";
                liveManager.downloadPagedSchedules(activity);
            }
        }
    }

    @Override
    protected final void releaseResources ( ) {

        // Reverses each registration made in startDataRequests.
        channelManager.unregisterListener(this);
        if (!offlineMode) {
            ExtensionChannelRepository cache = channelCache;
            int key = listenerKey;
            if (key != -1) {
                cache.listeners.remove(key);
            }
        }

        if (isTabletLayout) {
            LiveScheduleManager manager = liveManager;
            Context activity = getActivity();
            if (activity != null && manager.epgReceiver != null) {
                // One unregisterReceiver call removes the receiver for all three filters. Nulling
                // the field afterwards stops a second release from unregistering it again.
                activity.unregisterReceiver(manager.epgReceiver);
                manager.epgReceiver = null;
            }
        }
    }

    @Override
    protected final void setupListeners ( ) {

        // Builds the first model from a bare channel that carries only the configured root id, or
        // -1 without settings. It has no menus, parental control off and -1 ids. onLoaded later
        // rebuilds the model with the full root.
        ItaasChannel channel = new ItaasChannel();
        InstanceSettings settings = GvpConfigManager.INSTANCE.getInstanceSettings();
        channel.id = settings != null ? settings.rootChannelId : -1;
        channelAdapter.rebuildModel(channel, -1, null, null, false, -1);
    }

    @Override
    protected final int getBottomPadding ( ) {
        return 0;
    }

    @Override
    public final void onRetry ( ) {
        super.onRetry();

        // signedIn comes from the last onFailure. When signed in, a full EPG sync runs; otherwise
        // the tablet reloads schedules only.
        if (signedIn) {
            EpgManager.getInstance(getActivity()).startEpgSync(null);
        } else if (isTabletLayout) {
            liveManager.loadSchedules(getActivity());
        }
    }

    @Override
    protected final void reloadChannels ( ) {
        // Uses the ids from the last rebuildModel, which are still null if no root channel has
        // been loaded yet.
        catalogManager.loadChannels(getActivity(), channelIds, ChannelCatalog.getInstance(getActivity()).getRootChannelId());
    }

    @Override
    public final void onSuccess ( List<? extends LiveSchedule> schedules) {
        if (channelAdapter.liveAdapter != null) {
            // Clearing the no-content flag first makes the live row leave its message when
            // schedules arrive. With no live adapter, schedules are dropped.
            channelAdapter.liveNoContent = false;
            channelAdapter.liveAdapter.setItems(schedules);
        }
    }

    @Override
    public final void onError ( int pos ) {
        // The int argument is stored as the live row's empty-message id, and the whole list is
        // redrawn.
        channelAdapter.liveNoContent = true;
        channelAdapter.liveEmptyMessageId = pos;
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onFailure ( boolean signedin) {
        this.signedIn = signedin;
        if (channelAdapter.liveAdapter != null) {
            // liveError is set here and cleared by the row's retry.
            if (channelAdapter.liveAdapter.getItemCount() == 0) {
                channelAdapter.liveError = true;
            }
            channelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final PlayerEventType getAnalyticsPage () {
        return PlayerEventType.BROWSE_HOME_SCROLL;
    }

    // -------------------------------------------------------------------------
    // Callback control
    // -------------------------------------------------------------------------

    @Override
    public final void onLoaded() {
        // rootReady is set before the null check. A later extension-list callback can therefore
        // trigger reportLoad even when no root channel arrived.
        rootReady = true;

        ItaasChannel rootChannel = channelManager.rootChannel;
        long rootCatchupId = channelManager.getRootCatchupId();
        List<ItaasChannel> homeMenus = channelManager.homeMenuChannels;
        List<ItaasChannel> catchupMenus = channelManager.getCatchupChannels();
        boolean parental = channelManager.parentalControlEnabled;
        long purchaseChannelId = channelManager.tvTvodChannelId;

        if (rootChannel != null) {
            // The returned ids are kept for reloadChannels. reportLoad then proceeds only if the
            // extension list is also ready.
            channelIds = channelAdapter.rebuildModel(rootChannel, rootCatchupId, homeMenus, catchupMenus, parental, purchaseChannelId);
            reportLoad();
        }
    }

    /**
     * Does nothing. rootReady stays false, so in online mode reportLoad keeps waiting for the
     * root.
     */
    @Override
    public final void onLoadFailed() {
    }

    @Override
    public final void onChannelsLoaded( List<ItaasChannel> data ) {
        listReady = true;
        channelAdapter.setExtensions(data);
        reportLoad();
    }

    @Override
    public final void onFailed( ) {
        // A failed extension load still counts as ready, so the home screen loads without
        // extensions.
        listReady = true;
        reportLoad();
    }

    private void reportLoad() {
        // Runs after each callback that reaches it. Example: root loaded and list pending means
        // nothing happens; when the list arrives, the channels are reloaded and the visible rows
        // are requested. Any later callback repeats this.
        if (offlineMode || (rootReady && listReady)) {
            reloadChannels();
            downloadVisibleChannels();
        }
    }

    @Override
    public final void onChannelRetry ( ItaasChannel channel ) {
        // A row's retry goes through the same filters and type dispatch as the first request.
        requestChannelContents(channel);
    }

}

/*
 * Abstract base for a home screen that lists channel rows in a vertical RecyclerView backed by
 * HomeChannelAdapter, and loads content only for the rows in the current visible window. onResume
 * registers this fragment with several singleton caches and managers, plus two broadcast
 * receivers, and then calls startDataRequests; onPause undoes those registrations. downloadChannel
 * sends each channel to the schedule, combined, L7D or VOD manager according to its ChannelType.
 * The managers answer through the callbacks here, which either hand items to the adapter or mark
 * the row dismissed. Scroll idle, EPG channel-end broadcasts and onEmpty re-request the visible
 * window, and the minute tick refreshes the visible rows and all sections.
 */
package com.melvero.mca.go.home.browse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.analytics2.TraceManager;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.catchup.schedule.cache.ScheduleCache;
import com.melvero.mca.go.catchup.schedule.cache.listener.CatchupListener;
import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.BaseFragment;
import com.melvero.mca.go.common.util.ChannelReferences;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.viewpagers.SmoothScrollViewPager;
import com.melvero.mca.go.home.banner.BannerClickHandler;
import com.melvero.mca.go.home.banner.ChannelListener;
import com.melvero.mca.go.home.adapters.HomeChannelAdapter;
import com.melvero.mca.go.home.cover.CoverBannerAdapter;
import com.melvero.mca.go.home.config.HomeCarouselConfig;
import com.melvero.mca.go.home.managers.catalog.CatalogManager;
import com.melvero.mca.go.home.managers.catalog.callback.ChannelCatalogCallback;
import com.melvero.mca.go.home.managers.catalog2.ChannelCatalogManager;
import com.melvero.mca.go.home.managers.catalog.listener.ChannelCatalogListener;
import com.melvero.mca.go.home.managers.catalog3.CatalogCache;
import com.melvero.mca.go.home.managers.catalog3.listener.ChannelVodListener;
import com.melvero.mca.go.home.managers.links.ChannelLinkManager;
import com.melvero.mca.go.home.managers.links.listener.LinksCallback;
import com.melvero.mca.go.home.managers.personal.PersonalContentsManager;
import com.melvero.mca.go.home.managers.channels.ChannelContentCallback;
import com.melvero.mca.go.home.managers.sections.SectionCache;
import com.melvero.mca.go.home.managers.sections.listeners.SectionsListener;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.EpgManager;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.PersonalChannelContents;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasSection;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.ChannelType;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every callback interface itself so one instance can be registered with all the
 * managers. The callbacks use channelAdapter without a null check; it is built in onCreateView,
 * which the fragment lifecycle runs before onResume registers them.
 */
@SuppressLint("NewApi")
public abstract class BaseHomeFragment extends BaseFragment implements CatchupListener, ChannelListener, ChannelCatalogCallback, ChannelCatalogListener, ChannelContentCallback, LinksCallback, SectionsListener, ChannelVodListener, UserRightsCallback, PvrRecordingManager.RecordingCallback {
    static final String TAG = "a";
    /**
     * Shared link manager, registered in onResume and unregistered in onPause.
     */
    public ChannelLinkManager catalogManager;
    /**
     * Start of the row window used for downloads, ticks and scroll tracking. The window runs from
     * here to firstVisibleItem + visibleItemCount inclusive, clamped to the last adapter index.
     */
    int firstVisibleItem;
    /**
     * Row count added to firstVisibleItem to find the window end. For example, first 2 and count 3
     * over 10 rows covers indices 2 to 5.
     */
    int visibleItemCount;
    protected HomeChannelAdapter channelAdapter;
    /**
     * Despite its name, this holds the id returned by PvrRecordingManager.registerCallback.
     */
    protected int epgRequestId;
    protected boolean isTabletLayout;
    /**
     * Both receivers are non-null only between onResume and onPause, because onPause nulls them
     * after unregistering.
     */
    private BroadcastReceiver epgReceiver;
    private BroadcastReceiver timeTickReceiver;
    private ScheduleCache scheduleCache;
    private CatalogCache vodManager;
    private PersonalContentsManager personalContentsManager;
    /**
     * Stays null when recommendations are disabled at creation, and every use checks for null.
     */
    private SectionCache recommendationCache;
    private ChannelCatalogManager l7dManager;
    private CatalogManager combinedManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These singletons outlive the fragment, so each listener registered in onResume must be
        // removed in onPause to stop callbacks into a paused fragment.
        catalogManager = ChannelLinkManager.getInstance();
        vodManager = CatalogCache.getInstance();
        l7dManager = ChannelCatalogManager.getInstance();
        combinedManager = CatalogManager.getInstance(getActivity());
        scheduleCache = ScheduleCache.getInstance();
        personalContentsManager = PersonalContentsManager.getInstance();
        // The recommendation flag is read only here, so enabling it later does not create the
        // cache for this instance.
        if (GvpConfigManager.INSTANCE.isRecommendationEnabled()) {
            recommendationCache = SectionCache.getInstance();
        }
        // Takes the live-OTT configuration flag and is passed to the adapter as its layout mode.
        isTabletLayout = AppConfiguration.DefaultImpls.isLiveOttEnabled(GvpConfigManager.INSTANCE);
        firstVisibleItem = 0;
        // Initial window size before any layout has been measured: 4 rows when the inherited
        // isTablet flag is set, 3 otherwise.
        visibleItemCount = isTablet ? 4 : 3;
        // Runs during onCreate, before onCreateView, so channelAdapter is still null here.
        initViews();
    }

    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        RecyclerView recyclerView = (RecyclerView) fragmentView.findViewById(R.id.home_recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        channelAdapter = new HomeChannelAdapter(getActivity(), this, new BannerClickHandler(getActivity()), isTabletLayout);
        recyclerView.setAdapter(channelAdapter);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView.SCROLL_STATE_IDLE. trackVisibleChannels runs before the window
                // fields change, so it reports the window stored at the previous idle.
                if (newState == 0) {
                    trackVisibleChannels();
                    int newFirstChild = layoutManager.findFirstVisibleItemPosition();
                    int newVisibleItemCount = layoutManager.getChildCount();
                    // Downloads only when the window moved or resized. A fling that settles on the
                    // same first row with the same child count sends no requests.
                    if (newFirstChild != firstVisibleItem || newVisibleItemCount != visibleItemCount) {
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        visibleItemCount = layoutManager.getChildCount();
                        downloadVisibleChannels();
                    }
                }
            }
        });
        recyclerView.setPadding(0, 0, 0, getBottomPadding());
        // Runs after the adapter is set, so subclasses can attach listeners to it.
        setupListeners();
        return fragmentView;
    }

    /**
     * Sends a scroll event with the window start and the channel ids in the window. A missing
     * channel is reported as -1. For example, 5 rows with first 3 and count 3 gives 3 + 3 >= 5, so
     * the last index is 4 and ids at 3 and 4 are sent.
     */
    private void trackVisibleChannels() {
        if (channelAdapter == null || channelAdapter.getItemCount() == 0) {
            return;
        }
        int firstVisible = firstVisibleItem;
        int lastVisible = (firstVisible + visibleItemCount >= channelAdapter
                .getItemCount()) ? channelAdapter.getItemCount() - 1
                : firstVisibleItem + visibleItemCount;

        ArrayList<Long> visibleChannels = new ArrayList<>();
        for (int index = firstVisible; index <= lastVisible; index++) {
            ItaasChannel channel = channelAdapter.getChannel(index);
            visibleChannels.add(channel != null ? channel.id : -1L);
        }
        AnalyticsTracker.trackScrollEvent(getActivity(), getAnalyticsPage(), firstVisible, visibleChannels);
    }

    protected abstract int getBottomPadding();

    protected abstract void setupListeners();

    @Override
    public void onPause() {
        super.onPause();
        // Uses the request id returned by registerCallback in onResume.
        PvrRecordingManager.getInstance(getActivity()).unregisterCallback(epgRequestId);
        UserRightsCache.removeListener(this);
        catalogManager.unregisterListener();
        vodManager.unregisterListener();
        catalogManager.unregisterListener();
        l7dManager.unregisterListener();
        scheduleCache.unregisterListener();
        // These two managers hold this fragment through a WeakReference set directly in onResume,
        // so clearing the field detaches it.
        personalContentsManager.listener = null;
        combinedManager.clearListener();
        if (recommendationCache != null) {
            recommendationCache.listener = null;
        }
        Activity activity = getActivity();
        // Nulling the field lets onResume's null check create and register a fresh time-tick
        // receiver on the next resume.
        if (activity != null && timeTickReceiver != null) {
            activity.unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
        Context context = getActivity();
        if (context != null && epgReceiver != null) {
            context.unregisterReceiver(epgReceiver);
            epgReceiver = null;
        }
        // Subclass cleanup runs last, after no manager or receiver can call back.
        releaseResources();
    }

    protected abstract void releaseResources();

    @Override
    public void onResume() {
        super.onResume();
        Context context = getActivity();
        // A new receiver is built on every resume because onPause unregisters and drops the
        // previous one.
        epgReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null) {
                    EpgManager.EpgEventType eventType = (EpgManager.EpgEventType) intent.getExtras().get("EPGEvent");
                    String action = intent.getAction();
                    // Acts only on the END event of the channel request, and only when EpgManager
                    // reports the channels did not fail.
                    if (action != null && eventType != null && eventType.equals(EpgManager.EpgEventType.END)) {
                        EpgManager epgManager = EpgManager.getInstance(getActivity());
                        if (!epgManager.channelsFailed) {
                            switch (action) {
                                case "com.melvero.mca.gvpclient.request.epg.channels":
                                    downloadVisibleChannels();
                                    break;
                            }
                        }
                    }
                }
            }
        };
        context.registerReceiver(epgReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.channels"));
        // Registers once per resume. The immediate updateOnTimeTick refreshes rows at once instead
        // of waiting up to a minute for the first ACTION_TIME_TICK.
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {

                @Override
                public final void onReceive(Context context, Intent intent) {
                    updateOnTimeTick();
                }
            };
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            updateOnTimeTick();
        }

        // Init PvrRecordingManager
        PvrRecordingManager pvrManager = PvrRecordingManager.getInstance(getActivity());
        epgRequestId = pvrManager.registerCallback(this);
        // Rights results come back through onRightsUpdated or onRightsLoadFailed and reach the
        // adapter as subscriptions.
        UserRightsCache.loadUserRights(getActivity(), this);
        catalogManager.registerListener(this);
        vodManager.registerListener(this);
        l7dManager.registerListener(this);
        scheduleCache.registerListener(this);
        personalContentsManager.listener = new WeakReference<>(this);
        if (recommendationCache != null) {
            recommendationCache.listener = new WeakReference<>(this);
        }
        combinedManager.setListener(this);
        // Called last so every listener is in place before any response can arrive.
        startDataRequests();
    }

    protected abstract void startDataRequests();

    /**
     * Requests data for each channel in the window, skipping special channels, whose rows are
     * filled from links in onLinksLoaded. For example, 10 rows with first 0 and count 3 gives last
     * index 3, so four rows are requested.
     */
    protected void downloadVisibleChannels() {
        if (channelAdapter == null || channelAdapter.getItemCount() == 0) {
            return;
        }
        int lastVisibleItem = (firstVisibleItem + visibleItemCount >= channelAdapter.getItemCount())
                ? channelAdapter.getItemCount() - 1
                : firstVisibleItem + visibleItemCount;
        for (int index = firstVisibleItem; index <= lastVisibleItem; index++) {
            ItaasChannel channel = channelAdapter.getChannel(index);
            if (channel != null && !channel.isSpecialChannel) {
                downloadChannel(channel);
            }
        }
    }

    private void updateOnTimeTick() {
        // A value of -1 marks the window as unset. With an empty adapter, lastVisible becomes -1
        // and the loop does nothing.
        if (firstVisibleItem == -1 || visibleItemCount == -1 || channelAdapter == null) {
            return;
        }
        int lastVisible = (firstVisibleItem + visibleItemCount < channelAdapter.getItemCount())
                ? firstVisibleItem + visibleItemCount
                : channelAdapter.getItemCount() - 1;
                for (int index = firstVisibleItem; index <= lastVisible; index++) {
                    ItaasChannel channel = channelAdapter.getChannel(index);
                    channelAdapter.updateTimeTick(channel);
                }
        // Sections are refreshed on every tick, whether or not any rows were visible.
        refreshAllSections();
    }

    protected abstract void refreshAllSections();

    @Override
    public final void onLinksCleared() {
        HomeChannelAdapter adapter = channelAdapter;
        adapter.recommendedNoContent = true;
        adapter.notifyDataSetChanged();
        reportLoad();
    }

    /**
     * Stops the "_load" trace. Both link outcomes call this, so the trace ends whether links
     * arrived or were cleared.
     */
    private void reportLoad() {
        TraceManager.stopTrace(getActivity(), "_load");
    }

    @Override
    public final void onLinksLoaded(LongSparseArray<List<ItaasLink>> catalogLinks) {
        HomeChannelAdapter adapter = channelAdapter;
        adapter.recommendedNoContent = false;
        List<ItaasChannel> emptyChannels = new ArrayList<>();
        boolean recommendEmpty = false;
        boolean recommendIsLast = false;
        for (ItaasChannel channel : adapter.channels) {
            List<ItaasLink> links = catalogLinks.get(channel.id);
            if (channel.id == adapter.rootChannelId) {
                if (links != null) {
                    SmoothScrollViewPager pager = adapter.recommendedPager;
                    int size = links.size();
                    if (pager != null) {
                        boolean isTablet = DeviceUtils.isTablet(adapter.context);
                        // Paging is disabled for one link, or for two links on a phone. Two links
                        // on a tablet, or zero or three or more, enable it.
                        if (size != 1 && (size != 2 || isTablet)) {
                            pager.setPagingEnabled(true);
                        } else {
                            pager.setPagingEnabled(false);
                        }
                    }
                    List<ItaasLink> coverLinks;
                    // Shows at most seven covers; for example, 10 links give the first 7. Smaller
                    // lists are copied as a new list.
                    if (links.size() > 7) {
                        coverLinks = links.subList(0, 7);
                    } else {
                        coverLinks = new ArrayList<>(links);
                    }
                    if (coverLinks.isEmpty()) {
                        recommendEmpty = true;
                    } else {
                        CoverBannerAdapter coverAdapter = adapter.recommendedAdapter;
                        // Replaces the cover links only when the content differs, so identical
                        // reloads do not redraw the pager.
                        if (coverLinks != null && !coverLinks.isEmpty() && !DeviceUtils.areListsEqual(coverAdapter.links, coverLinks)) {
                            coverAdapter.links.clear();
                            coverAdapter.links.addAll(coverLinks);
                            coverAdapter.notifyDataSetChanged();
                        }
                    }
                    List<ItaasLink> extraLinks = ChannelLinkManager.filterSubscriptionLinks(links);
                    if (extraLinks != null && !extraLinks.isEmpty()) {
                        adapter.setPromotions(extraLinks);
                        // When promotions exist, this skips the recommendIsLast check below, so
                        // that flag stays false.
                        continue;
                    }
                    // Set only when the root channel is the final row. The list cannot be empty
                    // here because it is being iterated.
                    if (adapter.channels.get(adapter.channels.size() - 1).id == adapter.rootChannelId) {
                        recommendIsLast = true;
                    }
                }
                // A root channel with null links leaves both recommendEmpty and recommendIsLast
                // false.
                continue;
            }
            // The catchup channel is excluded, so it is never added to emptyChannels here.
            if (channel.isSpecialChannel && channel.id != adapter.catchupChannelId) {
                List<ItaasLink> channelLinks;
                // Caps each carousel at CONTENTS_COUNT; for example, 15 links with a count of 10
                // keep the first 10. If CONTENTS_COUNT is 0 or less, or there are no links, the
                // channel is treated as empty.
                if (HomeCarouselConfig.CONTENTS_COUNT > 0 && links != null && !links.isEmpty()) {
                    if (links.size() > HomeCarouselConfig.CONTENTS_COUNT) {
                        channelLinks = links.subList(0, HomeCarouselConfig.CONTENTS_COUNT);
                    } else {
                        channelLinks = new ArrayList<>(links);
                    }
                } else {
                    channelLinks = null;
                }
                if (channelLinks != null && !channelLinks.isEmpty()) {
                    adapter.getContentAdapter(channel).setItems(channelLinks);
                    continue;
                }
                emptyChannels.add(channel);
            }
        }
        // Removal waits until after the loop because changing adapter.channels while iterating it
        // with for-each would throw ConcurrentModificationException.
        adapter.removeChannels(emptyChannels, recommendEmpty, recommendIsLast);
        reportLoad();
    }

    @Override
    public final void onRightsUpdated(List<UserRight> userRights, List<Subscription> subscriptions) {
        channelAdapter.setSubscriptions(subscriptions);
    }

    @Override
    public final void onRightsLoadFailed() {
        // A failed rights load clears the adapter's subscriptions by passing null.
        channelAdapter.setSubscriptions(null);
    }

    @Override
    public final void onSuccess(ItaasChannel channel, List<L7DItem> itemList) {
        channelAdapter.setL7dItems(channel, itemList);
    }

    @Override
    public final void onFailure(ItaasChannel channel) {
        // Failure and channel-change callbacks all mark the row dismissed rather than retrying.
        channelAdapter.markDismissed(channel);
    }

    @Override
    public final void onVodCatalogLoaded(ItaasChannel channel, List<ItaasVodCatalogItem> itemList) {
        channelAdapter.setVodItems(channel, itemList);
    }

    @Override
    public final void onVodCatalogFailed(ItaasChannel channel) {
        channelAdapter.markDismissed(channel);
    }

    @Override
    public final void onGenericCatalogItemsSuccess(ItaasChannel channel, List<ItaasGenericCatalogItem> itemList) {
        channelAdapter.setGenericItems(channel, itemList);
    }

    @Override
    public final void onGenericCatalogItemsFailure(ItaasChannel channel) {
        channelAdapter.markDismissed(channel);
    }

    @Override
    public final void onFetchFailed() { }

    @Override
    public final void onDismiss() {
        // A dismiss reloads the whole channel list through the subclass, not a single row.
        reloadChannels();
    }

    protected abstract void reloadChannels();

    @Override
    public void onChannelRetry(ItaasChannel channel) {
        // Retries go through the same type-based routing as the first request.
        downloadChannel(channel);
    }

    @Override
    public final void onRecentlyUpdated() {
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRetry() {
    }

    @Override
    public final void onStateChanged(PVRRecordingStateType state) {
        // Any recording state change redraws every row.
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onSchedulesLoaded(ItaasChannel channel, List<ItaasSchedule> itemList) {
        // Schedules are filtered against the server clock in seconds, then limited to
        // CONTENTS_COUNT entries before reaching the adapter.
        List schedules = DeviceUtils.limitItems(DeviceUtils.filterSchedules(getActivity().getApplicationContext(), itemList, GvpConfiguration.getServerTimeSeconds()), HomeCarouselConfig.CONTENTS_COUNT);
        channelAdapter.setLiveItems(channel, schedules);
    }

    @Override
    public final void onSchedulesFailed(ItaasChannel channel) {
        channelAdapter.markDismissed(channel);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the cover pager reacts to a configuration change, resizing its pages for the
        // current tablet check.
        if (channelAdapter != null) {
            boolean isTablet = DeviceUtils.isTablet(getActivity());
            if (channelAdapter.recommendedAdapter != null) {
                channelAdapter.recommendedAdapter.updatePageWidth(isTablet);
            }
        }
    }

    /**
     * Does nothing when recommendations were disabled at creation. When the flag is now off, or
     * the channel has no page reference, null sections are stored first. A FetchSectionsTask is
     * then queued on the analytics executor with that reference.
     */
    protected final void downloadRecommendations(ItaasChannel channel) {
        if (recommendationCache != null) {
            boolean cwEnabled = GvpConfigManager.INSTANCE.isRecommendationEnabled();
            String reference = ChannelReferences.getPageReference(channel);
            if (!cwEnabled || reference == null) {
                recommendationCache.putSections(channel, null);
            }
            Analytics.getExecutor().execute(new SectionCache.FetchSectionsTask(recommendationCache, channel, reference));
        }
    }

    @Override
    public final void onEmpty() {
        // An empty notification restarts downloads for the visible window.
        downloadVisibleChannels();
    }

    @Override
    public final void onChannelContentsLoaded(ItaasChannel channel, List<PersonalChannelContents> contentList) {
        List<String> types = channel.getSlotTypes();
        // Missing slot types or missing contents give the row null items.
        if (types == null || types.isEmpty() || contentList == null || contentList.isEmpty()) {
            channelAdapter.setVodItems(channel, null);
            return;
        }
        ArrayList<ItaasVodCatalogItem> result = new ArrayList<>();
        for (String type : types) {
            for (PersonalChannelContents channelContents : contentList) {
                if (String.valueOf(channelContents.slotType).equals(type)) {
                    // Taking the minimum keeps subList within the movies list when it is shorter
                    // than the slot limit.
                    int max = Math.min(channel.getItemsForSlotType(type), channelContents.movies.size());
                    result.addAll(channelContents.movies.subList(0, max));
                }
            }
        }
        // Both branches copy into a new list, so the adapter never holds a subList view of result.
        ArrayList<ItaasVodCatalogItem> catalogItems = (result.size() > HomeCarouselConfig.CONTENTS_COUNT) ? new ArrayList<>(result.subList(0, HomeCarouselConfig.CONTENTS_COUNT)) : new ArrayList<>(result);
        channelAdapter.setVodItems(channel, catalogItems);
    }

    @Override
    public final void onChannelChanged(ItaasChannel channel) {
        channelAdapter.markDismissed(channel);
    }

    @Override
    public final void onSectionsLoaded(ItaasChannel channel, List<ItaasSection> sectionList) {
        channelAdapter.addSections(channel, sectionList);
    }

    @Override
    public final void onSectionsFailed(ItaasChannel channel) {
        channelAdapter.markDismissed(channel);
    }

    protected final void downloadPersonalContents(ItaasChannel channel) {
        // Results reach the listener that onResume set on this manager.
        personalContentsManager.downloadPersonalContents(getActivity(), channel);
    }

    protected final void downloadChannel(ItaasChannel channel) {
        // A null channel is ignored. Any type not listed below goes to the VOD catalog manager.
        if (channel == null) return;
        switch (ChannelType.fromInt(channel.channelType)) {
            case LIVE:
                scheduleCache.downloadChannelCatalogItems(getActivity(), channel);
                break;
            case VOD_LIVE:
            case VOD_LIVE_L7D:
            case LIVE_L7D:
            case VOD_L7D:
                combinedManager.loadChannelItems(getActivity(), channel);
                break;
            case L7D:
                l7dManager.downloadChannelCatalogItems(getActivity(), channel);
                break;
            default:
                vodManager.downloadChannelCatalogItems(getActivity(), channel);
                break;
        }
    }

    /**
     * Page value reported with each scroll analytics event.
     */
    protected abstract PlayerEventType getAnalyticsPage();
}

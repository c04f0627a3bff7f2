/*
 * Shows home channels as rows in a vertical RecyclerView through HomeChannelAdapter, and fills
 * each row by sending the channel to one of several singleton content managers according to its
 * type. onCreate gets the managers and sets the visible window, onCreateView builds the adapter
 * and list, onResume registers broadcast receivers and manager listeners before calling
 * refreshOnResume, and onPause undoes those registrations before cleanUp. The managers answer
 * through the callback methods, which either pass items to the adapter or mark the channel
 * dismissed. The fields firstChild and visibleItemCount are shared by the downloading, time tick
 * and analytics code as the range of rows to act on. Subclasses provide the abstract hooks for
 * setup, refresh, padding, reload and tracking.
 */
package com.melvero.mca.go.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.analytics2.TraceManager;
import com.melvero.mca.go.catchup.schedule.cache.ScheduleCache;
import com.melvero.mca.go.catchup.schedule.cache.listener.CatchupListener;
import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.BaseFragment;
import com.melvero.mca.go.common.util.DeviceUtils;
import com.melvero.mca.go.common.widgets.viewpagers.SmoothScrollViewPager;
import com.melvero.mca.go.home.adapters.HomeChannelAdapter;
import com.melvero.mca.go.home.banner.BannerClickHandler;
import com.melvero.mca.go.home.banner.ChannelListener;
import com.melvero.mca.go.home.config.HomeCarouselConfig;
import com.melvero.mca.go.home.cover.CoverBannerAdapter;
import com.melvero.mca.go.home.managers.catalog.CatalogManager;
import com.melvero.mca.go.home.managers.catalog.callback.ChannelCatalogCallback;
import com.melvero.mca.go.home.managers.catalog2.ChannelCatalogManager;
import com.melvero.mca.go.home.managers.catalog.listener.ChannelCatalogListener;
import com.melvero.mca.go.home.managers.links.ChannelLinkManager;
import com.melvero.mca.go.home.managers.links.listener.LinksCallback;
import com.melvero.mca.go.home.managers.catalog3.CatalogCache;
import com.melvero.mca.go.home.managers.catalog3.listener.ChannelVodListener;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.cache.PvrRecordingManager;
import com.melvero.mca.gvpclient.cache.UserRightsCache;
import com.melvero.mca.gvpclient.cache.callback.UserRightsCallback;
import com.melvero.mca.gvpclient.model.LiveSchedule;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasLink;
import com.melvero.mca.gvpclient.model.itaas.ItaasSchedule;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.ChannelType;
import com.melvero.mca.gvpclient.model.type.PVRRecordingStateType;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences lint's NewApi check for the whole class, so platform calls above the minimum API level
 * are not flagged here.
 */
@SuppressLint("NewApi")
public abstract class HomeBaseFragment extends BaseFragment implements CatchupListener,
    ChannelListener, ChannelCatalogCallback, ChannelCatalogListener, LinksCallback, ChannelVodListener, PvrRecordingManager.RecordingCallback, UserRightsCallback
{
    // ========================================================================================== 
    // CONSTANTS
    // ========================================================================================== 
    
    /** log tag */
    static final String TAG = "HomeBaseFragment";
    
    // ========================================================================================== 
    // MEMBERS
    // ========================================================================================== 
    
    protected HomeChannelAdapter adapter;
    
    /**
     * Non-null only while registered: onResume registers it only when it is null, and onPause
     * unregisters it and sets it back to null, so it is never registered twice.
     */
    private BroadcastReceiver timeTickReceiver;
    /**
     * A new receiver is created and registered on every resume, and it is released and cleared on
     * pause.
     */
    private BroadcastReceiver epgReceiver;
    
    /** Registration Id for network listener */
    protected int registrationId;
    
    /**
     * Read in onCreate and passed to the adapter in onCreateView, so its value is fixed when the
     * fragment is created.
     */
    protected boolean isCatchupEnabled;
    
    /**
     * These fields bound an inclusive range of adapter positions, firstChild through firstChild +
     * visibleItemCount, clamped to the last item; a value of -1 in either field makes
     * executeTimeTickActions skip its work.
     */
    int firstChild, visibleItemCount;
    
    // ========================================================================================== 
    // MANAGERS
    // ========================================================================================== 
    
    private ScheduleCache catchupManager;
    /**
     * Each manager is a singleton that is fetched in onCreate, given this fragment as listener in
     * onResume and released in onPause.
     */
    private CatalogCache vodManager;
    private ChannelCatalogManager l7dManager;
    private CatalogManager mixedManager;
    public ChannelLinkManager channelManager;
    
    
    
    // ========================================================================================== 
    // LIFECYCLE
    // ========================================================================================== 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The managers are fetched before initialize runs, so subclass setup can already use them.
        channelManager = ChannelLinkManager.getInstance();
        vodManager = CatalogCache.getInstance();
        l7dManager = ChannelCatalogManager.getInstance();
        mixedManager = CatalogManager.getInstance(getActivity());
        ScheduleCache.getInstance();
        catchupManager = ScheduleCache.getInstance();
        
        // The live OTT setting from the GVP configuration decides whether the adapter shows
        // catchup content.
        isCatchupEnabled = AppConfiguration.DefaultImpls.isLiveOttEnabled(GvpConfigManager.INSTANCE);
        
        firstChild = 0;
        // On a tablet the range covers positions firstChild to firstChild + 4, which is five rows;
        // on a phone it covers four rows.
        visibleItemCount = isTablet ? 4 : 3;
        
        // Runs last in onCreate, after the managers and the range are set, and before
        // onCreateView, so the adapter is still null at this point.
        initialize();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        Context context = getActivity();
        
        // Registered again on each resume and paired with the unregister call in onPause.
        epgReceiver = new EpgReceiver(this);
        context.registerReceiver(epgReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.channels"));
        
        // The null check keeps the time tick receiver from being registered a second time if
        // onPause did not clear it.
        if (timeTickReceiver == null)
        {
            timeTickReceiver = new TimeTickReceiver(this);
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            // Refreshes the visible rows straight away, since ACTION_TIME_TICK is only broadcast
            // once a minute.
            executeTimeTickActions();
        }
        
        // Register for recording changes
        registrationId = PvrRecordingManager.getInstance(getActivity()).registerCallback(this);
        // Register for (un)subscription callbacks
        UserRightsCache.loadUserRights(getActivity(), this);
        // register for content download
        new StringBuilder("[registerListener]: ").append(this);
        // All manager listeners are set before refreshOnResume below, so replies to any loads it
        // starts reach this fragment.
        channelManager.registerListener(this);
        new StringBuilder("[registerListener]: ").append(this);
        vodManager.registerListener(this);
        new StringBuilder("[registerListener]: ").append(this);
        l7dManager.registerListener(this);
        new StringBuilder("[registerListener]: ").append(this);
        catchupManager.registerListener(this);
        new StringBuilder("[registerListener]: ").append(this);
        mixedManager.setListener(this);
        
        // The subclass hook runs after every receiver and listener is in place.
        refreshOnResume();
    }

    /**
     * Launches downloads of the current visible channels and populates with VoD, L7D, ... content.
     */
    protected void downloadVisibleChannels()
    {
        // There is nothing to load before onCreateView has built the adapter or while it has no
        // rows.
        if (adapter == null || adapter.getItemCount() == 0)
        {
            return;
        }

        int firstCompleteItem = firstChild;
        // Example: with firstChild 5, visibleItemCount 3 and 7 items, lastCompleteItem is 8, which
        // is clamped to 6, so positions 5 and 6 are loaded.
        int lastCompleteItem = firstCompleteItem + visibleItemCount;

        if (lastCompleteItem >= adapter.getItemCount())
        {
            lastCompleteItem = adapter.getItemCount() - 1;
        }

        for (int position = firstCompleteItem; position <= lastCompleteItem; position++)
        {
            ItaasChannel currentChannel = adapter.getChannel(position);
            // Special channels are not downloaded here, because onLinksLoaded fills them from
            // links instead.
            if (currentChannel != null && !currentChannel.isSpecialChannel)
            {
                new StringBuilder("[downloadVisibleChannels]: ").append(currentChannel.title).append(" - ").append(currentChannel.id);
                downloadChannel(currentChannel);
            }
        }
    }
    
    /**
     * Refreshes the visible channels and sections on every time tick
     */
    /* package */final void executeTimeTickActions()
	{
		// A value of -1 in either field means there is no range to refresh.
		if( firstChild == -1 || visibleItemCount == -1 )
		{
			return;
		}
		if( adapter != null )
		{				    			
    			// Same clamp as in downloadVisibleChannels: with firstChild 0, visibleItemCount 4
    			// and 3 items, 4 is not below 3, so the last position is 2. With no items it is
    			// -1, and the loop is skipped.
    			int correctLastItem = firstChild + visibleItemCount < adapter.getItemCount() ? firstChild + visibleItemCount : adapter.getItemCount() - 1;
			
     			new StringBuilder("[executeTimeTickActions] Update generic and live sections ... mFirstChild[")
     					.append(firstChild).append("]  mVisibleItemCount[").append(visibleItemCount).append("]");
     			
             for (int position = firstChild; position <= correctLastItem; position++)
             {
                 ItaasChannel currentChannel = adapter.getChannel(position);
                 adapter.updateTimeTick(currentChannel);
             }
             
             // Sections are updated even when the loop updated no rows.
             updateSections();
		}
	}
    
    /**
     * Called at the end of onResume, after all listeners are registered.
     */
    protected abstract void refreshOnResume();
    
    /**
     * Triggers the download of the channel content
     * @param channel the channel to download content for
     */
    protected final void downloadChannel(ItaasChannel channel)
    {
        // A null channel is ignored, so the fallback to VOD below only covers channel types that
        // map to no other case.
        if (channel == null)
        {
            return;
        }

        ChannelType channelType = ChannelType.VOD;
        if (channel != null)
        {
            channelType = ChannelType.fromInt(channel.channelType);
        }
        

        // Each channel type goes to one manager: L7D to the channel catalog manager, LIVE to the
        // schedule cache, combined types to the mixed catalog manager, and VOD or any other type
        // to the VOD cache. Replies come back through the callbacks below.
        switch (channelType)
        {
            case L7D:
                new StringBuilder("[downloadChannel]: L7D - ").append(channel.title).append(" - ").append(channel.id);
                l7dManager.downloadChannelCatalogItems(getActivity(), channel);
                break;

            case LIVE:
                new StringBuilder("[downloadChannel]: LIVE - ").append(channel.title).append(" - ").append(channel.id);
                catchupManager.downloadChannelCatalogItems(getActivity(), channel);
                break;

            case LIVE_L7D:
            case VOD_LIVE:
            case VOD_L7D:
            case VOD_LIVE_L7D:
                new StringBuilder("[downloadChannel]: ALL - ").append(channel.title).append(" - ").append(channel.id);
                mixedManager.loadChannelItems(getActivity(), channel);
                break;

            case VOD:
            default:
                new StringBuilder("[downloadChannel]: VOD - ").append(channel.title).append(" - ").append(channel.id);
                vodManager.downloadChannelCatalogItems(getActivity(), channel);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Create fragment view
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // The list and its adapter are built again every time the view is created, so the adapter
        // field always points to the current view.
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.home_recyclerView);

        // Create linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // A vertical, non-reversed layout; the scroll listener below is given the same layout
        // manager.
        recyclerView.setLayoutManager(layoutManager);

        // set adapter 
        adapter = new HomeChannelAdapter(getActivity().getApplicationContext(), this, new BannerClickHandler(getActivity()), isCatchupEnabled);
        
        // Earlier scroll listeners are cleared before one is added, so a reused RecyclerView does
        // not report scrolling twice.
        recyclerView.setAdapter(adapter);
        
        // First, remove previously added scroll listeners
        recyclerView.clearOnScrollListeners();
        // Then, add scroll listener
        recyclerView.addOnScrollListener(new ScrollListener(this, layoutManager));
        
        // add bottom padding
        recyclerView.setPadding(0, 0, 0, getBottomPadding());
        
        // Subclass view setup runs after the adapter and padding are set, so it can rely on both.
        setupViews();

        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        
        // Uses the id returned when the callback was registered in onResume.
        PvrRecordingManager.getInstance(getActivity()).unregisterCallback(registrationId);
        UserRightsCache.removeListener(this);
        channelManager.unregisterListener();
        vodManager.unregisterListener();
        channelManager.unregisterListener();
        l7dManager.unregisterListener();
        catchupManager.unregisterListener();
        mixedManager.clearListener();
        
        Activity activity = getActivity();
        // Activity and receiver are checked for null before unregistering, and the field is
        // cleared so the next onResume registers the receiver again.
        if (activity != null && timeTickReceiver != null)
        {
            activity.unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
        
        Context context = getActivity();
        if (context != null && epgReceiver != null)
        {
            context.unregisterReceiver(epgReceiver);
            epgReceiver = null;
        }
        
        // The subclass cleanUp runs after every listener and receiver is released.
        cleanUp();
    }
    
    protected abstract void cleanUp();

    @Override
    public final void onLinksCleared()
    {
        // With links cleared, the featured area is flagged as empty and every row is redrawn.
        adapter.recommendedNoContent = true;
        adapter.notifyDataSetChanged();
        
        // The load trace is stopped whether links arrive or are cleared.
        trackLoadEvent();
    }
    
    /**
     * Update the given list of channels to add schedules and links where needed.
     * @param epgLinks the map of loaded epg links
     */
    @Override
    public final void onLinksLoaded(LongSparseArray<List<ItaasLink>> epgLinks)
    {
        // Links have arrived, so the featured area is no longer flagged as empty.
        adapter.recommendedNoContent = false;
        
        // Rows to drop are collected here and removed after the loop, so the list is not changed
        // while it is being iterated.
        List<ItaasChannel> channelsToRemove = new ArrayList<ItaasChannel>();
        boolean discardFeatured = false;
        boolean discardEpg = false;

        for (ItaasChannel channel : adapter.channels)
        {
            // Links are keyed by channel id, and a channel with no entry gets null.
            List<ItaasLink> links = epgLinks.get(channel.id);

            // The root channel holds the featured pager and the promotions.
            if (channel.id == adapter.rootChannelId)
            {
                if (links != null)
                {
                    // Enable paging depending on the number of links and the device type
                    SmoothScrollViewPager pager = adapter.recommendedPager;
                    int size = links.size();
                    if (pager != null)
                    {
                        boolean isTabletDevice = DeviceUtils.isTablet(adapter.context);
                        // Paging rule: one link turns paging off, two links turn it on only on a
                        // tablet, and three or more turn it on.
                        pager.setPagingEnabled(size != 1
                            && (size != 2 || isTabletDevice));
                    }

                    List<ItaasLink> limitedLinks = null;
                    
                    // At most 7 featured links
                    if (links.size() > 7)
                    {
                        // subList is a view of the original list, while the else branch copies the
                        // links; both keep at most 7.
                        limitedLinks = links.subList(0, 7);
                    }
                    else
                    {
                        limitedLinks = new ArrayList<ItaasLink>(links);
                    }
                    // limitedLinks is never null here, so an empty link list is what marks the
                    // featured area for removal.
                    if (limitedLinks != null && !limitedLinks.isEmpty())
                    {
                        // Refresh the featured links only when they changed
                        CoverBannerAdapter linkAdapter = adapter.recommendedAdapter;
                        // The featured adapter is refilled and redrawn only when its links differ
                        // from the new ones.
                        if (!DeviceUtils.areListsEqual(linkAdapter.links, limitedLinks))
                        {
                            linkAdapter.links.clear();
                            linkAdapter.links.addAll(limitedLinks);
                            linkAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        discardFeatured = true;
                    }

                    // Add the filtered links to the adapter
                    List<ItaasLink> filteredLinks = ChannelLinkManager.filterSubscriptionLinks(links);

                    // Promotions are set only when filtering leaves some links; if none remain and
                    // the root channel is the last row, that row is removed.
                    if (filteredLinks != null && !filteredLinks.isEmpty())
                    {
                        adapter.setPromotions(filteredLinks);
                    }
                    else if (adapter.channels.get(adapter.channels.size() - 1).id == adapter.rootChannelId)
                    {
                        // the highlighted channel is the last one, so it has to be removed
                        discardEpg = true;
                    }
                }
            }
            else if (channel.isSpecialChannel && channel.id != adapter.catchupChannelId)
            {
                List<ItaasLink> limitedLinks = null;
                // If CONTENTS_COUNT is 0 or less, limitedLinks stays null and every special
                // channel other than catchup is removed.
                if (HomeCarouselConfig.CONTENTS_COUNT > 0)
                {
                    if (links == null || links.isEmpty())
                    {
                        links = null;
                    }
                    else if (links.size() > HomeCarouselConfig.CONTENTS_COUNT)
                    {
                        // Example: with CONTENTS_COUNT 10 and 15 links, the carousel gets the
                        // first 10.
                        limitedLinks = links.subList(0, HomeCarouselConfig.CONTENTS_COUNT);
                    }
                    else
                    {
                        limitedLinks = new ArrayList<ItaasLink>(links);
                    }
                }

                if (limitedLinks != null && !limitedLinks.isEmpty())
                {
                    adapter.getContentAdapter(channel).setItems(limitedLinks);
                }
                else
                {
                    // A special channel with no usable links is dropped from the list.
                    channelsToRemove.add(channel);
                }
            }
        }

        // The list is changed and redrawn only when something was marked for removal.
        if (!channelsToRemove.isEmpty() || discardEpg || discardFeatured)
        {
            // The featured row is removed only if the root channel is the first row.
            if (discardFeatured
                && adapter.channels.get(0).id == adapter.rootChannelId)
            {
                adapter.channels.remove(0);
            }
            // The isEmpty check matters when the root channel is the only row and both flags are
            // set: the first removal leaves the list empty, and get would otherwise fail.
            if (discardEpg 
                && !adapter.channels.isEmpty()
                && adapter.channels.get(adapter.channels.size() - 1).id == adapter.rootChannelId)
            {
                adapter.channels.remove(adapter.channels.size() - 1);
            }
            for (ItaasChannel channel : channelsToRemove)
            {
                // Removal uses the channel objects collected during the loop, so rows shifted by
                // the earlier removals are still found.
                adapter.channels.remove(channel);
            }
            
            adapter.notifyDataSetChanged();
        }
 
        // Stops the load trace once the links have been applied.
        trackLoadEvent();
    }
    
    /**
     * Tracks the home load event
     */
    private void trackLoadEvent()
    {
        // Stops the trace named "_load" for the current activity.
        TraceManager.stopTrace(getActivity(), "_load");
    }
    
    @Override
    public final void onRightsLoadFailed()
    {
        // The cast picks the List<Subscription> overload of setSubscriptions for the null
        // argument.
        adapter.setSubscriptions((List<Subscription>) null);
    }

    @Override
    public final void onRightsUpdated(List<UserRight> rights, List<Subscription> subs)
    {
        new StringBuilder("[onUserSubscriptionCompleted]: ").append(subs);
        // Passes the new subscriptions to the adapter; the rights list is not used here.
        adapter.setSubscriptions(subs);
    }
    
    @Override
    public final void onSuccess(ItaasChannel channel, List<L7DItem> items)
    {
        new StringBuilder("[onL7DCatalogItemsSuccess]").append(channel.title).append(" - ").append(channel.id);
        // Passes the L7D items for the channel to its row in the adapter.
        adapter.setL7dItems(channel, items);
    }
    
    @Override
    public final void onFailure(ItaasChannel channel)
    {
        // On failure the adapter is told to mark the channel's row as dismissed.
        new StringBuilder("[onL7DCatalogItemsFailure]").append(channel.title).append(" - ").append(channel.id);
        // Mark as failure
        adapter.markDismissed(channel);
    }

    @Override
    public final void onVodCatalogLoaded(ItaasChannel channel, List<ItaasVodCatalogItem> items)
    {
        new StringBuilder("[onVoDCatalogItemsSuccess]").append(channel.title).append(" - ").append(channel.id);
        // Process loaded items
        adapter.setVodItems(channel, items);
    }
    
    @Override
    public final void onVodCatalogFailed(ItaasChannel channel)
    {
        new StringBuilder("[onVoDCatalogItemsFailure]").append(channel.title).append(" - ").append(channel.id);
        // Mark as failure
        adapter.markDismissed(channel);
    }

    @Override
    public final void onGenericCatalogItemsSuccess(ItaasChannel channel, List<ItaasGenericCatalogItem> items)
    {
        new StringBuilder("[onGenericCatalogItemsSuccess]").append(channel.title).append(" - ").append(channel.id);
        // Check return data
        adapter.setGenericItems(channel, items);
    }
    
    @Override
    public final void onGenericCatalogItemsFailure(ItaasChannel channel)
    {
        new StringBuilder("[onGenericCatalogItemsFailure]").append(channel.title).append(" - ").append(channel.id);
        // Mark as failure
        adapter.markDismissed(channel);
    }

    @Override
    public void onRetry()
    { 
        // NO OP
    }

    @Override
    public final void onDismiss()
    {
        // Dismissing hands control to the subclass to reload its data.
        reloadData();
    }

    @Override
    public final void onEmpty()
    {
        // NO OP
        
    }

    @Override
    public final void onChannelRetry(ItaasChannel item)
    {
        // A retry goes back through downloadChannel, so the channel is sent to the same manager by
        // type.
        downloadChannel(item);
    }

    @Override
    public final void onRecentlyUpdated()
    {
        // Any recent update redraws every row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onStateChanged(PVRRecordingStateType state)
    {
        // A change in recording state can affect any row, so all rows are redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSchedulesLoaded(ItaasChannel channel, List<ItaasSchedule> schedules)
    {
        new StringBuilder("[onSchedulesSuccess]").append(channel.title).append(" - ").append(channel.id);
        // Schedules are filtered against the server clock instead of the device clock.
        schedules = 
            DeviceUtils.filterSchedules(getActivity().getApplicationContext(), schedules, GvpConfiguration.getServerTimeSeconds());

        // Cuts the schedules to the same carousel size used for special channels.
        schedules = DeviceUtils.limitItems(schedules, HomeCarouselConfig.CONTENTS_COUNT);

        // The copy into an ArrayList of LiveSchedule compiles only because ItaasSchedule is a
        // LiveSchedule.
        adapter.setLiveItems(channel, new ArrayList<LiveSchedule>(schedules));
    }

    @Override
    public final void onSchedulesFailed(ItaasChannel channel)
    {
        new StringBuilder("[onSchedulesFailure]").append(channel.title).append(" - ").append(channel.id);
        
        // Mark as failure
        adapter.markDismissed(channel);
    }
    
    /**
     * Tracks the ids of the currently visible channels (-1 for missing ones)
     * @param fragment the fragment whose visible channels are tracked
     */
    static void trackVisibleChannels(HomeBaseFragment fragment)
    {
        // Static and given the fragment explicitly; it does nothing before the adapter exists or
        // while it has no rows.
        if (fragment.adapter == null || fragment.adapter.getItemCount() == 0)
        {
            return;
        }

        int firstCompleteItem = fragment.firstChild;
        // Uses the same inclusive, clamped range as downloadVisibleChannels.
        int lastCompleteItem = fragment.visibleItemCount + firstCompleteItem;

        if (lastCompleteItem >= fragment.adapter.getItemCount())
        {
            lastCompleteItem = fragment.adapter.getItemCount() - 1;
        }

        ArrayList<Long> channelIds = new ArrayList<>();
        for (int position = firstCompleteItem; position <= lastCompleteItem; position++)
        {
            ItaasChannel currentChannel = fragment.adapter.getChannel(position);
            // A position with no channel is recorded as -1, so the list keeps one entry for each
            // position in the range.
            channelIds.add(Long.valueOf(currentChannel != null ? currentChannel.id : -1L));
        }

        // Sends the first position and the channel ids with the subclass's event type from
        // getTracker.
        AnalyticsTracker.trackScrollEvent(fragment.getActivity(), fragment.getTracker(), firstCompleteItem, channelIds);
    }
    
    /**
     * Launches the subclass-specific commands to initialize the fragment
     */
    protected abstract void initialize();
    
    /**
     * Triggers the subclass-specific update of given sections
     */
    protected abstract void updateSections();
    
    /**
     * Returns the subclass-specific bottom padding for the fragment
     * @return the bottom padding
     */
    protected abstract int getBottomPadding();

    /**
     * Triggers the subclass-specific initialization of the visual elements in the view
     */
    protected abstract void setupViews();
    
    /**
     * Requests the subclass-specific data provider for reloading 
     */
    protected abstract void reloadData();
    
    /**
     * Returns the analytics event type used when tracking the visible channels
     * @return a PlayerEventType
     */
    protected abstract PlayerEventType getTracker();
}

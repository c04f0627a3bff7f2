package com.melvero.mca.go.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.movistarplay.R;

import com.melvero.mca.go.analytics.tracking.Analytics;
import com.melvero.mca.go.analytics.tracking.ChannelImpressionTracker;
import com.melvero.mca.go.analytics.types.AnalyticsEventType;
import com.melvero.mca.go.catchup.data.managers.CatchupManager;
import com.melvero.mca.go.catchup.data.managers.listeners.CatchupListener;
import com.melvero.mca.go.common.helpers.AppHelper;
import com.melvero.mca.go.common.fragments.BaseFragment;
import com.melvero.mca.go.common.utils.ScreenUtils;
import com.melvero.mca.go.common.widgets.viewpagers.SmoothScrollViewPager;
import com.melvero.mca.go.home.adapters.data.ChannelDataListener;
import com.melvero.mca.go.home.adapters.data.ChannelDataSource;
import com.melvero.mca.go.home.adapters.links.LinkAdapter;
import com.melvero.mca.go.home.adapters.channels.ChannelAdapter;
import com.melvero.mca.go.home.adapters.channels.GenericItemAdapter;
import com.melvero.mca.go.home.adapters.channels.L7DItemAdapter;
import com.melvero.mca.go.home.adapters.channels.RelatedContentAdapter;
import com.melvero.mca.go.home.adapters.channels.ScheduleAdapter;
import com.melvero.mca.go.home.constants.HomeConstants;
import com.melvero.mca.go.home.managers.mixed.MixedManager;
import com.melvero.mca.go.home.managers.mixed.listeners.MixedManagerListener;
import com.melvero.mca.go.home.managers.l7d.L7DManager;
import com.melvero.mca.go.home.managers.l7d.listeners.L7DManagerListener;
import com.melvero.mca.go.home.managers.channels.ChannelManager;
import com.melvero.mca.go.home.managers.channels.listeners.ChannelManagerListener;
import com.melvero.mca.go.home.managers.vod.VodManager;
import com.melvero.mca.go.home.managers.vod.listeners.VodManagerListener;
import com.melvero.mca.gvpclient.AppConfig;
import com.melvero.mca.gvpclient.services.NetworkManager;
import com.melvero.mca.gvpclient.services.PVRChangeListener;
import com.melvero.mca.gvpclient.services.SubscriptionLoader;
import com.melvero.mca.gvpclient.services.listeners.UserRightsListener;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared base for home screens: lists channels, loads content for the visible rows and refreshes
 * them on every minute tick while resumed.
 */
@SuppressLint("NewApi")
public abstract class HomeBaseFragment extends BaseFragment implements CatchupListener,
    ChannelDataListener, MixedManagerListener, L7DManagerListener, ChannelManagerListener, VodManagerListener, PVRChangeListener, UserRightsListener
{
    // ========================================================================================== 
    // CONSTANTS
    // ========================================================================================== 
    
    /** log tag */
    static final String TAG = "HomeBaseFragment";
    
    // ========================================================================================== 
    // MEMBERS
    // ========================================================================================== 
    
    protected ChannelAdapter adapter;
    
    /**
     * Both receivers are registered in onResume and unregistered and nulled in onPause, so every
     * registration has a matching release.
     */
    private BroadcastReceiver timeTickReceiver;
    private BroadcastReceiver epgReceiver;
    
    /** Registration Id for network listener */
    protected int registrationId;
    
    protected boolean isCatchupEnabled;
    
    /**
     * Window of rows handled by downloads, ticks and tracking: positions firstChild to firstChild
     * + visibleItemCount inclusive. -1 in either field stops the time-tick refresh.
     */
    int firstChild, visibleItemCount;
    
    // ========================================================================================== 
    // MANAGERS
    // ========================================================================================== 
    
    private CatchupManager catchupManager;
    private VodManager vodManager;
    private L7DManager l7dManager;
    private MixedManager mixedManager;
    public ChannelManager channelManager;
    
    
    
    // ========================================================================================== 
    // LIFECYCLE
    // ========================================================================================== 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The managers are shared singletons. This fragment only attaches itself as their listener
        // between onResume and onPause.
        channelManager = ChannelManager.getInstance();
        vodManager = VodManager.getInstance();
        l7dManager = L7DManager.getInstance();
        mixedManager = MixedManager.getInstance(getActivity());
        CatchupManager.getInstance();
        catchupManager = CatchupManager.getInstance();
        
        isCatchupEnabled = AppHelper.getInstance().isCatchupEnabled();
        
        firstChild = 0;
        // Tablets use a wider row window. With firstChild 0 this covers rows 0..4 on a tablet and
        // rows 0..3 on a phone.
        visibleItemCount = isTablet ? 4 : 3;
        
        // Runs after the managers and the row window are set, so subclasses can rely on them here.
        initialize();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        Context context = getActivity();
        
        // A new EPG receiver is registered on every resume. onPause unregisters it, so
        // registrations do not pile up across resumes.
        epgReceiver = new EpgReceiver(this);
        context.registerReceiver(epgReceiver, new IntentFilter("com.melvero.mca.gvpclient.request.epg.channels"));
        
        // The null check keeps the tick receiver from being registered twice. onPause nulls it, so
        // the next resume registers it again.
        if (timeTickReceiver == null)
        {
            timeTickReceiver = new TimeTickReceiver(this);
            getActivity().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            // ACTION_TIME_TICK only fires on minute boundaries, so the refresh runs once at once
            // instead of waiting up to a minute.
            executeTimeTickActions();
        }
        
        // Register for network changes
        registrationId = NetworkManager.getInstance(getActivity()).register(this);
        // Register for (un)subscription callbacks
        SubscriptionLoader.register(getActivity(), this);
        // register for content download
        new StringBuilder("[registerListener]: ").append(this);
        // Managers hold this fragment through a WeakReference, so a manager that outlives it does
        // not keep it in memory.
        channelManager.listener = new WeakReference<>(this);
        new StringBuilder("[registerListener]: ").append(this);
        vodManager.listener = new WeakReference<>(this);
        new StringBuilder("[registerListener]: ").append(this);
        l7dManager.listener = new WeakReference<>(this);
        new StringBuilder("[registerListener]: ").append(this);
        catchupManager.listener = new WeakReference<>(this);
        new StringBuilder("[registerListener]: ").append(this);
        mixedManager.listener = new WeakReference<>(this);
        
        // Runs only after every listener is attached, so results triggered from here reach this
        // fragment.
        refreshOnResume();
    }

    /**
     * Launches downloads of the current visible channels and populates with VoD, L7D, ... content.
     */
    protected void downloadVisibleChannels()
    {
        // Nothing to load before onCreateView has built the adapter or while the list is empty.
        if (adapter == null || adapter.getItemCount() == 0)
        {
            return;
        }

        int firstCompleteItem = firstChild;
        // Worked example: firstChild 2 and visibleItemCount 3 give positions 2..5. With only 5
        // items the end is clamped to 4.
        int lastCompleteItem = firstCompleteItem + visibleItemCount;

        if (lastCompleteItem >= adapter.getItemCount())
        {
            lastCompleteItem = adapter.getItemCount() - 1;
        }

        for (int position = firstCompleteItem; position <= lastCompleteItem; position++)
        {
            ItaasChannel currentChannel = adapter.getChannel(position);
            // Special channels get their rows from EPG links in onEpgLinksLoaded, not from the
            // content managers.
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
		// -1 in either window field means there is no known visible range, so nothing is
		// refreshed.
		if( firstChild == -1 || visibleItemCount == -1 )
		{
			return;
		}
		if( adapter != null )
		{				    			
    			// Same window and clamp as downloadVisibleChannels, so both work on the same rows.
    			int correctLastItem = firstChild + visibleItemCount < adapter.getItemCount() ? firstChild + visibleItemCount : adapter.getItemCount() - 1;
			
     			new StringBuilder("[executeTimeTickActions] Update generic and live sections ... mFirstChild[")
     					.append(firstChild).append("]  mVisibleItemCount[").append(visibleItemCount).append("]");
     			
             for (int position = firstChild; position <= correctLastItem; position++)
             {
                 ItaasChannel currentChannel = adapter.getChannel(position);
                 adapter.refreshChannel(currentChannel);
             }
             
             // Lets the subclass refresh its own sections on each minute tick.
             updateSections();
		}
	}
    
    protected abstract void refreshOnResume();
    
    /**
     * Triggers the download of the channel content
     * @param channel the channel to download content for
     */
    protected final void downloadChannel(ItaasChannel channel)
    {
        if (channel == null)
        {
            return;
        }

        ChannelType channelType = ChannelType.VOD;
        if (channel != null)
        {
            channelType = ChannelType.fromInt(channel.channelType);
        }
        

        // Each channel type goes to the manager that loads its content. Results come back through
        // the matching success or failure callback.
        switch (channelType)
        {
            case L7D:
                new StringBuilder("[downloadChannel]: L7D - ").append(channel.title).append(" - ").append(channel.id);
                l7dManager.loadChannel(getActivity(), channel);
                break;

            case LIVE:
                new StringBuilder("[downloadChannel]: LIVE - ").append(channel.title).append(" - ").append(channel.id);
                catchupManager.loadChannel(getActivity(), channel);
                break;

            // Channels that mix VOD, LIVE and L7D content are all loaded by the mixed manager.
            case LIVE_L7D:
            case VOD_LIVE:
            case VOD_L7D:
            case VOD_LIVE_L7D:
                new StringBuilder("[downloadChannel]: ALL - ").append(channel.title).append(" - ").append(channel.id);
                mixedManager.loadChannel(getActivity(), channel);
                break;

            case VOD:
            // Channel types with no case of their own are loaded as VOD.
            default:
                new StringBuilder("[downloadChannel]: VOD - ").append(channel.title).append(" - ").append(channel.id);
                vodManager.loadChannel(getActivity(), channel);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Create fragment view
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.home_recyclerView);

        // Create linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // set adapter 
        adapter = new ChannelAdapter(getActivity().getApplicationContext(), this, new ChannelDataSource(getActivity()), isCatchupEnabled);
        
        // A new adapter is built with each view. Callbacks that run after this point work on the
        // adapter that is currently shown.
        recyclerView.setAdapter(adapter);
        
        // First, remove previously added scroll listeners
        recyclerView.clearOnScrollListeners();
        // Then, add scroll listener
        recyclerView.addOnScrollListener(new ScrollListener(this, layoutManager));
        
        // add bottom padding
        recyclerView.setPadding(0, 0, 0, getBottomPadding());
        
        // Runs after the adapter and scroll listener exist, so subclasses can use them.
        setupViews();

        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        
        // Uses the id stored by the register call in onResume.
        NetworkManager.getInstance(getActivity()).unregister(registrationId);
        SubscriptionLoader.unregister(this);
        channelManager.stopListening();
        new StringBuilder("[unregisterListener] listener[").append(vodManager.listener).append("]");
        vodManager.listener = null;
        channelManager.stopListening();
        new StringBuilder("[unregisterListener] listener[").append(l7dManager.listener).append("]");
        l7dManager.listener = null;
        new StringBuilder("[unregisterListener] listener[").append(catchupManager.listener).append("]");
        catchupManager.listener = null;
        new StringBuilder("[unregisterListener] listener[").append(mixedManager.listener).append("]");
        mixedManager.listener = null;
        
        Activity activity = getActivity();
        // The host activity can already be detached here. The receiver is then left as is.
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
        
        // Runs last, after every listener and receiver has been released.
        cleanUp();
    }
    
    protected abstract void cleanUp();

    @Override
    public final void showLoading()
    {
        // Like the other callbacks, this expects onCreateView to have created the adapter.
        adapter.isLoading = true;
        adapter.notifyDataSetChanged();
        
        trackLoadEvent();
    }
    
    /**
     * Update the given list of channels to add schedules and links where needed.
     * @param epgLinks the map of loaded epg links
     */
    @Override
    public final void onEpgLinksLoaded(LongSparseArray<List<ItaasLink>> epgLinks)
    {
        adapter.isLoading = false;
        
        List<ItaasChannel> channelsToRemove = new ArrayList<ItaasChannel>();
        boolean discardFeatured = false;
        boolean discardEpg = false;

        for (ItaasChannel channel : adapter.channels)
        {
            List<ItaasLink> links = epgLinks.get(channel.id);

            // The highlight channel feeds both the featured pager and the EPG links row.
            if (channel.id == adapter.highlightChannelId)
            {
                if (links != null)
                {
                    // Enable paging depending on the number of links and the device type
                    SmoothScrollViewPager pager = adapter.pager;
                    int size = links.size();
                    if (pager != null)
                    {
                        boolean isTabletDevice = ScreenUtils.isTablet(adapter.context);
                        // Paging is off when the link count equals NO_PAGING_SIZE. At PAGING_SIZE
                        // it is on only for tablets, and for any other count it is always on.
                        pager.setPagingEnabled(size != ChannelAdapter.NO_PAGING_SIZE 
                            && (size != ChannelAdapter.PAGING_SIZE || isTabletDevice));
                    }

                    List<ItaasLink> limitedLinks = null;
                    
                    // At most 7 featured links
                    if (links.size() > 7)
                    {
                        // Caps the featured list at 7. For example, 10 links give the first 7.
                        limitedLinks = links.subList(0, 7);
                    }
                    else
                    {
                        limitedLinks = new ArrayList<ItaasLink>(links);
                    }
                    // An empty link list marks the featured row for removal after the loop.
                    if (limitedLinks != null && !limitedLinks.isEmpty())
                    {
                        // Refresh the featured links only when they changed
                        LinkAdapter linkAdapter = adapter.linkAdapter;
                        // The featured adapter is only rebuilt when its links actually changed.
                        if (!ScreenUtils.areEqual(linkAdapter.items, limitedLinks))
                        {
                            linkAdapter.items.clear();
                            linkAdapter.items.addAll(limitedLinks);
                            linkAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        discardFeatured = true;
                    }

                    // Add the filtered links to the adapter
                    List<ItaasLink> filteredLinks = ChannelManager.filterLinks(links);

                    // When no links pass filterLinks and the highlight channel is the last row,
                    // that trailing row is dropped.
                    if (filteredLinks != null && !filteredLinks.isEmpty())
                    {
                        adapter.addLinks(filteredLinks);
                    }
                    else if (adapter.channels.get(adapter.channels.size() - 1).id == adapter.highlightChannelId)
                    {
                        // the highlighted channel is the last one, so it has to be removed
                        discardEpg = true;
                    }
                }
            }
            else if (channel.isSpecialChannel && channel.id != adapter.excludedChannelId)
            {
                List<ItaasLink> limitedLinks = null;
                // With scheduleLimit 0 or less, limitedLinks stays null, so every special channel
                // is removed.
                if (HomeConstants.scheduleLimit > 0)
                {
                    if (links == null || links.isEmpty())
                    {
                        links = null;
                    }
                    else if (links.size() > HomeConstants.scheduleLimit)
                    {
                        // For example, scheduleLimit 5 and 8 links show the first 5.
                        limitedLinks = links.subList(0, HomeConstants.scheduleLimit);
                    }
                    else
                    {
                        limitedLinks = new ArrayList<ItaasLink>(links);
                    }
                }

                if (limitedLinks != null && !limitedLinks.isEmpty())
                {
                    adapter.getItemAdapter(channel).setItems(limitedLinks);
                }
                else
                {
                    // Rows are only collected here. Removing from adapter.channels while iterating
                    // it would throw ConcurrentModificationException.
                    channelsToRemove.add(channel);
                }
            }
        }

        if (!channelsToRemove.isEmpty() || discardEpg || discardFeatured)
        {
            // The featured row is only removed if it is still at the first position.
            if (discardFeatured
                && adapter.channels.get(0).id == adapter.highlightChannelId)
            {
                adapter.channels.remove(0);
            }
            // The EPG row is only removed if it is still at the last position.
            if (discardEpg 
                && adapter.channels.get(adapter.channels.size() - 1).id == adapter.highlightChannelId)
            {
                adapter.channels.remove(adapter.channels.size() - 1);
            }
            for (ItaasChannel channel : channelsToRemove)
            {
                adapter.channels.remove(channel);
            }
            
            // One notify covers all removals made above.
            adapter.notifyDataSetChanged();
        }
 
        // The load event is tracked both when loading starts and when the links arrive.
        trackLoadEvent();
    }
    
    /**
     * Tracks the home load event
     */
    private void trackLoadEvent()
    {
        Analytics.trackEvent(getActivity(), "_load");
    }
    
    @Override
    public final void onUserSubscriptionFailed()
    {
        adapter.setSubscriptions((List<Subscription>) null);
    }

    @Override
    public final void onUserSubscriptionCompleted(List<Subscription> subs)
    {
        new StringBuilder("[onUserSubscriptionCompleted]: ").append(subs);
        adapter.setSubscriptions(subs);
    }
    
    @Override
    public final void onL7DCatalogItemsSuccess(ItaasChannel channel, List<L7DItem> items)
    {
        new StringBuilder("[onL7DCatalogItemsSuccess]").append(channel.title).append(" - ").append(channel.id);
        // An empty result removes the channel row and its item adapter. The same rule holds for
        // VOD, generic and schedule results.
        if (items.isEmpty())
        {
            adapter.channels.remove(channel);
            adapter.l7dAdapters.remove(channel.id);
            adapter.notifyDataSetChanged();
        }
        else
        {
            // This local variable hides the field. If the channel has no L7D adapter, the items
            // are dropped.
            L7DItemAdapter adapter = this.adapter.l7dAdapters.get(channel.id);
            if (adapter != null)
            {
                adapter.setItems(items);
            }
        }
    }
    
    @Override
    public final void onL7DCatalogItemsFailure(ItaasChannel channel)
    {
        new StringBuilder("[onL7DCatalogItemsFailure]").append(channel.title).append(" - ").append(channel.id);
        // Mark as failure
        adapter.markFailed(channel);
    }

    @Override
    public final void onVoDCatalogItemsSuccess(ItaasChannel channel, List<ItaasVodCatalogItem> items)
    {
        new StringBuilder("[onVoDCatalogItemsSuccess] ").append(channel.title).append(" - ").append(channel.id);
        // Process loaded items
        if (items.isEmpty())
        {
            adapter.channels.remove(channel);
            adapter.vodAdapters.remove(channel.id);
            adapter.notifyDataSetChanged();
        }
        else
        {
            RelatedContentAdapter adapter = this.adapter.vodAdapters.get(channel.id);
            if (adapter != null)
            {
                adapter.setItems(items);
            }
        }
    }
    
    @Override
    public final void onVoDCatalogItemsFailure(ItaasChannel channel)
    {
        new StringBuilder("[onVoDCatalogItemsFailure]").append(channel.title).append(" - ").append(channel.id);
        // Mark as failure
        adapter.markFailed(channel);
    }

    @Override
    public final void onGenericCatalogItemsSuccess(ItaasChannel channel, List<ItaasGenericCatalogItem> items)
    {
        new StringBuilder("[onGenericCatalogItemsSuccess]").append(channel.title).append(" - ").append(channel.id);
        // Check return data
        if (items.isEmpty())
        {
            adapter.channels.remove(channel);
            adapter.genericAdapters.remove(channel.id);
            adapter.notifyDataSetChanged();
        }
        else
        {
            GenericItemAdapter adapter = this.adapter.genericAdapters.get(channel.id);
            if (adapter != null)
            {
                adapter.setItems(items);
            }
        }
    }
    
    @Override
    public final void onGenericCatalogItemsFailure(ItaasChannel channel)
    {
        new StringBuilder("[onGenericCatalogItemsFailure]").append(channel.title).append(" - ").append(channel.id);
        // Mark as failure
        adapter.markFailed(channel);
    }

    @Override
    public void onReady()
    { 
        // NO OP
    }

    @Override
    public final void onReloadRequested()
    {
        reloadData();
    }

    @Override
    public final void onDataEmpty()
    {
        // NO OP
        
    }

    @Override
    public final void onChannelDownloadRequested(ItaasChannel item)
    {
        downloadChannel(item);
    }

    @Override
    public final void onDataChanged()
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPvrRecordingStateChanged(PVRRecordingStateType state)
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onUserRightsLoaded(List<UserRight> rights)
    {
        //Nothing...
    }

    @Override
    public final void onSchedulesSuccess(ItaasChannel channel, List<ItaasSchedule> schedules)
    {
        new StringBuilder("[onSchedulesSuccess]").append(channel.title).append(" - ").append(channel.id);
        // Past schedules are filtered out against the current time before the list is capped at
        // scheduleLimit.
        schedules = 
            ScreenUtils.filterSchedules(getActivity().getApplicationContext(), schedules, AppConfig.getCurrentTime());

        schedules = ScreenUtils.limitList(schedules, HomeConstants.scheduleLimit);

        // A channel with no schedules left after filtering is removed from the list.
        if (schedules != null && !schedules.isEmpty())
        {
            ScheduleAdapter adapter = this.adapter.scheduleAdapters.get(channel.id);
            if (adapter != null)
            {
                adapter.setItems(schedules);
            }
        }
        else
        {
            adapter.channels.remove(channel);
            adapter.scheduleAdapters.remove(channel.id);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSchedulesFailure(ItaasChannel channel)
    {
        new StringBuilder("[onSchedulesFailure]").append(channel.title).append(" - ").append(channel.id);
        
        // Mark as failure
        adapter.markFailed(channel);
    }
    
    /**
     * Tracks the ids of the currently visible channels (-1 for missing ones)
     * @param fragment the fragment whose visible channels are tracked
     */
    static void trackVisibleChannels(HomeBaseFragment fragment)
    {
        // Uses the same row window and clamp as downloadVisibleChannels.
        if (fragment.adapter == null || fragment.adapter.getItemCount() == 0)
        {
            return;
        }

        int firstCompleteItem = fragment.firstChild;
        int lastCompleteItem = fragment.visibleItemCount + firstCompleteItem;

        if (lastCompleteItem >= fragment.adapter.getItemCount())
        {
            lastCompleteItem = fragment.adapter.getItemCount() - 1;
        }

        ArrayList<Long> channelIds = new ArrayList<>();
        for (int position = firstCompleteItem; position <= lastCompleteItem; position++)
        {
            ItaasChannel currentChannel = fragment.adapter.getChannel(position);
            // Positions without a channel are reported as -1, so the list keeps one id per row
            // starting at firstCompleteItem.
            channelIds.add(Long.valueOf(currentChannel != null ? currentChannel.id : -1L));
        }

        ChannelImpressionTracker.trackVisibleChannels(fragment.getActivity(), fragment.getTracker(), firstCompleteItem, channelIds);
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
     * @return an AnalyticsEventType
     */
    protected abstract AnalyticsEventType getTracker();
}

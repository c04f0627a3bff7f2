/*
 * Shows one channel's catalog as pager tabs, with a filter form offering a sort order and a
 * sub-channel. The channel id arrives in a parcelable under the "extraTA" key; if the catalog
 * already holds that channel, setup runs at once, otherwise setup waits for the catalog listener
 * callbacks. Picks in the two ThematicFilterAdapter lists only change pendingSortId and
 * pendingSubChannelId and raise filterPending. scheduleSplashRedirect copies the pending values
 * into sortId and subChannelId and pushes them to the page fragments, while dismissPlayerFragment
 * checks the applied values in the lists again. The value -1 marks an unset id throughout.
 */
package com.melvero.mca.go.thematic.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cl.movistarplay.R;

import com.melvero.mca.go.settings.ContentType;
import com.melvero.mca.go.settings.PlayerEventType;
import com.melvero.mca.go.analytics3.AnalyticsGlobalBuilder;
import com.melvero.mca.go.analytics3.AnalyticsGlobalEvent;
import com.melvero.mca.go.analytics2.AnalyticsTracker;
import com.melvero.mca.go.analytics2.TraceManager;
import com.melvero.mca.go.channels.ChannelCatalog;
import com.melvero.mca.go.channels.callback.ChannelsCallback;
import com.melvero.mca.go.common.activities.ViewPagerActivity;
import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.common.dialog.GridFragment;
import com.melvero.mca.go.common.drawer.items.DrawerItem;
import com.melvero.mca.go.common.util.ChannelNavigator;
import com.melvero.mca.go.common.util.FontUtils;
import com.melvero.mca.go.common.util.ThematicListHelper;
import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.thematic.adapters.ThematicFilterAdapter;
import com.melvero.mca.go.thematic.adapters.ThematicPagerAdapter;
import com.melvero.mca.go.thematic.host.ThematicHost;
import com.melvero.mca.go.thematic.host.ThematicHostActivity;
import com.melvero.mca.go.thematic.models.ThematicExtras;
import com.melvero.mca.go.thematic.models.ThematicItem;
import com.melvero.mca.go.utils.callback.Callback;
import com.melvero.mca.gvpclient.model.config.OrderDefinition;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.type.ChannelType;

import java.util.ArrayList;
import java.util.List;

public class ThematicActivity extends ViewPagerActivity implements GridFragment.RefreshListener, ChannelsCallback, ThematicHost, ThematicHostActivity, Callback {
    private static final String TAG = "ThematicActivity";
    /**
     * The applied sort and the sort picked in the form but not yet applied; both stay -1 until
     * updateDefaultSort runs.
     */
    long sortId = -1, pendingSortId = -1;
    /**
     * channelId comes from the intent; subChannelId is the applied sub-channel and
     * pendingSubChannelId the form's pick, with -1 meaning none.
     */
    long channelId = -1, subChannelId = -1, pendingSubChannelId = -1;
    private ThematicPagerAdapter thematicPagerAdapter;
    private ItaasChannel channel = null;
    private String channelTitle = null;
    private ChannelType channelType = ChannelType.VOD;
    private ThematicFilterAdapter sortAdapter, subChannelAdapter;
    /**
     * Set when the form shows no sub-channel list, so that applying filters falls back to the
     * channel's own id.
     */
    private boolean noSubChannels = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TraceManager.startTrace(this, "_load");
        super.onCreate(savedInstanceState);
        ChannelCatalog channelCatalog = ChannelCatalog.getInstance(this);

        // The intent and its extras can both be null when the activity is launched without
        // arguments; channelId then stays -1 and no channel is set up.
        if (null != this.getIntent() && null != this.getIntent().getExtras()) {
            Bundle extras = this.getIntent().getExtras();
            ThematicExtras thematicExtras = extras.getParcelable("extraTA");

            if (null != thematicExtras && null != channelCatalog) {
                channelId = thematicExtras.channelId;
                subChannelId = thematicExtras.subChannelId;

                String onCreate = "[onCreate]: channelId[" + thematicExtras.channelId + "]  mSubChannelId[" + subChannelId + "]";
            }
        }

        // When the channel is not loaded yet, setup waits for onLoaded or onLoadFailed, and both
        // unregister this listener.
        if (channelId > 0) {
            ItaasChannel channel = ChannelCatalog.getInstance(this).getChannelById(channelId);
            if (null == channel) { // Try waiting for callback...
                ChannelCatalog.getInstance(this).registerListener(this);

            } else { // Channel already exists...
                initChannel(channel);
            }
        }
        // Runs before the channel is set up when the catalog is still loading, so it then passes a
        // null channel; onContentCleared sends the event again later.
        setIndicatorColor();
    }

    /**
     * Only sends a CHANNEL analytics event carrying the current channel with the "grid" label.
     */
    private void setIndicatorColor() {
        Analytics.getEventListener().onEvent(new AnalyticsGlobalBuilder()
            .setEvent(AnalyticsGlobalEvent.CHANNEL)
            .setActivity(this)
            .setChannel(channel, "grid")
            .build());
    }

    /**
     * Stores the channel, picks its type and default sort, then builds the pager. It must run
     * before sendHintToUnderlayingFragment or scheduleSplashRedirect, which use
     * thematicPagerAdapter and channel without checking for null.
     */
    private void initChannel(ItaasChannel channel) {
        this.channel = channel;
        channelTitle = channel.title;

        // A type of NONE is treated as VOD_LIVE_L7D, which is the only type that can give four
        // tabs.
        ChannelType channelType = ChannelType.fromInt(channel.channelType);
        this.channelType = (channelType != ChannelType.NONE) ?
                channelType : ChannelType.VOD_LIVE_L7D;

        // Must come after the two assignments above, because updateDefaultSort reads this.channel
        // and this.channelType.
        updateDefaultSort();
        // Subscribed-only filtering starts on only when the channel offers the subscribed filter
        // and the configuration enables it by default.
        thematicPagerAdapter = new ThematicPagerAdapter(fragmentManager, this, this, this.channelType, channel.showSubscribedFilter && AppConfiguration.DefaultImpls.isShowOnlySubscribedByDefault(GvpConfigManager.INSTANCE));
        setupPagerWithFilter(channelTitle, thematicPagerAdapter, false, R.layout.widget_thematic_filter_form);
        // Tabs are hidden when there is a single page, e.g. a VOD channel, or VOD_LIVE_L7D with
        // both live and L7D disabled.
        setTabStripVisible(thematicPagerAdapter.getCount() > 1);
        setCurrentPage(0);

        if (channel.showSubscribedFilter) {
            performLogout();
        }
    }

    /**
     * Live channels use liveDefaultOrder and all other types use vodDefaultOrder. The id is kept
     * if the config supports it or if no order definitions exist; otherwise the first definition's
     * id replaces it. For example, an unsupported 7 with definitions [2, 5] gives 2. The pending
     * value is reset to match, which drops any pick that was not applied.
     */
    private void updateDefaultSort() {
        if (null == channel)
            return;

        int orderId = (channelType == ChannelType.LIVE) ?
                channel.liveDefaultOrder : channel.vodDefaultOrder;

        List<OrderDefinition> orderDefinitions = GvpConfigManager.INSTANCE.getOrderDefinitions();

        sortId = (GvpConfigManager.INSTANCE.isSupportedCode(orderId) || orderDefinitions == null || orderDefinitions.size() <= 0) ?
                orderId : orderDefinitions.get(0).getId();
        pendingSortId = sortId;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // filterForm can be null before the pager is set up; once it exists, its width is
        // recalculated for the new configuration.
        if (null != filterForm && null != filterForm.getLayoutParams()) {
            filterForm.getLayoutParams().width = FontUtils.getFloatingWidth(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ChannelCatalog catalog = ChannelCatalog.getInstance(this);
        ItaasChannel subChannel = catalog.getChannelById(subChannelId);

        // Catchup channels report a genre event and all other channels a channel-pair event, each
        // with the channel and the current sub-channel.
        if(catalog.isCatchupChannel(channel)){
            AnalyticsTracker.trackGenreEvent(this, channel, subChannel, PlayerEventType.BROWSE_CATCHUPCHANNEL_ACCESS, -1);
        }else{
            AnalyticsTracker.trackChannelPairEvent(this, channel, subChannel, PlayerEventType.BROWSE_THEMATICAREA_ACCESS);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters unconditionally, which covers an activity that closes before the catalog
        // finished loading.
        ChannelCatalog.getInstance(this).unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public final boolean usesDrawerNavigation() {
        return ChannelCatalog.getInstance(getApplicationContext()).isDrawerChannel(channel);
    }

    @Override
    public final void onRefresh() {
        isSearchScreen();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs when any of the first three checks is true or the channel is
        // a drawer channel. Otherwise, without main-menu selection the channel is reopened. With
        // main-menu selection, navigation to the current drawer item's section is tried, and
        // default back runs only if that navigation fails or no item is current.
        if (isPlayerActive() || isVodDetailOnTop() || openAboutPreferences() || usesDrawerNavigation()) {
            super.onBackPressed();
        } else {
            if (!GvpConfigManager.INSTANCE.isMainMenuSelectionEnabled()) {
                openChannel(channel);
            } else {
                DrawerItem currentItem = this.getCurrentDrawerItem();
                if (null != currentItem) {
                    String onBackPressed = "[onBackPressed] " + currentItem;

                    if (!ChannelNavigator.INSTANCE.navigateToSection(currentItem.getSection(), channel)) {
                        super.onBackPressed();

                    } else {
                        return;
                    }

                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public final String openAudioSubtitlesPreferences() {
        // Returns the channel title, which is null until a channel is set up.
        return channelTitle;
    }

    @Override
    public final void fetchGvpSession() {
        // Without a channel it returns early, leaving both lists unbuilt and both adapters null;
        // dismissPlayerFragment tolerates the null adapters.
        if (null == channel)
            return;

        RecyclerView sortTypeListView = filterForm.findViewById(R.id.filter_sorttype);
        sortTypeListView.setNestedScrollingEnabled(false);
        ArrayList<ThematicItem> sortElementList = new ArrayList<>();
        List<OrderDefinition> orderDefinitions = GvpConfigManager.INSTANCE.getOrderDefinitions();

        if (null != orderDefinitions) {
            String[] sortTexts = getDefaultOrderings();
            for (OrderDefinition orderDefinition : orderDefinitions) {
                int sortIndex = orderDefinition.getId();
                // Definition ids index the default ordering texts. An id outside that array gets
                // an empty label, e.g. id 5 with three texts.
                String sortText = (sortIndex >= 0 && sortIndex < sortTexts.length) ? sortTexts[sortIndex] : "";
                sortElementList.add(new ThematicItem(sortText, sortIndex));
            }
        }

        // The list starts checked on the applied sortId; later picks only change the pending
        // value.
        sortAdapter = new ThematicFilterAdapter(sortElementList, sortId, (id, selected) -> onSortSelected(id, selected));
        ThematicListHelper.setupFilterList(sortTypeListView, sortAdapter, this);

        // Children of a catchup channel get no sub-channel list.
        if (!ChannelCatalog.getInstance(this).isChildOfCatchup(channel)) {
            List<ItaasChannel> channels = null;
            if (null != channel) {
                channels = ChannelCatalog.getInstance(this).getSubcategoryItems(channel.id);
            }

            if (null != channels && !channels.isEmpty()) {
                // getChannelId falls back to the first sub-category, so with no earlier selection
                // the first sub-channel is checked and stored as applied.
                subChannelId = getChannelId();
                ArrayList<ThematicItem> thematicItems = ThematicListHelper.buildChannelItems(channels);
                subChannelAdapter = new ThematicFilterAdapter(thematicItems, subChannelId, (id, selected) -> onSubChannelSelected(id, selected));
                RecyclerView subChannelList = filterForm.findViewById(R.id.filter_subchannels);
                subChannelList.setNestedScrollingEnabled(false);
                ThematicListHelper.setupFilterList(subChannelList, subChannelAdapter, this);

            } else {
                // Hiding the title and setting noSubChannels makes scheduleSplashRedirect use the
                // channel's own id.
                filterForm.findViewById(R.id.filter_subchannels_title).setVisibility(View.GONE);
                noSubChannels = true;
            }

        } else {
            filterForm.findViewById(R.id.filter_subchannels_title).setVisibility(View.GONE);
            noSubChannels = true;
        }
    }

    /**
     * Sort picks come from row clicks and dismissPlayerFragment, and both pass selected as true,
     * so the flag is not read.
     */
    private void onSortSelected(long id, boolean selected) {
        pendingSortId = id;
        filterPending = true;
    }

    private void onSubChannelSelected(long id, boolean selected) {
        // A deselect maps to -1, meaning no sub-channel.
        pendingSubChannelId = (selected) ? id : -1;
        filterPending = true;
    }

    @Override
    public final void sendHintToUnderlayingFragment(boolean subscribedFilterEnabled) {
        // Reloads every created page for getChannelId() with isAll false, then shows the channel
        // id as toolbar text, or an empty string when channelId is -1.
        thematicPagerAdapter.updateFilters(getChannelId(), false, requestSession());
        showToolbarText(channelId != -1 ? String.valueOf(channelId) : "");
    }

    @Override
    public final long getChannelId() { // TA
        // Lookup order: the applied sub-channel, then the channel's first sub-category, then the
        // channel's own id, and -1 when there is no channel. For example, with no sub-channel and
        // sub-categories [41, 42], the result is 41.
        if (subChannelId != -1)
            return subChannelId;

        if (null != this.channel) {
            List<ItaasChannel> subcategoryItems = ChannelCatalog.getInstance(this).getSubcategoryItems(channel.id);
            return (null != subcategoryItems && !subcategoryItems.isEmpty()) ? subcategoryItems.get(0).id : channel.id;
        }
        return -1;
    }

    @Override
    public final ItaasChannel getChannel() {
        return channel;
    }

    @Override
    public final void scheduleSplashRedirect() {
        sortId = pendingSortId;
        subChannelId = pendingSubChannelId;

        // With no sub-channel picked and none available, the channel's own id is used; when
        // sub-channels exist but none is picked, -1 is passed on.
        if (subChannelId == -1 && noSubChannels && null != channel) {
            subChannelId = channel.id;
        }

        // true is the isAll flag passed to each created fragment, unlike
        // sendHintToUnderlayingFragment, which passes false.
        thematicPagerAdapter.updateFilters(subChannelId, true, requestSession());

        // Tracking
        ItaasChannel category = channel;
        // A sub-category is looked up only when the applied id differs from the channel's own id.
        ItaasChannel subCategory = this.subChannelId != category.id ? ChannelCatalog.getInstance(this).getChannelById(subChannelId) : null;

        // Filter events for catchup channels and their children use the catchup event type.
        PlayerEventType event = ChannelCatalog.getInstance(this).isCatchupChannel(category) || ChannelCatalog.getInstance(this).isChildOfCatchup(category) ? PlayerEventType.BROWSE_CATCHUPCHANNEL_FILTER : PlayerEventType.BROWSE_THEMATICAREA_FILTER;

        // getFragmentAt creates the current page's fragment if it does not exist yet.
        AnalyticsTracker.trackSortedChannelEvent(this, category, subCategory, sortId, event, thematicPagerAdapter.getFragmentAt(getCurrentPage()).notifyListener());
    }

    @Override
    public final void dismissPlayerFragment() {
        // selectItem also calls each adapter's listener, so this resets the pending values to the
        // applied ones and raises filterPending.
        if (null != sortAdapter)
            sortAdapter.selectItem(sortId, true);

        if (null != subChannelAdapter)
            subChannelAdapter.selectItem(subChannelId, true);
    }

    @Override
    public final String getOrderBy() {
        // Returns the config manager's formatTime text for the applied sortId.
        return GvpConfigManager.INSTANCE.formatTime(sortId);
    }

    @Override
    public final void onResult(ContentType type, int resultCount, Integer operationTime, String errorTxt) {

        // Looks up the applied sub-channel to label the FILTER event; when nothing is found, a
        // null title is sent.
        ItaasChannel subChannel = ChannelCatalog.getInstance(this).getChannelById((int) subChannelId);
        Analytics.getEventListener().onEvent(new AnalyticsGlobalBuilder()
                .setEvent(AnalyticsGlobalEvent.FILTER)
                .setFilter(type, resultCount, (int) sortId, subChannel != null ? subChannel.title : null)
                .build()
        );
    }

    @Override
    public final void onLoadFailed() {
        ChannelCatalog.getInstance(this).unregisterListener(this);
    }

    @Override
    public final void onLoaded() {
        // Looks the channel up again by channelId. If the catalog still lacks it, the activity
        // stays without a channel, and because the listener is removed either way, no later load
        // sets it up.
        ItaasChannel channel = ChannelCatalog.getInstance(this).getChannelById(channelId);
        if (channel != null) {
            initChannel(channel);
        }
        ChannelCatalog.getInstance(this).unregisterListener(this);
    }

    @Override
    public final void onContentCleared() {
        // Puts the channel title back on the toolbar and sends the CHANNEL event again.
        updateToolbar(channelTitle);
        setIndicatorColor();
    }
}

/*
 * Keeps a process-wide, in-memory tree of channels and runs the chain of asynchronous calls that
 * fills it. Registering a listener starts a load when the catalog is incomplete, older than its
 * lifetime or last failed. The load is driven by the status field: trusted-device sign-in, then
 * the user lookup, then a paginated catalog request, and, only for a known user, a paginated menu
 * request. Each reply comes back into this same object, which reads the status to decide what the
 * reply means and what to call next. The catalog reply fills lookup maps by id and by parent, plus
 * lists of main, catch-up and home channels, and the menu reply picks drawer and home-menu
 * channels out of those maps. Success and failure notifications tell the registered listeners and
 * set the status back to UNKNOWN, so a later load may start.
 */
package com.melvero.mca.go.channels;

import android.content.Context;
import android.util.LongSparseArray;

import com.melvero.mca.go.analytics.Analytics;
import com.melvero.mca.go.channels.callback.ChannelsCallback;
import com.melvero.mca.go.common.config.AppConfiguration;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.user.callback.UserCallback;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.User;
import com.melvero.mca.gvpclient.model.config.ChannelMap;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.MenuType;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.contents.CatalogChannelRequest;
import com.melvero.mca.gvpclient.request.contents.MenuChannelRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

public final class ChannelCatalog extends GvpRequestListener implements UserCallback, GvpSessionListener {

    private static final String TAG = "a";
    /**
     * Lifetime of the cached catalog.
     */
    private static final long CACHE_EXPTIME_SEC = 28800L;
    /**
     * Single instance; volatile so that the double-checked creation in getInstance publishes a
     * fully built object to other threads.
     */
    private static volatile ChannelCatalog instance;
    /**
     * The current {@link GvpConfiguration} object.
     */
    private GvpConfiguration session;

    /**
     * The status of this module
     */
    private Status status = Status.UNKNOWN;

    //MAIN CATEGORIES
    public ItaasChannel rootChannel = null;
    /**
     * This and tvodChannel are set while the catalog is processed, when a direct child of the root
     * has the id read from the channel map; otherwise they keep their previous value.
     */
    public ItaasChannel catchupChannel = null;
    public ItaasChannel tvodChannel = null;

    /**
     * Ids read from the session configuration in onSessionReady, where -1 means not known and
     * makes isInitialized false. They must be set before the catalog reply is processed, because
     * that processing sorts channels by them.
     */
    private long rootChannelId = -1L;
    public long tvTvodChannelId = -1L;
    private long vodCatchupChannelId = -1L;

    /**
     * The channels grouped by the id of their parent channel.
     **/
    private LongSparseArray<ArrayList<ItaasChannel>> channelsByParent;
    /**
     * A list for keeping the direct children of the root channel.
     */
    private ArrayList<ItaasChannel> mainChannels;
    /**
     * A list for keeping the direct children of the catchup channel.
     */
    private ArrayList<ItaasChannel> catchupChannels;
    /**
     * A list for keeping the home channels
     */
    public ArrayList<ItaasChannel> homeChannels;
    /**
     * A list for keeping all the channels by their ids
     */
    private LongSparseArray<ItaasChannel> channelsById;

    /**
     * A list for keeping the drawer channels
     */
    private List<ItaasChannel> drawerChannels;

    /**
     * A list for keeping the home menu channels
     */
    public List<ItaasChannel> homeMenuChannels;

    /**
     * Application context, so the singleton does not keep a shorter-lived context alive.
     */
    private Context context;
    //LISTENERS
    private ArrayList<ChannelsCallback> listeners;
    /**
     * Server time in seconds when the last load chain started; registerListener compares it with
     * CACHE_EXPTIME_SEC to decide whether the cache is stale.
     */
    private long lastUpdateTime = 0L;

    /**
     * Taken from the configuration's TVOD flag each time a session becomes ready.
     */
    public boolean parentalControlEnabled;
    /**
     * Set by every failure notification and cleared when a new chain starts; while it is true, a
     * newly registered listener triggers a reload.
     */
    private boolean hasError = false;


    /**
     * Only getInstance creates the object; the check throws if an instance already exists.
     */
    private ChannelCatalog(Context context) {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        this.context = context.getApplicationContext();
        channelsByParent = new LongSparseArray<>();
        mainChannels = new ArrayList<>();
        catchupChannels = new ArrayList<>();
        homeChannels = new ArrayList<>();
        channelsById = new LongSparseArray<>();
        drawerChannels = new ArrayList<>();
        homeMenuChannels = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * The unlocked check skips the lock once the instance exists, and the locked check stops two
     * threads from both constructing it. Only the context of the first call is kept; contexts
     * passed later are ignored.
     */
    public static ChannelCatalog getInstance(Context context) {
        if (instance == null) {
            synchronized (ChannelCatalog.class) {
                if (instance == null) {
                    instance = new ChannelCatalog(context);
                }
            }
        }
        return instance;
    }

    public final List<ItaasChannel> getCatchupChannels(){
        return catchupChannels;
    }

    public final long getRootChannelId(){
        return rootChannelId;
    }

    public final long getRootCatchupId(){
        return vodCatchupChannelId;
    }


    public final long getTvTvodChannelId() {
        return tvTvodChannelId;
    }

    /**
     * Linear scan of the root's direct children, which only processCatalogResponse fills, so
     * before a load this returns false.
     */
    public final boolean hasMainChannel(long itemId){
        for (final ItaasChannel i : mainChannels) {
            if (i.id == itemId){
                return true;
            }
        }
        return false;
    }

    public final boolean isCatchupChannel(ItaasChannel channel) {
        if (channel == null) return false;
        return isCatchupChannelId(channel.id);
    }

    public final boolean isCatchupChannelId(long channelId) {
        for (final ItaasChannel i : catchupChannels) {
            if (i.id == channelId) {
                return true;
            }
        }
        return false;
    }

    public final boolean isHomeMenuChannelId(long channelId) {
        for (final ItaasChannel i : homeMenuChannels) {
            if (i.id == channelId) {
                return true;
            }
        }
        return false;
    }

    public final boolean isDrawerChannel(ItaasChannel channel) {
        if (channel == null) return false;
        return isDrawerChannelId(channel.id);
    }

    public final boolean isDrawerChannelId(long channelId) {
        if (drawerChannels != null && !drawerChannels.isEmpty()) {
            for (final ItaasChannel i : drawerChannels) {
                if (i.id == channelId) {
                    return true;
                }
            }
        }
        return false;
    }

    public final ItaasChannel getChannelById(long channelId) {
        return channelsById.get(channelId);
    }

    public final boolean hasChannel(long channelId) {
        return channelsById.get(channelId) != null;
    }

    public final List<ItaasChannel> getDrawerChannels() {
        return drawerChannels;
    }

    /**
     * True when the channel's parent is one of the catch-up children, that is, the channel is a
     * grandchild of the catch-up channel. The argument must not be null, since its parentChannelId
     * is read.
     */
    public final boolean isChildOfCatchup(ItaasChannel channel){
        boolean ret = false;
        for(ItaasChannel child : catchupChannels){
            if (channel.parentChannelId == child.id){
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the list stored in the catalog for that parent id, not a copy, or null when no
     * loaded channel has that parent.
     */
    public final List<ItaasChannel> getSubcategoryItems(long category_id){
        return channelsByParent.get(category_id);

    }

    /**
     * Loaded only when the root channel was found, all three configured ids are set, and both the
     * main list and the parent map hold entries.
     */
    public final synchronized boolean isInitialized() {
        boolean isInitialized = (rootChannel != null
                && tvTvodChannelId != -1
                && rootChannelId != -1
                && mainChannels.size() != 0
                && channelsByParent.size() != 0
                && vodCatchupChannelId !=-1);
        return isInitialized;
    }

    public final void unregisterListener(ChannelsCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Adds the listener, then either starts a load or answers at once. A load starts when the
     * catalog is incomplete, stale or last failed; for example, with lastUpdateTime 1000 and now
     * 29801, 1000 + 28800 < 29801, so it reloads. Otherwise only this listener gets onLoaded
     * directly, while in the reload cases it is told later together with the others.
     */
    public final synchronized void registerListener(ChannelsCallback listener) {
        listeners.add(listener);
        long timeNow = GvpConfiguration.getServerTimeSeconds();
        boolean chCatInit = isInitialized();
        if (!chCatInit){
            requestSession();
        } else if (lastUpdateTime + CACHE_EXPTIME_SEC < timeNow) {
            requestSession();
        } else if (hasError) {
            requestSession();
        } else {
            listener.onLoaded();
        }
    }

    /**
     * Starts only when idle: while the status is anything but UNKNOWN the call is ignored, and the
     * new listener waits for the running chain's notification. lastUpdateTime is stamped at the
     * start of the chain, not at its end.
     */
    private synchronized void requestSession() {
        if (status != Status.UNKNOWN) return;

        hasError = false;
        lastUpdateTime = GvpConfiguration.getServerTimeSeconds();
        status = Status.GET_SESSION;
        // The sign-in answers through onSessionReady or onSessionError on this object.
        GVPClient.signInTrustedDevice(context, this);
    }

    @Override
    public final void onSessionError(GvpException error) {
        notifyListenersError();
    }

    @Override
    public final void onSessionReady(GvpSession o) {
        // A null session is reported as a failure. A missing channel map leaves the TVOD and
        // catch-up ids at -1, so isInitialized stays false even after the catalog loads.
        if (o != null) {
            parentalControlEnabled = AppConfiguration.DefaultImpls.isTvodEnabled(GvpConfigManager.INSTANCE);
            session = o.gvpConfiguration;
            ChannelMap channelMap = GvpConfiguration.getChannelMap();
            tvTvodChannelId = channelMap != null ? channelMap.tvTVoDChannelId : -1;
            vodCatchupChannelId = channelMap != null ? channelMap.vodChannelCatchupId : -1;

            rootChannelId = GvpConfiguration.getInstanceSettings().rootChannelId;

            requestUser();
        } else {
            notifyListenersError();
        }
    }

    private synchronized void requestUser() {
        status = Status.GET_USER;
        // The reply comes back to onGetUserSuccess or onGetUserFailure.
        Analytics.getInstance().getUser(this);
    }

    @Override
    public final void onGetUserFailure(GvpException error) {
        notifyListenersError();
    }

    @Override
    public final void onGetUserSuccess(User user) {
        requestCatalog(user);
    }

    /**
     * A null user fetches the catalog with no offer and sets GET_CATALOG_ANONYMOUS, so the chain
     * ends after the catalog without menus. A known user's commercial offer is sent along, and the
     * menu request follows.
     */
    private synchronized void requestCatalog(User user) {
        String offerId = user == null ? null : user.commercialOffer;
        status = user == null ? Status.GET_CATALOG_ANONYMOUS : Status.GET_CATALOG;

        final CatalogChannelRequest request = new CatalogChannelRequest(session, offerId, RequestConstants.MAX_LIMIT);
        // The result or failure comes back to onGvpRequestSuccess or onGvpRequestFailure, which
        // read the status set above.
        GVPClient.executePaginated(request, -1, true, this);
    }

    /**
     * Both menu lists are emptied before refilling so entries from an earlier load do not appear
     * twice.
     */
    private synchronized void requestMenus() {
        drawerChannels.clear();
        homeMenuChannels.clear();
        final MenuChannelRequest request = new MenuChannelRequest(session, RequestConstants.SMALL_LIMIT);
        // The status must change before the request is sent so that its reply is read as a menu
        // response.
        status = Status.GET_MENUS;
        GVPClient.executePaginated(request, -1, true, this);
    }

    @Override
    public final void onGvpRequestFailure(GvpException error) {
        // A catalog failure is reported as an error, but a menu failure is not: both menus fall
        // back to the main channels and listeners get onLoaded. Other statuses are ignored, and
        // the status returns to UNKNOWN in every case.
        switch (status) {
            case GET_CATALOG:
            case GET_CATALOG_ANONYMOUS:
                notifyListenersError();
                break;
            case GET_MENUS:
                drawerChannels.addAll(mainChannels);
                homeMenuChannels.addAll(mainChannels);
                notifyListenersReady();
                break;
            default:
                break;
        }
        status = Status.UNKNOWN;
    }

    @Override
    public final void onGvpRequestSuccess(Object o) {
        GVPPaginatedList response = (GVPPaginatedList) o;


        // A null response is reported as a failure whichever step was running.
        if (response == null) {
            notifyListenersError();
            return;
        }

        // GET_CATALOG goes on to the menu request without notifying, leaving the status at
        // GET_MENUS; the anonymous catalog and the menus end the chain with onLoaded.
        switch (status) {
            case GET_CATALOG_ANONYMOUS:
                processCatalogResponse(response.list);
                notifyListenersReady();
                break;
            case GET_MENUS:
                // The device type is turned into a string so it can be compared with each menu
                // entry's joined device types.
                processMenus(response.list, session.deviceType + "");
                notifyListenersReady();
                break;
            case GET_CATALOG:
                processCatalogResponse(response.list);
                requestMenus();
                break;
            default:
                break;
        }
    }


    /**
     * Works on a copy of the list. An empty reply leaves every structure as it was, so an earlier
     * catalog stays usable, while a non-empty one rebuilds them all.
     */
    private synchronized void processCatalogResponse(final List<ItaasChannel> channelList) {
        List<ItaasChannel> clonedlist = new ArrayList<>();


        clonedlist.addAll(channelList);

        if (!clonedlist.isEmpty()) {

            // Clear all structures
            mainChannels.clear();
            channelsByParent.clear();
            catchupChannels.clear();
            homeChannels.clear();
            channelsById.clear();

            // Add channels to their corresponding structures
            ArrayList<ItaasChannel> channels;
            for (final ItaasChannel ic : clonedlist) {

                // Channels that require a PIN are left out of every structure, so no lookup by id
                // or parent returns them.
                if (ic.requiresPin) continue;

                // Sorting by parent: the root has parent 0 and the configured root id; direct
                // children of the root are main channels, with the TVOD and catch-up ones also
                // kept in their own fields; children of the catch-up channel form the catch-up
                // list. A channel falls into at most one of these groups, but every kept channel
                // goes into the parent and id maps.
                if (ic.parentChannelId == 0 && ic.id == rootChannelId) {
                    rootChannel = ic;
                } else if (ic.parentChannelId == rootChannelId) {
                    if (ic.id == tvTvodChannelId) {
                        tvodChannel = ic;
                    } else if (ic.id == vodCatchupChannelId) {
                        catchupChannel = ic;
                    }
                    mainChannels.add(ic);
                } else if (ic.parentChannelId == vodCatchupChannelId) {
                    catchupChannels.add(ic);
                }

                // add only HOME channels
                if ((ic.parentChannelId == GvpConfigManager.INSTANCE.getHomeChannelId())) //Set parent with the one of the configuration rooms
                    homeChannels.add(ic);

                // Groups the channel under its parent id, creating the list the first time that
                // parent is seen; for example, three channels with parent 7 end up in one list
                // under key 7, in response order.
                channels = channelsByParent.get(ic.parentChannelId);
                if (channels == null) {
                    channels = new ArrayList<>();
                    channelsByParent.put(ic.parentChannelId, channels);
                }
                channels.add(ic);
                // A later channel with the same id replaces the earlier one in the id map, while
                // both stay in the parent lists.
                channelsById.put(ic.id, ic);
            }
        }
    }

    /**
     * Child ids of each entry are collected by menu type and device type. An entry whose joined
     * device types equal this device's type is preferred over entries without attributes, which
     * count as generic, and entries for other device types are skipped. The ids are then resolved
     * against the loaded catalog, and when nothing resolves the main channels are used instead; a
     * null or empty list uses the main channels for both menus at once.
     */
    private synchronized void processMenus(final List<ItaasChannel> channelList, String deviceType) {
        if (channelList == null || channelList.isEmpty()) {
            drawerChannels.addAll(mainChannels);
            homeMenuChannels.addAll(mainChannels);
            return;
        }
        // Collect the child ids of the drawer and home menus
        List<String> allRoomsMobile = new ArrayList<>();
        List<String> allRoomsDeviceType = new ArrayList<>();
        List<String> roomsMobile = new ArrayList<>();
        List<String> roomsDeviceType = new ArrayList<>();
        List<String> childPids;
        for (final ItaasChannel i : channelList) {
            // Stays "null" when the entry has no attributes, which is the value the generic
            // branches below look for.
            String deviceTypes = "null";
            if (i.attributes != null)
                deviceTypes = ChannelIdParser.join(i.attributes.deviceTypes);
            // A missing relation or child list counts as no children.
            if (i.relations != null && i.relations.childPids != null){
                childPids = i.relations.childPids;
            }else
                childPids = new ArrayList<>();
            if (i.menuType == MenuType.DRAWER.value()) {
                if (deviceTypes.equals(deviceType + "")){
                    allRoomsDeviceType.addAll(childPids);
                } else if (deviceTypes.equals("null")) {
                    allRoomsMobile.addAll(childPids);
                }
            } else if (i.menuType == MenuType.HOME.value()) {
                if (deviceTypes.equals(deviceType)) {
                    roomsDeviceType.addAll(childPids);
                } else if (deviceTypes.equals("null")){
                    roomsMobile.addAll(childPids);
                }
            }
        }

        // Device-specific drawer ids win whenever any exist, otherwise the generic ones are used;
        // for example, a device entry listing "5" and "9" makes the drawer exactly those two
        // channels, even if generic entries list others.
        if (!allRoomsDeviceType.isEmpty()){
            drawerChannels.addAll(resolveChannels(allRoomsDeviceType));
        }else {
            drawerChannels.addAll(resolveChannels(allRoomsMobile));
        }
        // If no channel could be resolved, return all main channels
        if (drawerChannels.isEmpty()) {
            drawerChannels.addAll(mainChannels);
        }

         // Menús de Home

        // Get all the home channels
        if (!roomsDeviceType.isEmpty()){
            homeMenuChannels.addAll(resolveChannels(roomsDeviceType));
        }else {
            homeMenuChannels.addAll(resolveChannels(roomsMobile));
        }

        // If no channel could be resolved, return all main channels
        if (homeMenuChannels.isEmpty()) {
            homeMenuChannels.addAll(mainChannels);
        }
    }

    /**
     * Turns id strings into loaded channels, keeping the given order and dropping ids absent from
     * the id map, such as PIN-protected channels. The result is empty when none resolve.
     */
    private List<ItaasChannel> resolveChannels(List<String> allMissing){
        ItaasChannel channel;
        List<ItaasChannel> channels = new ArrayList<>();
        for (final String id : allMissing) {
            long longId = ChannelIdParser.parseLong(id);
            channel = getChannelById(longId);
            if (channel != null) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * Iterates over a copy, so listeners that register or unregister inside onLoaded do not
     * disturb the loop. The status returns to UNKNOWN in both branches so the next requestSession
     * can start.
     */
    private synchronized void notifyListenersReady(){
        if (listeners == null || listeners.isEmpty()) {
            status = Status.UNKNOWN;
            return;
        }

        List<ChannelsCallback> clone = new ArrayList<>(listeners);
        for (ChannelsCallback listener : clone) {
            listener.onLoaded();
        }
        status = Status.UNKNOWN;
    }

    /**
     * The error flag is set first, so the next registration reloads even when no listener is
     * present now.
     */
    private synchronized void notifyListenersError(){
        hasError = true;
        if (listeners == null || listeners.isEmpty()) {
            status = Status.UNKNOWN;
            return;
        }
        List<ChannelsCallback> clone = new ArrayList<>(listeners);
        for (ChannelsCallback listener : clone) {
            listener.onLoadFailed();
        }
        status = Status.UNKNOWN;
    }

    /**
     * Drops the loaded data and the listeners and returns to UNKNOWN, so isInitialized is false
     * and the next registration starts a new chain. New collections are assigned, so lists already
     * handed out by getters keep their contents; hasError and lastUpdateTime are left unchanged.
     */
    public final void reset() {
        status = Status.UNKNOWN;
        rootChannel = null;
        catchupChannel = null;
        tvodChannel = null;
        vodCatchupChannelId = -1;
        tvTvodChannelId = -1;
        rootChannelId = -1;
        channelsByParent = new LongSparseArray<>();
        mainChannels = new ArrayList<>();
        catchupChannels = new ArrayList<>();
        homeChannels = new ArrayList<>();
        channelsById = new LongSparseArray<>();
        drawerChannels = new ArrayList<>();
        homeMenuChannels = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    /**
     * Compares with the configured root id, not the stored root channel; the argument must not be
     * null.
     */
    public final boolean isRootChannel(ItaasChannel channel) {
        return channel.id == rootChannelId;
    }

    /**
     * The possible status on this module.
     */
    enum Status {
        /**
         * UNKNOWN means idle and is the only state in which requestSession starts a chain; each
         * other value names the step whose reply is awaited.
         */
        UNKNOWN,
        GET_SESSION,
        GET_USER,
        GET_CATALOG,
        GET_CATALOG_ANONYMOUS,
        GET_MENUS
    }
}

/*
 * Keeps process-wide caches of the user's watched, followed, wishlist and rented-product lists,
 * and pushes them to registered MyTvListener callbacks held by weak reference. Registering a
 * listener runs checkUserTimestamp, which asks a TimestampRequest about the tag or rights data
 * since the stored timestamp. The SyncController answer does one of three things: it re-sends the
 * cached lists, it drops the caches and reports errors, or it stores the new timestamp and
 * refetches. A refetch signs in a trusted device and runs paginated requests, whose results
 * replace the cached list contents and go to listeners of the matching type. While a family's
 * in-flight flag is set, no second check of that family (tags or rights) is started; the reset
 * methods set the family's timestamp to -1 and clear its flag.
 */
package com.melvero.mca.go.mycontents.managers;

import android.content.Context;
import android.util.SparseArray;

import com.melvero.mca.go.mycontents.managers.listener.MyTvListener;
import com.melvero.mca.go.mycontents.model.MyTvType;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.GvpSessionListener;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.UserTag;
import com.melvero.mca.gvpclient.model.UserTimestamps;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.gvpclient.repositories.user.SyncController;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.user.GetUserRentedProductsRequest;
import com.melvero.mca.gvpclient.request.user.GetUserTagsRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;
import com.melvero.mca.gvpclient.timestamp.TimestampRequest;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;

public final class UserTagManager {
    static final String TAG = UserTagManager.class.getSimpleName();
    /**
     * Resolved through Koin on the first getValue and cached by the Lazy after that; setSince and
     * setType are called on it before each execute.
     */
    private static final Lazy<TimestampRequest> clientLazy = org.koin.java.KoinJavaComponent.inject(TimestampRequest.class);
    /**
     * Created by the first getInstance call that passes a non-null context.
     */
    private static UserTagManager instance = null;
    public Context appContext;
    /**
     * -1 means no sync time is stored; setSince receives it until a tags setLastSyncTime callback
     * stores a real value.
     */
    static long tagsTimestamp = -1L;
    static boolean tagsRequestInFlight = false;
    /**
     * The list caches are static, so they outlive any single listener registration; null means not
     * loaded, or dropped after a failure or a refresh outcome.
     */
    static List<UserTag> watchedList = null;
    static List<UserTag> followList = null;
    static List<UserTag> wishlistList = null;
    static List<SimpleItem> transactionalList = null;
    static long rightsTimestamp = -1L;
    static boolean rightsRequestInFlight = false;
    /**
     * Keyed by the listener's hashCode, so a second listener with the same hash code replaces the
     * first. A weak reference lets a listener be collected without unregistering, and every
     * dispatch loop skips cleared references.
     */
    SparseArray<WeakReference<MyTvListener>> callbacks;

    private UserTagManager(Context context) {
        // Keeping only the application context means the singleton does not hold on to whatever
        // Activity or other context was passed in.
        this.appContext = context.getApplicationContext();
        this.callbacks = new SparseArray();
    }

    /**
     * Returns null if the first call passes a null context; once the instance exists, later
     * contexts are ignored.
     */
    public final static UserTagManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new UserTagManager(context);
        }
        return instance;
    }

    /**
     * A null list is never delivered, so a type whose cache has not loaded gets no onListLoaded
     * call from here.
     */
    private void dispatchListLoaded(MyTvType type, List list) {
        for (int i = 0; i < callbacks.size(); i++) {
            WeakReference<MyTvListener> callback = callbacks.valueAt(i);
            if ( (callback.get() != null) && (list != null) && (callback.get().getType() == type) ){
                callback.get().onListLoaded(type, list);
            }
        }
    }

    /**
     * Returns the cached list object itself, not a copy, or null when that cache is empty or the
     * type has no case.
     */
    public final static List getListForType(MyTvType type) {
        List<? extends Object> list = null;

        switch (type) {
            case WATCHED:
                list = watchedList;
                break;
            case FOLLOW:
                list = followList;
                break;
            case WISHLIST:
                list = wishlistList;
                break;
            case TRANSACTIONAL:
                list = transactionalList;
                break;
        }

        return list;
    }

    /**
     * Sends onListLoading to listeners of the given type; refreshList and refreshTransactionalList
     * call it before they fetch.
     */
    public final void notifyTypeChanged(MyTvType type) {
        for (int i = 0; i < callbacks.size(); i++) {
            WeakReference<MyTvListener> callback = callbacks.valueAt(i);
            if ( (callback.get() != null) && (callback.get().getType() == type) ){
                callback.get().onListLoading(type);
            }
        }
    }

    /**
     * The returned key is what unregisterCallback expects. Each registration also starts a
     * timestamp check for the listener's type, unless a check of that family is already pending.
     */
    public final int registerCallback(MyTvListener callback) {
        int result = callback.hashCode();
        callbacks.put(result, new WeakReference<>(callback));
        checkUserTimestamp(callback);
        return result;
    }

    /**
     * When the last listener is removed, the tags flag is cleared so the next registration can
     * start a new tag check; the rights flag is not touched.
     */
    public final void unregisterCallback(int callbackKey) {
        callbacks.remove(callbackKey);
        if (callbacks.size() == 0) {
            tagsRequestInFlight = false;
        }
    }

    /**
     * TRANSACTIONAL uses the rights family and every other type uses the tags family. If that
     * family's flag is already set, nothing is requested, and the new listener only gets data if
     * the pending check dispatches while it is still registered.
     */
    public final synchronized void checkUserTimestamp(MyTvListener callback) {
        if (callback == null) return;
        final MyTvType type = callback.getType();

        if (type == MyTvType.TRANSACTIONAL) {
            if (!rightsRequestInFlight) {
                String stateMessage = "[checkUserTimestamp]: type[" + type + "] ---> executeRequest";
                // Set before execute, so a later call made while this check is pending sees the
                // flag and waits.
                rightsRequestInFlight = true;
                clientLazy.getValue().setSince(rightsTimestamp).setType(UserTimestamps.UserTimestampType.RIGHTS).execute(new SyncController() {
                    @Override
                    public final void clearCache() {
                        // This outcome re-sends all four cached lists, not only the transactional
                        // one, to their matching listeners.
                        UserTagManager.this.dispatchListLoaded(MyTvType.WATCHED, UserTagManager.watchedList);
                        UserTagManager.this.dispatchListLoaded(MyTvType.FOLLOW, UserTagManager.followList);
                        UserTagManager.this.dispatchListLoaded(MyTvType.WISHLIST, UserTagManager.wishlistList);
                        UserTagManager.this.dispatchListLoaded(MyTvType.TRANSACTIONAL, UserTagManager.transactionalList);
                        UserTagManager.rightsRequestInFlight = false;
                    }

                    @Override
                    public final void refresh() {
                        // This outcome drops only the rented list and resets the rights timestamp
                        // to -1. Transactional listeners then get an error rather than a refetch.
                        transactionalList = null;
                        UserTagManager.resetRightsTimestamp();
                        for (int i = 0; i < UserTagManager.this.callbacks.size(); i++) {
                            WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                            if ((callback.get() != null) && (callback.get().getType() == MyTvType.TRANSACTIONAL)) {
                                callback.get().onListError(MyTvType.TRANSACTIONAL);
                            }
                        }
                        UserTagManager.rightsRequestInFlight = false;
                    }

                    @Override
                    public final void setLastSyncTime(long timestamp) {
                        // Stores the returned time for the next setSince and then refetches rented
                        // products; the flag is cleared once refreshTransactionalList returns.
                        UserTagManager.rightsTimestamp = timestamp;
                        UserTagManager.this.refreshTransactionalList();
                        UserTagManager.rightsRequestInFlight = false;
                    }
                });
            } else {
                String stateMessage = "[checkUserTimestamp]: type[" + type + "] ---> wait";
            }
        } else {
            if (!tagsRequestInFlight) {
                tagsRequestInFlight = true;
                clientLazy.getValue().setSince(tagsTimestamp).setType(UserTimestamps.UserTimestampType.TAGS).execute(new SyncController() {
                    @Override
                    public final void clearCache() {
                        UserTagManager.this.dispatchListLoaded(MyTvType.WATCHED, UserTagManager.watchedList);
                        UserTagManager.this.dispatchListLoaded(MyTvType.FOLLOW, UserTagManager.followList);
                        UserTagManager.this.dispatchListLoaded(MyTvType.WISHLIST, UserTagManager.wishlistList);
                        UserTagManager.this.dispatchListLoaded(MyTvType.TRANSACTIONAL, UserTagManager.transactionalList);
                        UserTagManager.tagsRequestInFlight = false;
                    }

                    @Override
                    public final void refresh() {
                        // This outcome drops the three tag caches, resets the tags timestamp and
                        // reports an error to FOLLOW, WATCHED and WISHLIST listeners, in that
                        // order. The rented list is left alone.
                        watchedList = null;
                        followList = null;
                        wishlistList = null;
                        UserTagManager.resetTagsTimestamp();
                        int i = 0;
                        while (true) {
                            if (i >= UserTagManager.this.callbacks.size()) {
                                break;
                            }
                            WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                            if ((callback.get() != null) && (callback.get().getType() == MyTvType.FOLLOW)) {
                                callback.get().onListError(MyTvType.FOLLOW);
                            }
                            i++;
                        }
                        i = 0;
                        while (true) {
                            if (i >= UserTagManager.this.callbacks.size()) {
                                break;
                            }
                            WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                            if ((callback.get() != null) && (callback.get().getType() == MyTvType.WATCHED)) {
                                callback.get().onListError(MyTvType.WATCHED);
                            }
                            i++;
                        }
                        i = 0;
                        while (true) {
                            if (i >= UserTagManager.this.callbacks.size()) {
                                break;
                            }
                            WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                            if ((callback.get() != null) && (callback.get().getType() == MyTvType.WISHLIST)) {
                                callback.get().onListError(MyTvType.WISHLIST);
                            }
                            i++;
                        }
                        UserTagManager.tagsRequestInFlight = false;
                    }

                    @Override
                    public final void setLastSyncTime(long timestamp) {
                        // After storing the time, one trusted-device sign-in serves all three tag
                        // lists; the flag is cleared once signInTrustedDevice returns.
                        tagsTimestamp = timestamp;
                        GVPClient.signInTrustedDevice(appContext, new GvpSessionListener() {
                            @Override
                            public final void onSessionError(GvpException error) {
                                // Sign-in failure reports errors to WATCHED, FOLLOW and WISHLIST
                                // listeners but keeps their caches and the stored timestamp.
                                int i = 0;
                                while (true) {
                                    if (i >= UserTagManager.this.callbacks.size()) {
                                        break;
                                    }
                                    WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                                    MyTvListener listener = callback.get();
                                    if ((listener != null) && (listener.getType() == MyTvType.WATCHED)) {
                                        listener.onListError(MyTvType.WATCHED);
                                    }
                                    i++;
                                }
                                i = 0;
                                while (true) {
                                    if (i >= UserTagManager.this.callbacks.size()) {
                                        break;
                                    }
                                    WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                                    MyTvListener listener = callback.get();
                                    if ((listener != null) && (listener.getType() == MyTvType.FOLLOW)) {
                                        listener.onListError(MyTvType.FOLLOW);
                                    }
                                    i++;
                                }
                                i = 0;
                                while (true) {
                                    if (i < UserTagManager.this.callbacks.size()) {
                                        WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                                        MyTvListener listener = callback.get();
                                        if ((listener != null) && (listener.getType() == MyTvType.WISHLIST)) {
                                            listener.onListError(MyTvType.WISHLIST);
                                        }
                                        i++;
                                    } else {
                                        return;
                                    }
                                }
                            }

                            @Override
                            public final void onSessionReady(GvpSession session) {
                                // Each call sends its own onListLoading and starts its own
                                // paginated request on the shared session.
                                UserTagManager.this.refreshList(MyTvType.WATCHED, session);
                                UserTagManager.this.refreshList(MyTvType.FOLLOW, session);
                                UserTagManager.this.refreshList(MyTvType.WISHLIST, session);
                            }
                        });
                        UserTagManager.tagsRequestInFlight = false;
                    }
                });
            } else {
                String stateMessage = "[checkUserTimestamp]: type[" + type + "] ---> wait";
            }
        }
    }

    /**
     * WATCHED fetches WATCHED and COMPLETED tags on movies and episodes, FOLLOW fetches FOLLOW
     * tags on series, and WISHLIST fetches FAVORITE tags on movies. For TRANSACTIONAL, nothing is
     * fetched here, but listeners have already received onListLoading because notifyTypeChanged
     * runs before the switch.
     */
    public final void refreshList(MyTvType type, GvpSession session) {
        notifyTypeChanged(type);
        switch (type) {
            case WATCHED:
                fetchTagList(type, session, new TagType[]{TagType.WATCHED, TagType.COMPLETED}, new MovieType[]{MovieType.MOVIE, MovieType.EPISODE});
                return;
            case FOLLOW:
                fetchTagList(type, session, new TagType[]{TagType.FOLLOW}, new MovieType[]{MovieType.SERIES});
                return;
            case WISHLIST:
                fetchTagList(type, session, new TagType[]{TagType.FAVORITE}, new MovieType[]{MovieType.MOVIE});
                return;
            default:
                return;
        }
    }

    private void fetchTagList(final MyTvType type, final GvpSession session, TagType[] tagTypes, MovieType[] movieTypes) {
        GetUserTagsRequest getUserTagsRequest = new GetUserTagsRequest(session, tagTypes, movieTypes);

        GVPClient.executePaginated(getUserTagsRequest, -1L, true, new GvpRequestListener() {
            @Override
            public final void onGvpRequestFailure(GvpException error) {
                // A failed fetch drops that type's cache and resets the tags timestamp, so the
                // next check sends -1 with its flag cleared; then listeners of that type get
                // onListError.
                switch (type) {
                    case WATCHED:
                        UserTagManager.watchedList = null;
                        break;
                    case FOLLOW:
                        UserTagManager.followList = null;
                        break;
                    case WISHLIST:
                        UserTagManager.wishlistList = null;
                        break;
                }
                UserTagManager.resetTagsTimestamp();
                int i = 0;
                while (true) {
                    if (i < UserTagManager.this.callbacks.size()) {
                        WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                        if ((callback.get() != null) && (callback.get().getType() == type)) {
                            callback.get().onListError(type);
                        }
                        i++;
                    } else {
                        return;
                    }
                }
            }

            @Override
            public final void onGvpRequestSuccess(Object result) {
                // A null result is ignored, with no cache change and no callback.
                GVPPaginatedList userTagslist = (GVPPaginatedList) result;
                if (userTagslist != null) {
                    String message = "[setUserTagsList]: myTVtype[" + type.name() + "] userTagslist[" + userTagslist.list.size() + "]";

                    switch (type) {
                        case WATCHED:
                            // Reusing the existing list with clear and addAll means a list
                            // obtained earlier from getListForType sees the new contents.
                            if (UserTagManager.watchedList == null) {
                                UserTagManager.watchedList = new ArrayList();
                            } else {
                                UserTagManager.watchedList.clear();
                            }
                            UserTagManager.watchedList.addAll(userTagslist.list);
                            break;
                        case FOLLOW:
                            if (UserTagManager.followList == null) {
                                UserTagManager.followList = new ArrayList();
                            } else {
                                UserTagManager.followList.clear();
                            }
                            UserTagManager.followList.addAll(userTagslist.list);
                            break;
                        case WISHLIST:
                            if (UserTagManager.wishlistList == null) {
                                UserTagManager.wishlistList = new ArrayList();
                            } else {
                                UserTagManager.wishlistList.clear();
                            }
                            UserTagManager.wishlistList.addAll(userTagslist.list);
                            break;
                    }
                    // Listeners get the response's own list, not the cached copy.
                    UserTagManager.this.dispatchListLoaded(type, userTagslist.list);
                }
            }
        });
    }

    /**
     * The cache for the given type must already be loaded, because remove is called on it
     * directly. Matching uses UserTag equality, and TRANSACTIONAL is ignored.
     */
    public static void removeFromList(MyTvType type, UserTag tag) {
        switch (type) {
            case WATCHED:
                watchedList.remove(tag);
                break;
            case FOLLOW:
                followList.remove(tag);
                break;
            case WISHLIST:
                wishlistList.remove(tag);
                break;
        }

    }

    /**
     * Together with the flag reset, this makes the next rights check send -1 and allows it to
     * start at once.
     */
    public static void resetRightsTimestamp() {
        rightsTimestamp = -1;
        rightsRequestInFlight = false;
    }

    /**
     * Sends onListLoading to transactional listeners, signs in, fetches rented products, converts
     * them with ChannelIdParser.toSimpleItems and stores the result.
     */
    public final void refreshTransactionalList() {
        notifyTypeChanged(MyTvType.TRANSACTIONAL);
        GVPClient.signInTrustedDevice(this.appContext, new GvpSessionListener() {
            @Override
            public final void onSessionError(GvpException error) {
                // A sign-in failure only reports errors; the cache and the rights timestamp stay
                // as they were.
                int i = 0;
                while (true) {
                    if (i >= UserTagManager.this.callbacks.size()) {
                        return;
                    }
                    WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                    MyTvListener listener = callback.get();
                    if ((listener != null) && (listener.getType() == MyTvType.TRANSACTIONAL)) {
                        listener.onListError(MyTvType.TRANSACTIONAL);
                    }
                    i++;
                }
            }

            @Override
            public final void onSessionReady(GvpSession gvpSession) {
                GVPClient.executePaginated(new GetUserRentedProductsRequest(gvpSession), -1L, true, new GvpRequestListener() {
                    @Override
                    public final void onGvpRequestFailure(GvpException error) {
                        // A request failure, unlike a sign-in failure, also drops the cache and
                        // resets the rights timestamp.
                        UserTagManager.transactionalList = null;
                        UserTagManager.resetRightsTimestamp();
                        int i = 0;
                        while (true) {
                            if (i < UserTagManager.this.callbacks.size()) {
                                WeakReference<MyTvListener> callback = UserTagManager.this.callbacks.valueAt(i);
                                if ((callback.get() != null) && (callback.get().getType() == MyTvType.TRANSACTIONAL)) {
                                    callback.get().onListError(MyTvType.TRANSACTIONAL);
                                }
                                i++;
                            } else {
                                return;
                            }
                        }
                    }

                    @Override
                    public final void onGvpRequestSuccess(Object result) {
                        GVPPaginatedList rightslist = (GVPPaginatedList) result;
                        if (rightslist != null) {
                            if (UserTagManager.transactionalList == null) {
                                UserTagManager.transactionalList = new ArrayList();
                            } else {
                                UserTagManager.transactionalList.clear();
                            }
                            UserTagManager.transactionalList.addAll(ChannelIdParser.toSimpleItems(rightslist));
                            // Unlike the tag path, this passes the cached list object itself to
                            // the listeners.
                            UserTagManager.this.dispatchListLoaded(MyTvType.TRANSACTIONAL, UserTagManager.transactionalList);
                        }
                    }
                });
            }
        });
    }

    /**
     * Puts the tags family back to its initial state, so the next check sends -1 and is not
     * blocked by the flag.
     */
    public static void resetTagsTimestamp() {
        tagsTimestamp = -1;
        tagsRequestInFlight = false;
    }
}

/*
 * Checks UserTagManager's My TV lists against GvpBackendHarness: a product tagged through
 * TagMovieManager appears in the wishlist and is gone after it is untagged and checkUserTimestamp
 * reloads it, and a right granted on the backend appears in the rented list. Tab records the last
 * list a manager callback delivered, Tagging records which TagProductListener callback fired, and
 * each test waits on those fields with GvpBackendHarness.await. tearDown clears the manager's
 * static state so that the next test gets a fresh manager bound to its own application.
 */
package com.melvero.mca.go.mycontents.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melvero.mca.go.mycontents.managers.listener.MyTvListener;
import com.melvero.mca.go.mycontents.model.MyTvType;
import com.melvero.mca.go.tagging.TagMovieManager;
import com.melvero.mca.go.tagging.callbacks.TagProductListener;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.UserTag;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.model.type.TagType;
import com.melvero.mca.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The "My TV" lists as the tabs register for them, against the backend stand-in: the user's tags
 * and the rented contents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserTagManagerTest {
    /**
     * The application that the harness returns; it is passed to the manager and the tag requests.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
    }

    @After
    public void tearDown() throws Exception {
        // The manager and its lists are process singletons bound to the test's application.
        Field instance = UserTagManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UserTagManager.watchedList = null;
        UserTagManager.followList = null;
        UserTagManager.wishlistList = null;
        UserTagManager.transactionalList = null;
        // The timestamps are reset together with the lists, so no list state is left from this
        // test.
        UserTagManager.resetTagsTimestamp();
        UserTagManager.resetRightsTimestamp();
        GvpBackendHarness.stop();
    }

    /** A "My TV" tab: the last list it was given. */
    private static final class Tab implements MyTvListener<Object> {
        private final MyTvType type;
        /**
         * Null until onListLoaded delivers a list; tests set it back to null to wait for the next
         * delivery.
         */
        List<Object> list;

        Tab(MyTvType type) {
            this.type = type;
        }

        @Override public MyTvType getType() { return type; }
        @Override public void onListLoading(MyTvType type) { }
        @Override public void onListLoaded(MyTvType type, List<Object> list) { this.list = list; }
        @Override public void onListError(MyTvType type) { }
    }

    /** What a tag request told its listener. */
    private static final class Tagging implements TagProductListener {
        /**
         * Each field stays null until its callback fires; exactly which field is set tells whether
         * the request tagged, untagged or failed.
         */
        SimpleItem item;
        Boolean untagged;
        Integer error;

        @Override public void onTagItem(TagType tag, SimpleItem response) { item = response; }
        @Override public void onTagResult(TagType tag, Boolean response) { untagged = response; }
        @Override public void onTagError(TagType tagType, int errorCode) { error = errorCode; }

        boolean done() {
            // True once any one of the three callbacks has fired.
            return item != null || untagged != null || error != null;
        }
    }

    private static List<Long> ids(List<Object> list) {
        List<Long> ids = new ArrayList<>();
        for (Object each : list) {
            // UserTag entries give the id of their tagged content, and any other entry is cast to
            // SimpleItem, so an entry of another type throws ClassCastException.
            ids.add(each instanceof UserTag ? ((UserTag) each).taggedContent.id : ((SimpleItem) each).id);
        }
        return ids;
    }

    @Test
    public void aTagAddedShowsInTheWishlistAndGoesWhenRemoved() throws Exception {
        Tagging tag = new Tagging();
        // The call with the extra true argument tags product 1001, and the tagged item comes back
        // through onTagItem.
        TagMovieManager.getInstance().tagProduct(app, 1001, ProductType.MOVIE, TagType.FAVORITE, true, tag);
        GvpBackendHarness.await(tag::done);
        assertEquals(1001L, tag.item.id);

        UserTagManager manager = UserTagManager.getInstance(app);
        Tab wishlist = new Tab(MyTvType.WISHLIST);
        // Registering the tab makes the manager deliver the wishlist to it, which sets list.
        manager.registerCallback(wishlist);
        GvpBackendHarness.await(() -> wishlist.list != null);
        assertTrue(ids(wishlist.list).contains(1001L));

        Tagging untag = new Tagging();
        // The overload without that boolean removes the tag here, and its outcome arrives through
        // onTagResult as TRUE.
        TagMovieManager.getInstance().tagProduct(app, 1001, ProductType.MOVIE, TagType.FAVORITE, untag);
        GvpBackendHarness.await(untag::done);
        assertEquals(Boolean.TRUE, untag.untagged);

        // The tab checks the list again when it is shown.
        wishlist.list = null;
        // Asks the manager to check the tab's list again; the new delivery no longer holds 1001.
        manager.checkUserTimestamp(wishlist);
        GvpBackendHarness.await(() -> wishlist.list != null);
        assertFalse(ids(wishlist.list).contains(1001L));
    }

    @Test
    public void aRentalGrantedByTheBackendShowsAsOwnedInTheRentedList() throws Exception {
        // Only 1013 is granted, so the rented list must hold it and must not hold 1003.
        BackendServer.grantRight("ana.rojas", 1013);

        Tab rented = new Tab(MyTvType.TRANSACTIONAL);
        UserTagManager.getInstance(app).registerCallback(rented);
        GvpBackendHarness.await(() -> rented.list != null);
        assertTrue(ids(rented.list).contains(1013L));
        assertFalse(ids(rented.list).contains(1003L));
    }
}

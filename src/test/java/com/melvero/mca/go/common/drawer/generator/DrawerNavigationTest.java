package com.melvero.mca.go.common.drawer.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melvero.mca.go.common.dialog2.AlertDialogHelper;
import com.melvero.mca.go.common.drawer.NavigationExtras;
import com.melvero.mca.go.epg.activities.TVGuideActivity;
import com.melvero.mca.go.epg.grid.GuideKoin;
import com.melvero.mca.go.home.activities.HomeActivity;
import com.melvero.mca.go.mycontents.activities.MyTVActivity;
import com.melvero.mca.gvpclient.GvpBackendHarness;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * Drawer navigation from the home screen, signed in against the backend
 * stand-in: a chosen section opens its screen with the section in "extraNav"; My TV first opens
 * its sub-items, and one of them opens the My TV screen, whose drawer shows that group open (closing
 * it keeps the rows after it); the partner channels' rows open their partners' pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawerNavigationTest {
    private Application app;
    private ActivityController<HomeActivity> screen;
    private ActivityController<MyTVActivity> myTvScreen;

    @Before
    public void setUp() throws Exception {
        app = GvpBackendHarness.start();
        GvpBackendHarness.signIn(app);
        GuideKoin.screens(app);
    }

    @After
    public void tearDown() throws Exception {
        AlertDialogHelper.dismissCurrentDialog();
        if (screen != null) screen.pause().stop().destroy();
        if (myTvScreen != null) myTvScreen.pause().stop().destroy();
        GvpBackendHarness.stop();
    }

    @Test
    public void theGuideAndAMyTvSectionOpenTheirScreens() throws Exception {
        Drawer drawer = openHome();

        assertOpens(drawer, DrawerSection.TV_GUIDE, TVGuideActivity.class);
        tap(drawer, DrawerSection.MY_TV);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        Intent myTv = assertOpens(drawer, DrawerSection.MY_TV_WISHLIST, MyTVActivity.class);

        // The My TV screen's drawer shows the group open at that sub-item; closing it keeps the rows after it.
        myTvScreen = Robolectric.buildActivity(MyTVActivity.class, myTv).setup();
        Drawer next = myTvScreen.get().getNavigationDrawerFragment().drawer;
        GvpBackendHarness.await(() -> next.getPosition(DrawerSection.LOGOUT.getIdentifier()) >= 0);
        assertTrue(next.getPosition(DrawerSection.MY_TV_WISHLIST.getIdentifier()) > next.getPosition(DrawerSection.MY_TV.getIdentifier()));
        int rows = next.getAdapter().getItemCount();
        int subItems = next.getDrawerItem(DrawerSection.MY_TV.getIdentifier()).getSubItems().size();
        tap(next, DrawerSection.MY_TV);
        assertEquals(rows - subItems, next.getAdapter().getItemCount());
        assertEquals(rows - subItems - 1, next.getPosition(DrawerSection.LOGOUT.getIdentifier()));
    }

    /** The stand-in's partner channels: an external page, Netflix and Prime Video (hard bundle). */
    @Test
    public void thePartnerRowsOfferTheirPartnersPages() throws Exception {
        Drawer drawer = openHome();
        String web = System.getProperty("mca.backend.url") + "/web/";

        // A channel with an external URL asks first, then offers its page.
        tap(drawer, 132);
        assertEquals(web + "radio-andes", confirmAndShare());
        // Netflix opens its revenue-share endpoint with the channel's suffix.
        tap(drawer, 130);
        assertEquals(web + "netflix/?mqso=canal", shared());
        // Prime Video's token asks to activate the account at the activation page.
        tap(drawer, 131);
        assertEquals(web + "amazon", confirmAndShare());
    }

    /** Confirms the dialog shown and gives the text then offered to other apps. */
    private String confirmAndShare() throws Exception {
        GvpBackendHarness.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shared();
    }

    /** The text offered to other apps through the chooser. */
    private String shared() throws Exception {
        Intent chooser = started(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Opens home as the login does (its token is not renewed then, so the catalogue's user answers with it) and
     * waits until My TV has joined its drawer (once the catalogue has loaded).
     */
    private Drawer openHome() throws Exception {
        screen = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("extra_login", true)).setup();
        GuideKoin.closeDrmError();
        Drawer drawer = screen.get().getNavigationDrawerFragment().drawer;
        GvpBackendHarness.await(() -> drawer.getDrawerItem(DrawerSection.MY_TV.getIdentifier()) != null);
        return drawer;
    }

    private Intent started(Class<?> screenClass) throws Exception {
        ShadowApplication application = shadowOf(app);
        GvpBackendHarness.await(() -> application.peekNextStartedActivity() != null);
        Intent started = application.getNextStartedActivity();
        if (screenClass != null) assertEquals(screenClass.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Taps the section's row, as a finger does, once the drawer shows it. */
    private static void tap(Drawer drawer, DrawerSection section) throws Exception {
        tap(drawer, section.getIdentifier());
    }

    /** Taps the row of that identifier (a channel's id) once the drawer shows it. */
    private static void tap(Drawer drawer, long identifier) throws Exception {
        RecyclerView rows = drawer.getRecyclerView();
        GvpBackendHarness.await(() -> {
            int position = drawer.getPosition(identifier);
            if (position >= 0) rows.scrollToPosition(position);
            return position >= 0 && rows.findViewHolderForAdapterPosition(position) != null;
        });
        rows.findViewHolderForAdapterPosition(drawer.getPosition(identifier)).itemView.performClick();
    }

    private Intent assertOpens(Drawer drawer, DrawerSection section, Class<?> screenClass) throws Exception {
        tap(drawer, section);
        Intent started = started(screenClass);
        assertEquals(section.name(), ((NavigationExtras) started.getParcelableExtra("extraNav")).section);
        return started;
    }
}

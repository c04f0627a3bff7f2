package com.melvero.mca.go.home.activities;

import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.melvero.mca.go.common.drawer.generator.DrawerSection;
import com.melvero.mca.go.home.browse.HomeBrowseFragment;
import com.melvero.mca.gvpclient.GvpBackendHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ActivityController<HomeActivity> screen;

    @Before
    public void setUp() throws Exception {
        Application app = GvpBackendHarness.startApp();
        GvpBackendHarness.signIn(app);
    }

    @After
    public void tearDown() throws Exception {
        GvpBackendHarness.stop();
    }

    @Test
    public void showsHome() throws Exception {
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = screen.get();
        GvpBackendHarness.await(() -> activity.getSupportFragmentManager().findFragmentByTag(DrawerSection.HOME.name()) != null);
        HomeBrowseFragment fragment = (HomeBrowseFragment) activity.getSupportFragmentManager().findFragmentByTag(DrawerSection.HOME.name());
        assertNotNull(fragment);
    }
}

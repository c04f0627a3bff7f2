package com.melvero.mca.go.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melvero.mca.go.localization.LocalizedContextWrapper;
import com.melvero.mca.go.network.http.OkHttpUrlFetcher;
import com.melvero.mca.go.network.scheduling.SchedulerProvider;
import com.melvero.mca.gvpclient.KoinStarter;
import com.melvero.mca.stubs.backend.BackendServer;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cl.movistarplay.R;

/** The app's texts: the string bundle the backend serves, over the ones the app ships. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class I18nManagerTest {

    /** A base the backend stand-in serves the bundle under (the app uses GvpConfigManager.getLanguage()). */
    private static final String STRINGS = BackendServer.start() + "/";

    private Application app;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KoinStarter.start(app);
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        I18nManager.instance = null;
        I18nManager.init(preferences, new SchedulerProvider() {
            @Override
            public Scheduler ioScheduler() {
                return Schedulers.trampoline();
            }

            @Override
            public Scheduler mainThreadScheduler() {
                return Schedulers.trampoline();
            }
        }, new OkHttpUrlFetcher());
    }

    @After
    public void tearDown() {
        KoinStarter.stop();
    }

    private void refresh(String path) {
        I18nManager.getInstance().refreshStrings(app, path);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedStringsReplaceTheAppsOwnAndTheRestStay() {
        Resources texts = new LocalizedContextWrapper(app).getResources();
        assertEquals("Ocurrió un error. Inténtalo más tarde.", texts.getString(R.string.generic_error_message));

        refresh(STRINGS);

        assertEquals(3, preferences.getLong("xmlStringsVersion", -1));
        assertEquals("Ocurrió un problema. Inténtalo más tarde.", texts.getString(R.string.generic_error_message));
        assertEquals("Aceptar", texts.getString(R.string.dialog_button_ok));
        assertEquals(20, I18nManager.getInstance().getInteger("home_rails_max_items"));
        assertEquals("Mañana", I18nManager.getInstance().getStringArray("epg_days")[2]);
    }

    @Test
    public void aFailedRefreshFallsBackToTheStoredBundle() {
        refresh(STRINGS);
        // A newer stored version skips the download; the stored file is what is read then.
        preferences.edit().putLong("xmlStringsVersion", 9).commit();
        refresh(STRINGS);
        assertEquals(9, preferences.getLong("xmlStringsVersion", -1));
        assertEquals("No hay una sesión iniciada", I18nManager.getInstance().getString("error_no_session"));

        // Nothing answers on port 1: the maps are dropped, then refilled from the stored file.
        refresh("http://127.0.0.1:1/");
        assertEquals("Ocurrió un problema. Inténtalo más tarde.",
                I18nManager.getInstance().getString("generic_error_message"));
        assertNull(I18nManager.getInstance().getString("no_such_text"));
    }
}

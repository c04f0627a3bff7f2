package com.melvero.mca.go.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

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
        // Without this reset, init could keep the manager and maps left by an earlier test.
        I18nManager.instance = null;
        I18nManager.init(preferences, new SchedulerProvider() {
            @Override
            public Scheduler ioScheduler() {
                // Trampoline runs the work at once on the current thread, so no background thread
                // needs waiting for.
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
        // Drains anything the refresh posted to the main looper before the test reads results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedStringsReplaceTheAppsOwnAndTheRestStay() {
        // These Resources are taken before the refresh, yet they return the downloaded text
        // afterwards, so the wrapper looks each text up when it is asked for it.
        Resources texts = new LocalizedContextWrapper(app).getResources();
        assertEquals("Ocurrió un error. Inténtalo más tarde.", texts.getString(R.string.generic_error_message));

        refresh(STRINGS);

        // The served bundle carries version 3, and the manager stores it in preferences.
        assertEquals(3, preferences.getLong("xmlStringsVersion", -1));
        assertEquals("Ocurrió un problema. Inténtalo más tarde.", texts.getString(R.string.generic_error_message));
        assertEquals("Aceptar", texts.getString(R.string.dialog_button_ok));
        // Integers and string arrays come from the bundle as well; index 2 of epg_days is the
        // third day.
        assertEquals(20, I18nManager.getInstance().getInteger("home_rails_max_items"));
        assertEquals("Mañana", I18nManager.getInstance().getStringArray("epg_days")[2]);
    }

    @Test
    public void aFailedRefreshFallsBackToTheStoredBundle() {
        refresh(STRINGS);
        // A newer stored version skips the download; the stored file is what is read then.
        preferences.edit().putLong("xmlStringsVersion", 9).commit();
        refresh(STRINGS);
        // The version is still 9, so the served bundle, at version 3, did not replace it.
        assertEquals(9, preferences.getLong("xmlStringsVersion", -1));
        assertEquals("No hay una sesión iniciada", I18nManager.getInstance().getString("error_no_session"));

        // Nothing answers on port 1: the maps are dropped, then refilled from the stored file.
        refresh("http://127.0.0.1:1/");
        assertEquals("Ocurrió un problema. Inténtalo más tarde.",
                I18nManager.getInstance().getString("generic_error_message"));
        // A name in neither bundle gives null rather than a fallback text.
        assertNull(I18nManager.getInstance().getString("no_such_text"));
    }

    @Test
    public void aReaderDuringAParseStillSeesTheTextsInPlace() throws IOException {
        refresh(STRINGS);
        // With version 9 stored, the refresh skips the download and parses the file from
        // openFileInput.
        preferences.edit().putLong("xmlStringsVersion", 9).commit();
        // A one-element array, so the anonymous stream below can hand the mid-parse value back to
        // the test.
        final String[] midParse = new String[1];
        // The stored file comes in two parts; between them the parse has begun but not ended.
        final byte[][] parts = {"<resources><string name=\"a\">x</string>".getBytes(StandardCharsets.UTF_8),
                "<string name=\"error_no_session\">Sin sesión</string></resources>".getBytes(StandardCharsets.UTF_8)};
        // The stream needs a real file to open, but its overridden reads serve the parts instead
        // of the file's bytes.
        final File file = File.createTempFile("strings", ".xml");
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                return new FileInputStream(file) {
                    // part indexes parts, and pos is the offset of the next byte within that part.
                    int part, pos;

                    @Override
                    public int read() {
                        byte[] one = new byte[1];
                        // A one-byte read goes through the array read, masked to 0 to 255, with -1
                        // at the end.
                        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
                    }

                    @Override
                    public int read(byte[] b) {
                        return read(b, 0, b.length);
                    }

                    @Override
                    public int read(byte[] b, int off, int len) {
                        // Once a part is used up, move to the next; on reaching the second part,
                        // the parser has consumed the first, so this records what readers see
                        // mid-parse.
                        if (part < parts.length && pos == parts[part].length) {
                            part++;
                            pos = 0;
                            if (part == 1) midParse[0] = I18nManager.getInstance().getString("error_no_session");
                        }
                        // After the last part the stream reports end of input.
                        if (part == parts.length) return -1;
                        // Bounded by what is left in the current part, so one read never spans
                        // both parts and the check above runs between them.
                        int n = Math.min(len, parts[part].length - pos);
                        System.arraycopy(parts[part], pos, b, off, n);
                        pos += n;
                        return n;
                    }
                };
            }
        };
        I18nManager.getInstance().refreshStrings(context, STRINGS);
        shadowOf(Looper.getMainLooper()).idle();

        // Mid-parse the old stored text still answers, so the maps are not emptied while a parse
        // is under way.
        assertEquals("No hay una sesión iniciada", midParse[0]);
        // Once the parse ends, the new file's text has replaced it.
        assertEquals("Sin sesión", I18nManager.getInstance().getString("error_no_session"));
    }
}

/*
 * Builds a resumed activity and a WebView on it, puts an observer on the broadcaster that the
 * WebView yields, runs RegisterCloseTask directly with a JSON message, and checks that the
 * observer got that same message exactly once.
 */
package com.melvero.mca.go.login.activities.hybridge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.melvero.hybridge.HybridgeBroadcaster;
import com.melvero.mca.go.login.activities.hybridge.tasks.RegisterCloseTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * An action the hybrid login page calls runs its task, which hands the page's message to the
 * observers of that page's broadcaster (the login screens).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridgeTaskTest {

    @Test
    public void thePagesMessageReachesTheScreensObserver() throws Exception {
        // setup() takes the activity through create, start and resume, so it is a live context for
        // the WebView.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        List<Object> received = new ArrayList<>();
        // The observer keeps every object it is handed, so a delivery that happens twice or not at
        // all fails the size check.
        HybridgeBroadcaster.getInstance(webView).addObserver((observable, data) -> received.add(data));

        JSONObject message = new JSONObject().put("action", "register_close");
        // doInBackground runs on the test thread, and the assertions follow at once, so the
        // message must reach the observer within this call.
        new RegisterCloseTask(activity).doInBackground(message);

        assertEquals(1, received.size());
        assertEquals("register_close", ((JSONObject) received.get(0)).getString("action"));
    }
}

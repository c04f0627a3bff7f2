/*
 * Stand-in for the Hybridge library (a bridge between web pages in a WebView and native code),
 * which is not served. One broadcaster per WebView: the page's messages (window.Hybridge.postMessage(json),
 * or an action's task calling updateState) reach its observers, and the app answers the page with
 * fireJavascriptEvent and fireMessage (DOM events "hybridge:<EVENT>" and "hybridge:message").
 */
package com.melvero.hybridge;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Observable;
import java.util.WeakHashMap;

public class HybridgeBroadcaster extends Observable {

    private static final Map<WebView, HybridgeBroadcaster> INSTANCES = new WeakHashMap<>();

    public static synchronized HybridgeBroadcaster getInstance(WebView webView) {
        HybridgeBroadcaster broadcaster = INSTANCES.get(webView);
        if (broadcaster == null) {
            broadcaster = new HybridgeBroadcaster();
            INSTANCES.put(webView, broadcaster);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(broadcaster, "Hybridge");
        }
        return broadcaster;
    }

    /** The broadcaster of the WebView shown in this context (the Activity an action's task gets), or null. */
    public static synchronized HybridgeBroadcaster forContext(Context context) {
        for (Map.Entry<WebView, HybridgeBroadcaster> entry : INSTANCES.entrySet()) {
            if (entry.getKey().getContext() == context) {
                return entry.getValue();
            }
        }
        return null;
    }

    public static synchronized void destroy(WebView webView) {
        HybridgeBroadcaster broadcaster = INSTANCES.remove(webView);
        if (broadcaster != null) {
            broadcaster.deleteObservers();
            webView.removeJavascriptInterface("Hybridge");
        }
    }

    /** Hands a message of the page to the observers. */
    public void updateState(JSONObject json) {
        setChanged();
        notifyObservers(json);
    }

    @JavascriptInterface
    public void postMessage(String message) {
        try {
            updateState(new JSONObject(message));
        } catch (JSONException ignored) {
            // Not a JSON message: nothing for the observers.
        }
    }

    public void fireJavascriptEvent(WebView webView, HybridgeConst.Event event, JSONObject data) {
        dispatch(webView, "hybridge:" + event.name(), data);
    }

    public void fireMessage(WebView webView, JSONObject data) {
        dispatch(webView, "hybridge:message", data);
    }

    private static void dispatch(WebView webView, String name, JSONObject data) {
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(name)
                + ", {detail: " + data + "}));", null);
    }
}

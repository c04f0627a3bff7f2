/*
 * Stand-in for the Hybridge library (a bridge between web pages in a WebView and native code),
 * which is not served. Once a page has loaded it gets window.HybridgeGlobal: the names of the
 * actions it may call with prompt(name, jsonData) and the app's custom data.
 */
package com.melvero.hybridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class HybridgeWebViewClient extends WebViewClient {

    private final JsAction[] actions;
    private final JSONObject customData;

    public HybridgeWebViewClient(JsAction[] actions, JSONObject customData) {
        this.actions = actions;
        this.customData = customData;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        JSONArray names = new JSONArray();
        for (JsAction action : actions) {
            names.put(action.name());
        }
        view.evaluateJavascript("window.HybridgeGlobal = {actions: " + names + ", customData: " + customData + "};", null);
    }
}

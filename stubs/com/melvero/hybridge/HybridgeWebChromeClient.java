/*
 * Stand-in for the Hybridge library (a bridge between web pages in a WebView and native code),
 * which is not served. A page calls an action with prompt(actionName, jsonData); the client runs
 * the action's task with that data and answers the prompt at once.
 */
package com.melvero.hybridge;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridgeWebChromeClient extends WebChromeClient {

    private final JsAction[] actions;

    public HybridgeWebChromeClient(JsAction[] actions) {
        this.actions = actions;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        for (JsAction action : actions) {
            if (action.name().equals(message) && view.getContext() instanceof Activity) {
                try {
                    JSONObject data = defaultValue == null || defaultValue.isEmpty() ? new JSONObject() : new JSONObject(defaultValue);
                    AsyncTask<Object, ?, JSONObject> task = action.getTask().getConstructor(Activity.class).newInstance((Activity) view.getContext());
                    task.execute(data);
                    result.confirm();
                } catch (JSONException | ReflectiveOperationException e) {
                    result.cancel();
                }
                return true;
            }
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}

/*
 * Stand-in for the Hybridge library (a bridge between web pages in a WebView and native code),
 * which is not served. An action a page may call, and the task that runs it.
 */
package com.melvero.hybridge;

import android.os.AsyncTask;

import org.json.JSONObject;

public interface JsAction {

    /** The name the page calls the action by. */
    String name();

    /** The task that runs the action: built with the hosting Activity, executed with the page's data. */
    Class<? extends AsyncTask<Object, ?, JSONObject>> getTask();
}

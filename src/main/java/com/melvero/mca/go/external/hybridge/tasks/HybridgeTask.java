package com.melvero.mca.go.external.hybridge.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.melvero.hybridge.HybridgeBroadcaster;

import org.json.JSONObject;

/**
 * Runs an action the hybrid page calls: built with the Activity that shows the page and executed
 * with the page's JSON data. Subclasses hand the data to the page's broadcaster.
 */
public abstract class HybridgeTask extends AsyncTask<Object, Void, JSONObject> {

    protected final HybridgeBroadcaster mHybridge;

    public HybridgeTask(Activity context) {
        mHybridge = HybridgeBroadcaster.forContext(context);
    }

    /** The page's data: the first parameter when it is a JSONObject, else an empty object. */
    protected JSONObject prepareForBackgroundTask(Object... params) {
        return params != null && params.length > 0 && params[0] instanceof JSONObject ? (JSONObject) params[0] : new JSONObject();
    }
}

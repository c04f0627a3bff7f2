/*
 * Listener for the live stream request. It forwards a non-null media list to the updater's current
 * callback and routes a null list into the inherited failure path.
 */
package com.melvero.mca.gvpclient.epg;

import com.melvero.mca.gvpclient.epg.callback.EpgErrorCallback;
import com.melvero.mca.gvpclient.cache.callback.EpgUpdateCallback;

import java.util.List;

final class LiveStreamsCallback extends EpgErrorCallback {
    final LiveStreamsUpdateTask task;

    LiveStreamsCallback(LiveStreamsUpdateTask updateTask, EpgUpdateCallback epgUpdateCallback) {
        super(epgUpdateCallback);
        task = updateTask;
    }

    @Override
    public final void onGvpRequestSuccess(Object result) {
        List medias = (List)result;

        if (medias != null) {
            // Success reads task.updater.callback when the response arrives; the base class was
            // given the callback captured when the request was built.
            if (task.updater.callback != null) {
                task.updater.callback.onSuccess(medias);
            }
        } else {
            // A null result is treated as a failure with no exception.
            onGvpRequestFailure(null);
        }
    }

}

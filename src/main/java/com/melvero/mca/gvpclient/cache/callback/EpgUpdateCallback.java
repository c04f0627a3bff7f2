package com.melvero.mca.gvpclient.cache.callback;

import com.melvero.mca.gvpclient.epg.UpdateStatus;

/**
 * Outcome of one EPG update step: the data it produced, or why it failed.
 */
public interface EpgUpdateCallback<T> {
    void onSuccess(T data);

    void onError(UpdateStatus status);
}

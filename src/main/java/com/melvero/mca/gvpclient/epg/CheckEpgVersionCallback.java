/*
 * Response listener that reads a successful result as a Long epg value and passes it to the
 * updater's current callback; the failure path comes from EpgErrorCallback.
 */
package com.melvero.mca.gvpclient.epg;

import com.melvero.mca.gvpclient.epg.callback.EpgErrorCallback;
import com.melvero.mca.gvpclient.cache.callback.EpgUpdateCallback;

public final class CheckEpgVersionCallback extends EpgErrorCallback {
    final EpgUpdater updater;
    
	public CheckEpgVersionCallback(EpgUpdater epgUpdater, EpgUpdateCallback callback) {
	    super(callback);
	    updater = epgUpdater;
	}

    @Override
    public final void onGvpRequestSuccess(Object result) {
        Long epg = (Long)result;
        // This reports to updater.callback as it is now, not to the callback given to the
        // constructor.
        updater.callback.onSuccess(epg);
    }

}

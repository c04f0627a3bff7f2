/*
 * Holds one shared list of extension channels, refreshed on demand by a paginated request. fetch
 * marks a request as running and stamps the server time. On success it replaces the list, calls
 * every listener still reachable, then clears the running flag; on failure it sets the failed flag
 * and calls onFailed instead. Listeners are held weakly in a public sparse array, and callers read
 * the public flags and time to decide whether to fetch again.
 */
package com.melvero.mca.go.channels;

import android.util.SparseArray;

import com.melvero.mca.go.channels.callback.ChannelListCallback;
import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasChannel;
import com.melvero.mca.gvpclient.model.list.GVPPaginatedList;
import com.melvero.mca.gvpclient.request.GvpRequestListener;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.request.contents.ExtensionChannelRequest;
import com.melvero.mca.gvpclient.throwables.gvp.GvpException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the extension channels and notifies the registered listeners
 */
public final class ExtensionChannelRepository {

    private static final String TAG = "b";
    private static ExtensionChannelRepository instance;
    /**
     * Server time in seconds when the last fetch started; 0 before any fetch and after reset.
     */
    public long lastFetchTime = 0L;
    public boolean fetching = false;
    public boolean failed = false;
    public List<ItaasChannel> extensionChannels;
    /**
     * Weak references let listeners be garbage-collected without unregistering; collected entries
     * are skipped when notifying.
     */
    public SparseArray<WeakReference<ChannelListCallback>> listeners;

    private ExtensionChannelRepository() {
        extensionChannels = new ArrayList<>();
        listeners = new SparseArray<>();
    }

    public static ExtensionChannelRepository getInstance(){
        if (instance == null) instance = new ExtensionChannelRepository();
        return instance;
    }

    /**
     * Does nothing, leaving all flags unchanged, when no configuration is loaded yet.
     */
    public final void fetch() {
        GvpConfiguration configuration = GvpConfigManager.INSTANCE.getGvpConfiguration();
        if (configuration == null) return;

        failed = false;
        fetching = true;
        lastFetchTime = GvpConfiguration.getServerTimeSeconds();

        final ExtensionChannelRequest request = new ExtensionChannelRequest(configuration, RequestConstants.MAX_LIMIT);

        GVPClient.executePaginated(request, -1, true, new GvpRequestListener() {
            @Override
            public final void onGvpRequestSuccess(Object o) {
                GVPPaginatedList response = (GVPPaginatedList) o;

                // A null or empty reply yields an empty list rather than null.
                if (response == null || response.list == null || response.list.isEmpty()) {
                    extensionChannels = new ArrayList<>();
                } else {
                    // A new list is built on each reply, so lists handed out after an earlier
                    // reply are not changed.
                    extensionChannels = new ArrayList<>(response.list);
                }

                // fetching stays true while listeners run and is cleared only after all of them
                // have been called.
                for (int i = 0; i < listeners.size(); i++) {
                    WeakReference<ChannelListCallback> weakReference = listeners.valueAt(i);
                    if (weakReference.get() != null) {
                        weakReference.get().onChannelsLoaded(extensionChannels);
                    }
                }
                fetching = false;
            }

            @Override
            public final void onGvpRequestFailure(GvpException error) {
                failed = true;
                for (int i = 0; i < listeners.size(); i++) {
                    WeakReference<ChannelListCallback> weakReference = listeners.valueAt(i);
                    if (weakReference.get() != null) {
                        weakReference.get().onFailed();
                    }
                }
                fetching = false;
            }
        });
    }

    /**
     * Clears the data, the timestamp and the running flag, but keeps the failed flag and the
     * listeners.
     */
    public final void reset() {
        extensionChannels = new ArrayList<>();
        lastFetchTime = 0L;
        fetching = false;
    }
}

/*
 * Holds its pids as one joined parameter and, on execute, splits it back into a list. More than
 * DEFAULT_LIMIT pids, with batching enabled, go through PidRequestExecutor; otherwise a single
 * GvpRequest.execute runs. Either way the result is copied into a new GvpResponse.
 */
package com.melvero.mca.gvpclient.request;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.paginated.RequestConstants;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A request that can be batched into multiple requests given a pids list.
 */

public abstract class PidsRequest<T> extends GvpRequest<T> implements PidsSettable {

    private static final String TAG = PidsRequest.class.getSimpleName();

    /**
     * The two-argument constructor sets this before setPids, so the pids are stored under the
     * chosen key.
     */
    private String pidsKey = "pids";
    /**
     * Disables the batching of the pids request.
     */
    private boolean batchingDisabled = false;

    @Override
    public Object loadDataFromNetwork() throws IOException {
        return execute();
    }

    public PidsRequest(GvpConfiguration parentClient, List<String> pids, String pidsKey) {
        super(parentClient);
        this.pidsKey = pidsKey;
        setPids(pids);
    }

    public PidsRequest() {
    }

    @Override
    public final GvpResponse<T> execute() throws IOException {

        GvpResponse<T> response = new GvpResponse<T>();

        String pidsString = params.get(pidsKey);
        List<String> pidsList = Arrays.asList(ChannelIdParser.split(pidsString));

        // Exactly DEFAULT_LIMIT pids still run as one request; batching starts at one more.
        if ((pidsList.size() > RequestConstants.DEFAULT_LIMIT) && (!batchingDisabled)) {
            response.copyFrom(PidRequestExecutor.executePidsRequest(pidsList, this));
            return response;
        } else {
            response.copyFrom(super.execute());
            return response;
        }
    }

    @Override
    public final void setPids(List<String> pids) {
        params.put(pidsKey, ChannelIdParser.join(pids));
    }
}

package com.melvero.mca.gvpclient.request.interests;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.Interest;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * The <code>InstanceInterestsRequest</code> class specifies the request object for the instance interests that exist within the system.
 */
public final class InstanceInterestsRequest extends TokenRequest<List<Interest>> {
    
    /* JSON PARAMETER NAMES */

    private final static String KEY_INSTANCE_ID = "instanceId";

    /* URL COMPONENTS */

    private final static String URL_PATH = "InterestService.svc/";
    private final static String URL = "GetInstanceInterests";

    /**
     * Instantiates a new {@code InstanceInterestsRequest} object.
     */
    public InstanceInterestsRequest() {
        super();
    }

    /**
     * Instantiates a new {@code InstanceInterestsRequest} object with a {@link GvpSession}.
     */
    public InstanceInterestsRequest(GvpSession session) {
        super(session);
        this.path = URL_PATH;
        this.url = URL;
        // The instance id comes from this.parentClient as it stands after super(session), not
        // from a constructor argument.
        this.params.put(KEY_INSTANCE_ID, String.valueOf(this.parentClient.instanceId));
        // Priority 0 and the default retry policy, as in UserInterestsRequest; no cache key is
        // set.
        this.setPriority(0);
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        // Same response type as UserInterestsRequest: a list of Interest.
        return new TypeReference<GvpResponse<List<Interest>>>() {
        }.getType();
    }
}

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
 * This class specifies the request object for the user's interest information.
 *
 */
public final class UserInterestsRequest extends TokenRequest<List<Interest>> {

    /* URL COMPONENTS */

    private final static String URL_PATH = "InterestService.svc/";
    private final static String URL = "GetUserInterests";

    /**
     * Instantiates a new {@code UserInterestsRequest} object.
     */
    public UserInterestsRequest() {
        super();
    }

    /**
     * Instantiates a new {@code UserInterestsRequest} object with a {@link GvpSession}.
     */
    public UserInterestsRequest(GvpSession session) {
        // No parameters are added; only the path and url tell this apart from
        // InstanceInterestsRequest, which also sends instanceId.
        super(session);
        this.path = URL_PATH;
        this.url = URL;
        this.setPriority(0);
        // No cache key is set, so nothing here ties repeated requests together.
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<List<Interest>>>() {
        }.getType();
    }
}

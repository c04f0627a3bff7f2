package com.melvero.mca.gvpclient.request.interests;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * The <code>ManageUserInterestsRequest</code> class specifies the request object to update the user's interests.
 */
public final class ManageUserInterestsRequest extends TokenRequest<Boolean> {

    /* JSON PARAMETER NAMES */

    private final static String KEY_INTEREST_IDS = "interestIds";

    /* URL COMPONENTS */

    private final static String URL_PATH = "InterestService.svc/";
    private final static String URL = "ManageUserInterests";

    /**
     * Instantiates a new {@code ManageUserInterestsRequest} object.
     */
    public ManageUserInterestsRequest() {
        super();
    }

    /**
     * Instantiates a new {@code ManageUserInterestsRequest} object with a {@link GvpSession} and the {@code interestIds} parameter.
     *
     * @param interestIds A list of interest ids.
     */
    public ManageUserInterestsRequest(GvpSession session, int[] interestIds) {
        // No method is set here, unlike AddEventBatchRequest, which sets POST.
        super(session);
        this.path = URL_PATH;
        this.url = URL;
        // All ids travel as one string built by ChannelIdParser.join under interestIds, not as
        // repeated parameters.
        this.params.put(KEY_INTEREST_IDS, ChannelIdParser.join(interestIds));
        this.setPriority(0);
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        // The payload is deserialized as a Boolean.
        return new TypeReference<GvpResponse<Boolean>>() {
        }.getType();
    }
}

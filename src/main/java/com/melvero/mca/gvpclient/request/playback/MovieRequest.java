package com.melvero.mca.gvpclient.request.playback;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.SimpleItem;
import com.melvero.mca.gvpclient.model.type.StreamingType;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * The <code>MovieRequest</code> class specifies the request object for a movie.
 */
public final class MovieRequest extends TokenRequest<SimpleItem> {

    /* JSON PARAMETER NAMES */

    private final static String KEY_MOVIE_ID = "movieId";
    private final static String KEY_PLAY_TYPE = "playType";

    /* URL COMPONENTS */

    private final static String URL_PATH = "MovieService.svc/";
    private final static String URL = "GetMovie";

    /**
     * Instantiates a new {@code MovieRequest} object.
     */
    public MovieRequest() {
        super();
    }

    /**
     * Instantiates a new {@code MovieRequest} object with a {@link GvpSession} and the {@code movieId} parameter.
     *
     * @param session The {@link GvpSession}.
     * @param movieId The movie id.
     */
    public MovieRequest(GvpSession session, long movieId) {

        super(session);

        // The order of these two assignments does not matter here.
        url = URL;
        path = URL_PATH;

        // set common parameters
        int[] playTypes = {StreamingType.SS.value(), StreamingType.DASHAVC.value()};
        // The play types are fixed to SS and DASHAVC rather than taken from the caller; both
        // value() codes go out together as one joined playType string.
        this.params.put(KEY_MOVIE_ID, String.valueOf(movieId));
        this.params.put(KEY_PLAY_TYPE, ChannelIdParser.join(playTypes));
        // The cache key is taken after both parameters are set.
        this.cacheKey = this.getDescription();
        this.setRetryPolicy(new DelayedRetryPolicy(this.session, 250L));
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        // The payload is a single SimpleItem.
        return new TypeReference<GvpResponse<SimpleItem>>() {
        }.getType();
    }
}

package com.melvero.mca.gvpclient.request.playback;

import com.melvero.mca.gvpclient.GvpSession;
import com.melvero.mca.gvpclient.model.MediaUrl;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.UrlRequest;
import com.melvero.mca.gvpclient.request.retry.DelayedRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * The <code>MediaUrlsStbRequest</code> class specifies the request object to the list of media URLs for a STB client.
 */
public final class MediaUrlsStbRequest extends UrlRequest<List<MediaUrl>> {

    /* JSON PARAMETER NAMES */

    public final static String KEY_MOVIE_ID = "movieId";
    /**
     * Public, unlike the other key constants, and also passed to the base constructor.
     */
    public final static String KEY_MEDIA_IDS = "mediaIds";

    /* URL COMPONENTS */

    private final static String URL_PATH = "PlaybackService.svc/";
    private final static String URL = "GetMediaUrlsStb";

    /**
     * Instantiates a new {@code MediaUrlsStbRequest} object.
     */
    public MediaUrlsStbRequest() {
        super();
    }

    /**
     * Instantiates a new {@code MediaUrlsStbRequest} object with a {@link GvpSession}, the {@code movieId} parameter and the {@code mediaIds} parameter.
     *
     * @param movieId  movie id
     * @param mediaIds list of media ids.
     */
    public MediaUrlsStbRequest(GvpSession session, long movieId, List<Long> mediaIds) {
        // The media ids are used twice: formatted by formatIds for the UrlRequest base together
        // with the key name, and joined again below as the mediaIds parameter.
        super(session, ChannelIdParser.formatIds(mediaIds), KEY_MEDIA_IDS);
        this.url = URL;
        this.path = URL_PATH;
        this.params.put(KEY_MOVIE_ID, String.valueOf(movieId));
        this.params.put(KEY_MEDIA_IDS, ChannelIdParser.join(mediaIds, false));
        this.cacheKey = this.getDescription();
        this.setRetryPolicy(new DelayedRetryPolicy(this.session, 250L));
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        // Deserialized into an ArrayList of MediaUrl, matching the List<MediaUrl> result type.
        return new TypeReference<GvpResponse<ArrayList<MediaUrl>>>() {
        }.getType();
    }
}

/*
 * Requests episodes by pid with a fixed set of fields, relations and attributes, and compacts each
 * episode once the decoded list arrives. In the constructor, ChannelIdParser.join turns each of
 * the two arrays into a single param value, and related contents are turned off.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasEpisode;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class EpisodeRequest extends ItaasRequest<List<ItaasEpisode>> {

    @SuppressWarnings("unused")
    private static final String TAG = "a";

    /**
     * Relation names joined into the single includeRelations param value.
     */
    private static final String[] INCLUDE_RELATIONS = {
            "Actor", "Director", "media", "Genre", "ProductDependencies", "subtitle", "provider"
    };
    /**
     * Field names joined into the fields param; editing this array changes which fields the query
     * names for each episode.
     */
    private static final String[] FIELDS = {
            "AgeRatingPid", "availableuntil", "CommercializationType", "DefaultLanguageOrders", "description", "distributor", "DistributorId", "duration", "episodenumber", "pid", "publicurl", "SeasonId", "seasonnumber", "SeriesId", "SeriesName", "title", "TransparentProvider", "year",
            "isDtp", "images.Banner", "images.Cover", "images.LandscapeCover", "images.PortraitArt", "ClosingCreditsStartTime"
    };

    public EpisodeRequest() {
        super();
    }

    public EpisodeRequest(final GvpConfiguration configuration, List<String> pids) {
        super(configuration, pids);

        params.put("fields", ChannelIdParser.join(FIELDS));
        params.put("includeRelations", ChannelIdParser.join(INCLUDE_RELATIONS));
        params.put("relatedContents", "False");
        params.put("includeAttributes", ChannelIdParser.join("ca_devicetypes", "CA_DeviceTypes_Qualities"));

        cacheKey = getDescription();
    }

    @Override
    public final Type getResponseType() {
        // The anonymous TypeReference subclass keeps the full generic type, GvpResponse of a list
        // of ItaasEpisode, which a plain class literal would lose to erasure.
        return new TypeReference<GvpResponse<List<ItaasEpisode>>>(){}.getType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void deliverResult(Object result) {
        // The unchecked cast only checks that result is a List; an element of another type would
        // throw ClassCastException when the loop below assigns it.
        List<ItaasEpisode> data = (List<ItaasEpisode>) result;

        if(data != null && data.size() > 0) {
            for (ItaasEpisode episode : data) {
                ItaasEpisode.compact(episode);
            }
        }
    }

}

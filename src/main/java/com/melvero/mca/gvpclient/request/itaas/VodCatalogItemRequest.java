/*
 * Requests VOD catalog items by pid with fixed fields, relations and attributes, and compacts each
 * decoded item. Both pid constructors share configure. The three-argument one always passes true
 * and so adds a device-type filter built from configuration.deviceType, while the two-argument one
 * leaves that filter out.
 */
package com.melvero.mca.gvpclient.request.itaas;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class VodCatalogItemRequest extends ItaasRequest<List<ItaasVodCatalogItem>> {

    @SuppressWarnings("unused")
    private static final String TAG = "j";

    /**
     * Relation names joined into the single includeRelations param value.
     */
    private static final String[] RELATIONS = {"Genre", "ProductDependencies", "provider"};

    private static final String[] FIELDS = {
            "pid", "distributor", "SeriesId", "SeasonId", "CommercializationType", "title", "duration", "releasedate",
            "year", "AgeRatingPid", "description", "shortdescription", "availableuntil", "images.Cover", "images.LandscapeCover",
            "images.VideoFrame", "images.Banner", "images.PortraitArt", "isDtp", "TransparentProvider", "DefaultLanguageOrders"
    };

    public VodCatalogItemRequest() {
        super();
    }

    /**
     * Calls configure with true, which adds the ca_devicetypes param.
     */
    public VodCatalogItemRequest(final GvpConfiguration configuration, List<String> pids, byte withDeviceTypeFilter) {
        super(configuration, pids);

        configure(configuration, true);
    }

    public VodCatalogItemRequest(final GvpConfiguration configuration, List<String> pids) {
        super(configuration, pids);
        
        configure(configuration, false);
    }

    /**
     * Runs after the superclass constructor, sets this class's params, then takes the cache key
     * last. When includeParentals is true, the device type is sent as "null|" plus its string
     * form, so a deviceType of 3 gives "null|3".
     */
    private void configure(final GvpConfiguration configuration, boolean includeParentals) {

        if(includeParentals) {
            params.put("ca_devicetypes", "null|" + String.valueOf(configuration.deviceType));
        }

        params.put("fields", ChannelIdParser.join(FIELDS));
        params.put("includeRelations", ChannelIdParser.join(RELATIONS));
        params.put("relatedContents", "False");

        params.put("includeAttributes", ChannelIdParser.join("ca_devicetypes", "CA_DeviceTypes_Qualities", "ca_descriptors"));

        // Taken last, so it replaces the key ItaasRequest set before these params existed.
        cacheKey = getDescription();
    }

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<List<ItaasVodCatalogItem>>>() {
        }.getType();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void deliverResult(Object result) {
        // The unchecked cast only checks that result is a List; an element of another type would
        // throw ClassCastException when the loop assigns it.
        List<ItaasVodCatalogItem> data = (List<ItaasVodCatalogItem>) result;

        if(data != null && data.size() > 0) {
            for (ItaasVodCatalogItem vodCatalogItem : data) {
                ItaasVodCatalogItem.compact(vodCatalogItem);
            }
        }
    }

}

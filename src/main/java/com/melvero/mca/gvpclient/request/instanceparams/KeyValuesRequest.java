package com.melvero.mca.gvpclient.request.instanceparams;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.config.KeyValues;
import com.melvero.mca.gvpclient.model.param.KeyValuesComponent;
import com.melvero.mca.gvpclient.model.param.KeyValuesGroup;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * The <code>KeyValuesRequest</code> class specifies the request object to get key-value information.
 */
public final class KeyValuesRequest extends TokenRequest {

    /* JSON PARAMETER NAMES */

    private final static String KEY_COMPONENTS = "components";
    private final static String KEY_GROUPS = "groups";
    private final static String KEY_INSTANCE_ID = "instanceId";
    private final static String KEY_PARTITIONS = "partitions";

    /* URL COMPONENTS */

    private final static String URL_PATH = "InstanceParameterService.svc/";
    private final static String URL = "GetKeyValues";

    /**
     * Instantiates a new {@code KeyValuesRequest} object.
     */
    public KeyValuesRequest() {
        super();
    }

    /**
     * The class extends the raw TokenRequest, so the result arrives as Object and is cast here;
     * getResponseType must keep naming KeyValues, or this cast fails with ClassCastException.
     */
    @Override
    public final void deliverResult(Object data) {
        KeyValues keyValues = (KeyValues) data;
        // A null result is left untouched and androidKeyValues is not assigned.
        if (keyValues != null) {
            // Pick the Android key values that match the configured device type
            switch (this.parentClient.deviceType) {
                // Device types 130 and 308 both take stbAndroid; 501 takes sphAndroid.
                case 130:
                case 308:
                    keyValues.androidKeyValues = keyValues.stbAndroid;
                    break;
                case 501:
                    keyValues.androidKeyValues = keyValues.sphAndroid;
                    break;
                // Every other device type, including any new one, falls back to tabAndroid.
                default:
                    keyValues.androidKeyValues = keyValues.tabAndroid;
                    break;
            }
        }
    }

    /**
     * Instantiates a new {@code KeyValuesRequest} object with a {@link GvpConfiguration},
     * the array of {@link KeyValuesComponent} values, the array of {@link KeyValuesGroup} values,
     * and the list of partition values.
     *
     * @param configuration The configuration object
     * @param components    The requested components.
     * @param groups        The key-value groups to return in the results.
     * @param partitions    The partitions; '|' separators are sent as commas.
     */
    public KeyValuesRequest(GvpConfiguration configuration, KeyValuesComponent[] components, KeyValuesGroup[] groups, String partitions) {
        super(configuration);
        this.path = URL_PATH;
        this.url = URL;
        // Components and groups are each flattened into a single string by ChannelIdParser.join.
        this.params.put(KEY_COMPONENTS, ChannelIdParser.join((Object[]) components));
        this.params.put(KEY_GROUPS, ChannelIdParser.join((Object[]) groups));
        this.params.put(KEY_INSTANCE_ID, String.valueOf(configuration.instanceId));
        // A null or empty partitions string omits the key altogether; otherwise "a|b" is sent as
        // "a,b".
        if (partitions != null && !partitions.isEmpty()) {
            partitions = partitions.replace("|", ",");
            this.params.put(KEY_PARTITIONS, partitions);
        }
        // The cache key is taken only after the optional partitions parameter has been decided.
        this.cacheKey = this.getDescription();
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        return new TypeReference<GvpResponse<KeyValues>>() {
        }.getType();
    }
}

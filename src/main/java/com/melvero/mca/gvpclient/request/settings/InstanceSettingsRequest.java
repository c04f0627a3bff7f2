package com.melvero.mca.gvpclient.request.settings;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.InstanceSettings;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * The <code>InstanceSettingsRequest</code> class specifies the request object to get instance settings information.
 */
public final class InstanceSettingsRequest extends TokenRequest<InstanceSettings> {
    
    /* JSON PARAMETER NAMES */

    private final static String KEY_DEVICE_TYPE = "deviceType";
    private final static String KEY_INSTANCE_ID = "instanceId";

    /* URL COMPONENTS */

    private final static String URL_PATH = "ConfigurationService.svc/";
    private final static String URL = "GetInstanceSettings";

    /**
     * Instantiates a new {@code InstanceSettingsRequest} object.
     */
    public InstanceSettingsRequest() {
        // This constructor sets no path, url or parameters.
        super();
    }

    /**
     * Instantiates a new {@code InstanceSettingsRequest} object with an {@link GvpConfiguration}.
     */
    public InstanceSettingsRequest(GvpConfiguration configuration) {
        super(configuration);
        this.path = URL_PATH;
        this.url = URL;
        // Both values are read from this.parentClient, so they can only be used after
        // super(configuration); String.valueOf turns them into text.
        this.params.put(KEY_DEVICE_TYPE, String.valueOf(this.parentClient.deviceType));
        this.params.put(KEY_INSTANCE_ID, String.valueOf(this.parentClient.instanceId));
        // The cache key is taken last, once path, url and both parameters are set.
        this.cacheKey = this.getDescription();
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        // The anonymous subclass keeps the full generic type GvpResponse<InstanceSettings> for
        // deserialization, which a plain class literal would lose to erasure.
        return new TypeReference<GvpResponse<InstanceSettings>>() {
        }.getType();
    }
}

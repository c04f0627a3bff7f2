package com.melvero.mca.gvpclient.request.instanceparams;

import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.config.FutSettings;
import com.melvero.mca.gvpclient.request.GvpResponse;
import com.melvero.mca.gvpclient.request.base.TokenRequest;
import com.melvero.mca.gvpclient.request.retry.DefaultRetryPolicy;

import java.lang.reflect.Type;

import org.codehaus.jackson.type.TypeReference;

/**
 * The <code>FutSettingsRequest</code> class specifies the request object to get FUT settings information.
 */
public final class FutSettingsRequest extends TokenRequest<FutSettings> {

    /* JSON PARAMETER NAMES */

    private final static String KEY_INSTANCE_ID = "instanceId";
    /**
     * The wire name is deviceTypeId even though the constant is called KEY_DEVICE_ID.
     */
    private final static String KEY_DEVICE_ID = "deviceTypeId";
    private final static String KEY_TRUSTED_DEVICE_ID = "trustedDeviceId";

    /* URL COMPONENTS */

    private final static String URL_PATH = "InstanceParameterService.svc/";
    private final static String URL = "GetFutSettings";

    /**
     * Instantiates a new {@code FutSettingsRequest} object.
     */
    public FutSettingsRequest() {
        super();
    }

    /**
     * Instantiates a new {@code FutSettingsRequest} object with a {@link GvpConfiguration},
     * the {@code deviceTypeId} parameter and the {@code trustedDeviceId} parameter.
     *
     * @param configuration    The configuration object
     * @param deviceTypeId     The device type id of the client device.
     * @param trustedDeviceId  The trusted device id of the client device.
     *
     */
    public FutSettingsRequest(GvpConfiguration configuration, String deviceTypeId, String trustedDeviceId) {
        super(configuration);
        this.path = URL_PATH;
        this.url = URL;
        this.params.put(KEY_INSTANCE_ID, String.valueOf(configuration.instanceId));
        // Both ids are stored exactly as the caller passed them, without String.valueOf, unlike
        // instanceId.
        this.params.put(KEY_DEVICE_ID, deviceTypeId);
        this.params.put(KEY_TRUSTED_DEVICE_ID, trustedDeviceId);
        // The cache key is taken last, once all three parameters are in place.
        this.cacheKey = this.getDescription();
        this.setRetryPolicy(new DefaultRetryPolicy());
    }

    //
    // Request implementation
    //

    @Override
    public final Type getResponseType() {
        // Deserialized as GvpResponse<FutSettings>; the anonymous TypeReference keeps the type
        // argument that a class literal would lose.
        return new TypeReference<GvpResponse<FutSettings>>() {
        }.getType();
    }
}

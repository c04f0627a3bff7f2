/*
 * Handles Widevine exchanges through the shared HTTP poster. Certificate requests are posted with
 * no extra headers and no session id. Rights acquisition and deletion each add one authentication
 * header built from the DRM data. Only acquisition notifies the player and sends the play session
 * id.
 */
package com.melvero.mca.drm.agent.entitlement;

import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementRequest;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementResponse;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.WidevineEntitlementHandoffDelegate;
import com.melvero.mca.device.DrmCustomDataKt;
import com.melvero.mca.drm.model.DrmData;
import com.melvero.mca.player.BufferingCallback;
import com.melvero.mca.player.ErrorInfo;
import com.melvero.mca.player.ErrorReporter;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WidevineEntitlementDelegate
        extends BaseEntitlementDelegate
        implements WidevineEntitlementHandoffDelegate
{
    private static final String TAG = "f";

    private WeakReference<BufferingCallback> playerRef = null;
    /**
     * Supplies both the name and the value of the authentication header; it must be non-null
     * before acquireRights or deleteRights runs.
     */
    private DrmData drmRequest;

    public WidevineEntitlementDelegate(WeakReference<BufferingCallback> player,
                                       WeakReference<ErrorReporter> delegate,
                                       WeakReference<ErrorInfo> playSession,
                                       DrmData drmData,
                                       boolean persistent)
    {
        super(delegate, playSession, persistent);
        playerRef = player;
        drmRequest = drmData;
    }

    @Override
    public CustodianError obtainClientCertificate(Custodian.CustodianComponent component,
            EntitlementRequest request, EntitlementResponse response)
    {
        // Certificate exchanges send neither custom headers nor the session header.
        return super.postLicenseRequest(false, request, response, Collections.<String, String>emptyMap());
    }

    @Override
    public CustodianError obtainServerCertificate(Custodian.CustodianComponent component,
            EntitlementRequest request, EntitlementResponse response)
    {
        return super.postLicenseRequest(false, request, response, Collections.<String, String>emptyMap());
    }

    @Override
    public CustodianError acquireRights(Custodian.CustodianComponent component, EntitlementRequest request,
            EntitlementResponse response)
    {
        if(null!=playerRef&&null!=playerRef.get())
        {
            playerRef.get().onLicenseRequested();
        }

        Map<String, String> customHeaders = new HashMap<String, String>();
        // The header name is the DRM data's authenticationHeader field, and its value comes from
        // buildCustomData on the same data.
        customHeaders.put(drmRequest.authenticationHeader, DrmCustomDataKt.buildCustomData(drmRequest));
        // The only Widevine call that asks for the session header.
        return super.postLicenseRequest(true, request, response, customHeaders);
    }

    @Override
    public CustodianError deleteRights(Custodian.CustodianComponent component, EntitlementRequest request,
            EntitlementResponse response)
    {
        Map<String, String> customHeaders = new HashMap<String, String>();
        // Sends the same authentication header as acquisition, but without a session id or a
        // player notification.
        customHeaders.put(drmRequest.authenticationHeader, DrmCustomDataKt.buildCustomData(drmRequest));
        return super.postLicenseRequest(false, request, response, customHeaders);
    }

    /**
     * Nothing to cancel, because each request runs to completion synchronously.
     */
    @Override
    public void cancelEntitlementRequest(Custodian.CustodianComponent component)
    {
    }
}

/*
 * Handles PlayReady license acquisition through the shared HTTP poster. It tells the player a
 * license is being requested, adds SOAP and content-type headers, and posts with the session id
 * header. Root license requests are answered as not implemented, and cancellation does nothing.
 */
package com.melvero.mca.drm.agent.entitlement;

import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementRequest;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementResponse;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.PlayReadyEntitlementHandoffDelegate;
import com.melvero.mca.player.BufferingCallback;
import com.melvero.mca.player.ErrorInfo;
import com.melvero.mca.player.ErrorReporter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PlayReadyEntitlementDelegate
        extends BaseEntitlementDelegate
        implements PlayReadyEntitlementHandoffDelegate
{
    private static final String TAG = "b";

    /**
     * Held weakly so that a pending license request does not keep the player alive; both the
     * reference and its referent may be null.
     */
    private WeakReference<BufferingCallback> playerRef = null;

    public PlayReadyEntitlementDelegate(WeakReference<BufferingCallback> player,
                                        WeakReference<ErrorReporter> delegate,
                                        WeakReference<ErrorInfo> playSession,
                                        boolean persistent)
    {
        super(delegate, playSession, persistent);
        playerRef = player;
    }

    // ----------------------------------------------------------------------------
    // The methods below implement the "PlayReadyEntitlementHandoffDelegate" interface.
    // ----------------------------------------------------------------------------
    @Override
    public CustodianError acquireRights(Custodian.CustodianComponent component, EntitlementRequest request,
            EntitlementResponse response)
    {
        // The player is notified before the network call; the notification is skipped if the
        // reference is null or its player has been collected.
        if(null!=playerRef&&null!=playerRef.get())
        {
            playerRef.get().onLicenseRequested();
        }

        Map<String, String> customHeaders = new HashMap<>();
        // This SOAPAction value identifies the license-acquisition operation of the request.
        customHeaders.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");

        // Sent as an explicit header, in addition to the text/xml type attached to the request
        // body.
        customHeaders.put("Content-type", "text/xml");
        // Passing true asks for the X-PlaySessionId header.
        return super.postLicenseRequest(true, request, response, customHeaders);
    }

    @Override
    public CustodianError acquireRootLicense(Custodian.CustodianComponent component,
            EntitlementRequest request, EntitlementResponse response)
    {
        // Answered with NOT_IMPLEMENTED and no network traffic.
        return CustodianError.NOT_IMPLEMENTED;
    }

    /**
     * Nothing to cancel, because postLicenseRequest blocks until it finishes.
     */
    @Override
    public void cancelEntitlementRequest(Custodian.CustodianComponent component)
    {
    }
}

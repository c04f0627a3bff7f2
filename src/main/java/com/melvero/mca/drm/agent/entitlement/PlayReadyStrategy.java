/*
 * PlayReady setup. It names PlayReady as the only preferred technology and adds nothing to
 * download-manager configuration. For players, it sets custom data and an optional license URL,
 * then registers a PlayReady delegate.
 */
package com.melvero.mca.drm.agent.entitlement;

import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianDownloadManager;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianPlayer;
import com.insidesecure.drm.agent.downloadable.custodian.android.DRMTechnology;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementOptions;
import com.melvero.mca.drm.model.DrmData;
import com.melvero.mca.player.BufferingCallback;
import com.melvero.mca.player.ErrorInfo;
import com.melvero.mca.player.ErrorReporter;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PlayReadyStrategy extends DrmTechnologyStrategy
{
    private static final String TAG = "d";

    public final List<DRMTechnology> getTechnologies()
    {
        // Returns a fixed-size list with one element.
        return Arrays.asList(DRMTechnology.PLAYREADY);
    }

    /**
     * Downloads get only the base class's library and preference settings; no PlayReady options
     * are added.
     */
    public final void setupDownloadManager(CustodianDownloadManager dm, DrmData drmData)
    {
    }

    @Override
    public final void setupEntitlement(CustodianPlayer player, DrmData drmData,
            WeakReference<BufferingCallback> playerRef, WeakReference<ErrorReporter> delegate,
            WeakReference<ErrorInfo> playSession, boolean persistent)
    {
        // With a null player or null data, nothing is configured and no delegate is registered.
        if (player != null && drmData != null)
        {
            EntitlementOptions entitlementOptions = new EntitlementOptions();
            // Custom data is set even when it is null, while the license URL is set only when
            // present.
            entitlementOptions.setPlayReadyCustomData(drmData.customData);
            if (drmData.licenseServerUrl != null)
            {
                entitlementOptions.setPlayReadyLicenseAcquisitionURL(drmData.licenseServerUrl);
            }
            // Options are applied to the player before the delegate is added.
            player.setEntitlementOptions(entitlementOptions);

            PlayReadyEntitlementDelegate entitlementHandoffDelegate =
                    new PlayReadyEntitlementDelegate(playerRef, delegate, playSession, persistent);
            player.addEntitlementHandoffDelegate(entitlementHandoffDelegate);
        }
    }
}

/*
 * Widevine setup for both playback and downloads. Each path sets the license server URL when one
 * is present, chooses persistent or non-persistent sessions, and registers a Widevine delegate
 * that carries the DRM data. Playback follows the caller's persistence flag. Downloads always
 * request persistent sessions and attach no player, reporter or session.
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

public class WidevineStrategy extends DrmTechnologyStrategy
{
    private static final String TAG = "e";

    public final List<DRMTechnology> getTechnologies()
    {
        return Arrays.asList(DRMTechnology.WIDEVINE);
    }

    @Override
    public final void setupEntitlement(CustodianPlayer player, DrmData drmData,
            WeakReference<BufferingCallback> playerRef, WeakReference<ErrorReporter> delegate,
            WeakReference<ErrorInfo> playSession, boolean persistent)
    {
        // With a null player or null data, the player is left unconfigured.
        if (player != null && drmData != null)
        {
            EntitlementOptions entitlementOptions = new EntitlementOptions();
            if (drmData.licenseServerUrl != null)
            {
                entitlementOptions.setWidevineServerURL(drmData.licenseServerUrl);
            }
            // The same flag is also passed to the delegate, which adds persistentLicense=true to
            // request URLs when the flag is true.
            entitlementOptions.setWidevineUsePersistentSession(persistent);
            player.setEntitlementOptions(entitlementOptions);

            WidevineEntitlementDelegate entitlementHandoffDelegate =
                    new WidevineEntitlementDelegate(playerRef, delegate, playSession, drmData, persistent);
            player.addEntitlementHandoffDelegate(entitlementHandoffDelegate);
        }
    }

    public final void setupDownloadManager(CustodianDownloadManager dm, DrmData drmData)
    {
        // drmData must be non-null here, because its fields are read without a check.
        EntitlementOptions entitlementOptions = new EntitlementOptions();
        if (drmData.licenseServerUrl != null)
        {
            entitlementOptions.setWidevineServerURL(drmData.licenseServerUrl);
        }
        // Downloads always use persistent licenses
        entitlementOptions.setWidevineUsePersistentSession(true);
        dm.setEntitlementOptions(entitlementOptions);
        // With null references, license calls from downloads notify no player, report no errors
        // and send no session header. Persistent is true, so every URL gets
        // persistentLicense=true.
        WidevineEntitlementDelegate entitlementHandoffDelegate =
                new WidevineEntitlementDelegate(null, null, null, drmData, true);

        dm.addEntitlementHandoffDelegate(entitlementHandoffDelegate);
    }
}

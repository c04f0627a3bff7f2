/*
 * Picks and applies per-technology DRM setup. createStrategy chooses a subclass from the DRM
 * data's type. configureDownloadManager applies the common library and preference settings, then
 * hands over to the subclass. setupEntitlement connects entitlement options and a license delegate
 * to a player.
 */
package com.melvero.mca.drm.agent.entitlement;

import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianDownloadManager;
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianPlayer;
import com.insidesecure.drm.agent.downloadable.custodian.android.DRMTechnology;
import com.melvero.mca.drm.model.DrmData;
import com.melvero.mca.player.BufferingCallback;
import com.melvero.mca.player.ErrorInfo;
import com.melvero.mca.player.ErrorReporter;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class DrmTechnologyStrategy
{
    private static final String TAG = "c";

    /**
     * Only PLAYREADY maps to the PlayReady strategy; every other type value falls back to
     * Widevine.
     */
    public static DrmTechnologyStrategy createStrategy(DrmData drmData)
    {
        switch (drmData.type)
        {
            case PLAYREADY:
                return new PlayReadyStrategy();
            default:
                return new WidevineStrategy();
        }
    }

    public final void configureDownloadManager(CustodianDownloadManager dm, DrmData drmData)
    {
        // Set DRM library to be loaded if needed
        dm.setDRMLibrary("voDRM_InsideSecure", "voGetInsideSecureDRMAPI");
        // If setting the preference throws, the error is swallowed so that the subclass setup
        // below still runs.
        try
        {
            dm.setDRMTechnologyPreference(getTechnologies());
        }
        catch (Exception e)
        {
            // The device seems to have no DRM module
        }
        setupDownloadManager(dm, drmData);
    }

    public abstract List<DRMTechnology> getTechnologies();

    public abstract void setupDownloadManager(CustodianDownloadManager dm, DrmData drmData);

    public abstract void setupEntitlement(CustodianPlayer player, DrmData drmData,
            WeakReference<BufferingCallback> playerRef, WeakReference<ErrorReporter> delegate,
            WeakReference<ErrorInfo> playSession, boolean persistent);
}

/*
 * Reads device credentials and a signature file from app assets and hands them to the Custodian
 * library, but only while Custodian reports itself uninitialized.
 */
package com.melvero.mca.drm.agent;

import android.content.Context;

import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian;
import com.insidesecure.drm.agent.downloadable.custodian.android.DRMTechnology;
import com.insidesecure.drm.agent.downloadable.custodian.android.PKIType;
import com.melvero.mca.device.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class DrmInitializer
{
    private static final String TAG = "a";

    public static void initializeDrm(Context ctx)
    {
        // When Custodian is already initialized, no assets are read, so repeated calls do not
        // initialize it a second time.
        if (!Custodian.isInitialized())
        {
            // Each map entry holds the raw bytes of one asset under pki/, keyed by the PKI type it
            // supplies.
            Map<PKIType, byte[]> credentials = new HashMap<PKIType, byte[]>();
            credentials.put(PKIType.PLAYREADY_MODEL_PRIVATE_KEY,
                    FileUtils.readAsset(ctx, "pki/pr_privatekey"));
            credentials.put(PKIType.PLAYREADY_MODEL_CERTIFICATE,
                    FileUtils.readAsset(ctx, "pki/pr_certificate"));
            credentials.put(PKIType.WIDEVINE_KEY_BOX,
                    FileUtils.readAsset(ctx, "pki/widevine_keybox"));

            // Both PlayReady and Widevine are enabled in one call, with the signature asset passed
            // alongside the credential map.
            Custodian.initializeCustodian(
                    new Custodian.Initialization(ctx,
                    FileUtils.readAsset(ctx, "is-sig.rad"),
                    credentials, DRMTechnology.PLAYREADY, DRMTechnology.WIDEVINE));
        }
    }
}

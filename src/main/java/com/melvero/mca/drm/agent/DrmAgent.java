/*
 * Contract for a DRM agent exposing a status code and listener-reported initialization.
 */
package com.melvero.mca.drm.agent;

import android.content.Context;

public interface DrmAgent
{
    int getStatus();

    void initializeAsync(Context context, boolean checkRoot, boolean checkSecure, DrmInitListener listener);

    void initialize(Context context, DrmInitListener listener);
}

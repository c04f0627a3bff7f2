package com.melvero.mca.drm.agent;

/**
 * Receives the DRM agent's status once initialization ends: 0 ready, -1 personalization failed,
 * -1000 rooted device, -1001 integrity check failed.
 */
public interface DrmInitListener
{
    void onResult(int status);
}

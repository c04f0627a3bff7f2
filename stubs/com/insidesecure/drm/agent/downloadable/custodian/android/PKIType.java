/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the kinds of device credential handed to it at initialization.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

public enum PKIType {
    PLAYREADY_MODEL_PRIVATE_KEY,
    PLAYREADY_MODEL_CERTIFICATE,
    WIDEVINE_KEY_BOX
}

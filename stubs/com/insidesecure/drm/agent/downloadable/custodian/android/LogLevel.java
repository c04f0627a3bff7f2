/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): its log levels.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

public enum LogLevel {
    NONE
}

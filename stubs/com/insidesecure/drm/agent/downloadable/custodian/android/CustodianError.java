/*
 * Stand-in for the DRM agent (com.insidesecure.drm "Custodian", not served): the result codes of its operations.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

public enum CustodianError {
    SUCCESS,
    IO_ERROR,
    NOT_IMPLEMENTED
}

/*
 * Stand-in for the VisualOn OSMP player SDK (com.visualon, not served): a failed HTTP download,
 * attached to VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.
 */
package com.visualon.OSMPPlayer;

/**
 * Holds the URL, reason and response text of a failed HTTP download, with reasons numbered from 1.
 */
public class VOOSMPHTTPDownloadFailure {

    public enum VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON {
        VO_OSMP_HTTP_CONNECT_FAILED,
        VO_OSMP_HTTP_CLIENT_ERROR,
        VO_OSMP_HTTP_SERVER_ERROR;

        public int getValue() {
            return ordinal() + 1;
        }
    }

    private final String url;
    private final VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason;
    private final String response;

    public VOOSMPHTTPDownloadFailure(String url, VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason, String response) {
        this.url = url;
        this.reason = reason;
        this.response = response;
    }

    public String getURL() {
        return url;
    }

    public VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON getReason() {
        return reason;
    }

    public String getResponse() {
        return response;
    }
}

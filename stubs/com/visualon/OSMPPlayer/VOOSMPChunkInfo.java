/*
 * Stand-in for the VisualOn OSMP player SDK (com.visualon, not served): a media chunk attached to
 * adaptive streaming events. Type 0 is audio, anything else video.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPChunkInfo {
    private final int type;
    private final String url;
    private final long startTime;
    private final long timeScale;
    private final int errorCode;

    public VOOSMPChunkInfo(int type, String url, long startTime, long timeScale, int errorCode) {
        this.type = type;
        this.url = url;
        this.startTime = startTime;
        this.timeScale = timeScale;
        this.errorCode = errorCode;
    }

    public int getType() {
        return type;
    }

    public String getURL() {
        return url;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeScale() {
        return timeScale;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

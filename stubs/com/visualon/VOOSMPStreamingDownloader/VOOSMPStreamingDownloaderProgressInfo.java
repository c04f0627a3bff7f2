/*
 * Stand-in for the VisualOn streaming downloader (com.visualon, not served): how much of the
 * stream's duration is downloaded, in milliseconds.
 */
package com.visualon.VOOSMPStreamingDownloader;

public class VOOSMPStreamingDownloaderProgressInfo {
    private final long total;
    private final long downloaded;

    public VOOSMPStreamingDownloaderProgressInfo(long total, long downloaded) {
        this.total = total;
        this.downloaded = downloaded;
    }

    public long getTotalStreamDuration() {
        return total;
    }

    public long getDownloadedStreamDuration() {
        return downloaded;
    }
}

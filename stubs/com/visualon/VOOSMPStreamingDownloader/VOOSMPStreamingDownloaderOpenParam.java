/*
 * Stand-in for the VisualOn streaming downloader (com.visualon, not served): the folder a download
 * is written to.
 */
package com.visualon.VOOSMPStreamingDownloader;

public class VOOSMPStreamingDownloaderOpenParam {
    private String downloadDir;

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getDownloadDir() {
        return downloadDir;
    }
}

/*
 * Stand-in for the VisualOn streaming downloader (com.visualon, not served): its init settings.
 */
package com.visualon.VOOSMPStreamingDownloader;

import android.content.Context;

public class VOOSMPStreamingDownloaderInitParam {
    private Context context;
    private String libraryPath;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setLibraryPath(String libraryPath) {
        this.libraryPath = libraryPath;
    }
}

/*
 * Builds DRM download tasks. It reads the session access token and the license server URL on every
 * createTask call, so each task gets the values current at its creation.
 */
package com.melvero.mca.go.data.download

import android.content.Context

import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.player.parental.PlayerSettings2
import com.melvero.mca.gvpclient.GVPClient

class DownloadTaskFactory(
    private val context: Context,
    private val serverUrl: String,
    private val downloadPath: String,
    private val hostUrl: String
) : TaskFactory {

    override fun createTask(
        aContentItem: ContentItem,
        aDownloadStore: DownloadStore,
    ): DownloadTask {

        val token = GVPClient.getSession().accessToken.token
        val licenseServer = PlayerSettings2.drmIssuerUrl

        // hostUrl is passed as licenseFileName and serverUrl as baseDir, so keep this mapping when
        // changing either side.
        return DrmDownloader(
            context = context,
            item = aContentItem,
            libraryPath = downloadPath,
            licenseFileName = hostUrl,
            baseDir = serverUrl,
            callback = aDownloadStore,
            authenticationToken = token,
            drmUrl = licenseServer
        )

    }

    companion object

}

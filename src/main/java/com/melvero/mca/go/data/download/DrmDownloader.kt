/*
 * Drives one content item through a DRM-protected offline download, and also through licence
 * renewal and removal. The constructor sets up a player and a download manager. The streaming
 * listener turns manager events into calls on this class, and each outcome is reported to the
 * DownloadStore callback. Every step is gated on the manager's current state, so calls made in the
 * wrong state only log. Teardown always runs in the same order: stop, close, drop the manager,
 * drop the player, then notify.
 */
package com.melvero.mca.go.data.download

import android.content.Context
import com.insidesecure.drm.agent.downloadable.custodian.android.Custodian
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianDownloadManager
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianError
import com.insidesecure.drm.agent.downloadable.custodian.android.CustodianPlayer
import com.insidesecure.drm.agent.downloadable.custodian.android.RightsStatus
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.AcquireRightsAsyncCallback
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.DeleteRightsAsyncCallback
import com.melvero.mca.player.CustodianFactory
import com.melvero.mca.drm.agent.DrmInitializer
import com.melvero.mca.drm.agent.DrmNotificationListener
import com.melvero.mca.drm.agent.entitlement.DrmTechnologyStrategy
import com.melvero.mca.drm.model.DrmData
import com.melvero.mca.drm.model.type.DrmType
import com.melvero.mca.device.FileUtils
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.util.DeviceUtils
import com.melvero.mca.go.util.files.d2p.D2pFileUtils
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection
import com.visualon.OSMPPlayer.VOOSMPInitParam
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DOWNLOADER_STATE as VOOSMPDownloaderState
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.*
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam
import java.io.Serializable
import java.util.Date
import javax.xml.datatype.DatatypeConfigurationException

/**
 * Holds one manager and one player for a single ContentItem. It is driven by the DownloadTask
 * calls and by manager events.
 */
class DrmDownloader(context: Context, private val item: ContentItem, private val libraryPath: String, private val licenseFileName: String, private val baseDir: String, private val callback: DownloadStore, authenticationToken: String, drmUrl: String) : DownloadTask {

    /**
     * Set to null by removeInstance. After that, every ?. call on it does nothing, and every state
     * check reads false.
     */
    private var downloadManager: CustodianDownloadManager? = null

    /**
     * Created in init, then closed, destroyed and nulled by removePlayer on every teardown path.
     */
    private var player: CustodianPlayer? = null

    /**
     * True from setSource until the acquire-rights result arrives. isPlaying reports this flag.
     */
    private var renewing: Boolean = false
    /**
     * Installed as the manager's notification delegate in init, and detached in removeInstance.
     */
    private val rightsListener = RightsEventListener()

    /**
     * Maps manager events onto this class's flow. OPEN_COMPLETE leads to track selection,
     * START_DOWNLOADING and END report progress milestones, and the failure events tear everything
     * down.
     */
    private val streamingListener = object: VOOSMPStreamingDownloaderListener {
        // Always returns VO_OSMP_ERR_NONE, whatever the event, including events it does not
        // handle.
        override fun onVOStreamingDownloaderEvent(id: VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID?, arg1: Int, arg2: Int, arg3: Any?): VO_OSMP_RETURN_CODE {
            "[onVOStreamingDownloaderEvent]: $id arg1: $arg1 arg2: $arg2 arg3: $arg3".debug()
            when (id) {
                VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK -> "[onVOStreamingDownloaderEvent]: Manifest Ok $id".debug()
                VO_OSMP_CB_STREAMING_DOWNLOADER_LOCAL_PLAYLIST_INIT_FAIL -> {
                    "[onVOStreamingDownloaderEvent] Local playlist init error $id".error()
                    // handleError stops, closes and releases everything, then reports onFailed for
                    // this item.
                    handleError("Local playlist init error")
                }
                VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL -> {
                    "[onVOStreamingDownloaderEvent] Manifest Error $id".error()
                    // The manifest failure path skips stopManager, because no download is running
                    // yet. It still closes, releases and reports onFailed.
                    onManifestNotDownloaded("Manifest Error")
                }
                // Only logs and reports onStarted with a progress of 1.
                VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING -> onDownloadStarted()
                VO_OSMP_CB_STREAMING_DOWNLOADER_WRITE_CHUNK_FAIL -> {
                    "[onVOStreamingDownloaderEvent] Disk Full $id".error()
                    // WRITE_CHUNK_FAIL is treated the same as DISK_FULL further down.
                    handleError("Disk Full")
                }
                VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_CHUNK_FAIL -> {
                    "[onVOStreamingDownloaderEvent] Chunk Fail $id".error()
                    handleError("Chunk Fail")
                }
                VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL -> {
                    "[onVOStreamingDownloaderEvent] DRM Error $id".error()
                    handleError("DRM Error")
                }
                VO_OSMP_CB_STREAMING_DOWNLOADER_LISENCE_CHECK_FAIL -> {
                    "[onVOStreamingDownloaderEvent] Licence Error $id".error()
                    handleError("Licence Error")
                }
                VO_OSMP_CB_STREAMING_DOWNLOADER_INIT_IO_FAIL -> {
                    "[onVOStreamingDownloaderEvent] Inicialization Error $id".error()
                    handleError("Inicialization Error")
                }
                VO_OSMP_CB_STREAMING_DOWNLOADER_CHECK_STATUS_FAIL -> {
                    "[onVOStreamingDownloaderEvent]: Inicialization Error $id".error()
                    handleError("Inicialization Error")
                }
                VO_OSMP_CB_STREAMING_DOWNLOADER_CREATE_FOLDER_FAIL -> {
                    "[onVOStreamingDownloaderEvent]: Can´t create the folder $id".error()
                    handleError("Can´t create the folder")
                }
                // The manifest is open, so either start directly or ask for track choices. See
                // prepareDownload.
                VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE -> prepareDownload()
                VO_OSMP_CB_STREAMING_DOWNLOADER_SWITCH_STATUS_FAIL -> {
                    "[onVOStreamingDownloaderEvent] Incorrect Order $id".error()
                    handleError("Incorrect Order")
                }
                VO_OSMP_CB_STREAMING_DOWNLOADER_DISK_FULL -> {
                    "[onVOStreamingDownloaderEvent] Disk Full $id".error()
                    handleError("Disk Full")
                }
                // Completion captures the licence end date and the manifest path, then tears down.
                // See onDownloadEnded.
                VO_OSMP_CB_STREAMING_DOWNLOADER_END -> onDownloadEnded()
                else -> "[onVOStreamingDownloaderEvent]: Evento no tratado: $id".error()
            }
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE
        }
    }

    init {
        // DRM is initialized before any player or manager exists.
        DrmInitializer.initializeDrm(context)
        // Throws IllegalStateException if the licence asset can't be read, so construction fails.
        player = initPlayer(context)
        "[initDownloadInstance]: ${downloadManager?.hashCode() ?: 0} ${item.title} ${item.id}".debug()
        // A fresh manager is created for each DrmDownloader. The debug line above runs before this
        // assignment and so logs 0.
        this.downloadManager = Custodian.createCustodianDownloadManagerInstance()
        // The delegate is attached before init, so events raised during init can reach it.
        downloadManager?.setNotificationDelegate(rightsListener)
        val param = VOOSMPStreamingDownloaderInitParam()
        param.setContext(context)
        param.setLibraryPath(libraryPath)
        // Event callbacks from here on arrive in streamingListener.
        downloadManager?.init(streamingListener, param)
        // Tells the manager to follow HTTP 302 redirects when fetching content.
        downloadManager?.addConfiguration("{\"http302redirect\":\"true\"}")

        // Widevine is configured with drmUrl as the licence server. The token is sent as custom
        // data under the header name X-Authentication.
        val data = DrmData(type = DrmType.WIDEVINE, licenseServerUrl = drmUrl, authenticationHeader = "X-Authentication", customData = authenticationToken)
        // The strategy chosen for this DrmData applies the DRM settings to the manager.
        downloadManager?.let { DrmTechnologyStrategy.createStrategy(data).configureDownloadManager(it, data) }
        "[init]: init ok ${downloadManager?.hashCode() ?: 0}".debug()
    }

    /**
     * Example: 30 downloaded of 120 total gives 30/120*100 = 25. A total of 0 gives 0. A null
     * duration, such as after removeInstance, gives 1.
     */
    override fun getProgress(): Int {
        // let's convert percent progress to progress between 0 and 100
        val duration = downloadManager?.duration
        return if (duration != null) {
            if (duration.totalStreamDuration > 0) (duration.downloadedStreamDuration / duration.totalStreamDuration.toFloat() * 100f).toInt() else 0
        } else 1 // progress not available... let´s say 1% for download started
    }

    /**
     * Ready means only that the manager is in the DOWNLOADING state right now.
     */
    override val isReady: Boolean
        get() = isDownloading

    override fun isPlaying(): Boolean {
        return renewing
    }

    /**
     * Entry point for a queued item. If the manifest is already open, track selection is reached
     * directly. Otherwise the manager opens the media URL and OPEN_COMPLETE later calls
     * prepareDownload.
     */
    override fun queueDownload(itemPath: String?) {
        "[onQueue]: ${item.title} ${item.id}".info()
        // manifest was previously downloaded, continue
        if (downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_OPENED) {
            prepareDownload()
        } else {
            val url = item.media?.mediaUrl?.url
            if (url != null) {
                // Type 0 is used for a new media URL. itemPath becomes the download directory.
                // openManager does nothing unless the state is INITIALIZED.
                openManager(url, 0, itemPath)
            } else {
                // There is no URL to open, so the item fails at once and no teardown runs.
                callback.onFailed(item.id)
            }
        }
    }

    /**
     * The second half of first-time selection. It stores the caller's choices, then starts. A null
     * choice later selects index 0.
     */
    override fun applySelectedTracks(subtitle: Track.LanguageTrack?, audio: Track.LanguageTrack?, video: Track.VideoTrack?) {
        "[onDownload]: ${item.title} ${item.id}".info()
        item.downloadInfo?.subtitleSelected = subtitle
        item.downloadInfo?.audioSelected = audio
        item.downloadInfo?.videoSelected = video
        startDownload()
    }

    /**
     * Pauses only while downloading. The store is told onPaused in every case, with the item's
     * state or an empty string.
     */
    override fun pauseDownload() {
        // here, we notify library to pause download it´s working with ongoing request
        "[onPause]: ${item.title} ${item.id}".info()
        "[pauseManager]:${downloadManager?.hashCode() ?: 0} ${item.title} ${item.id} ${downloadManager?.currentState}".debug()
        if (isDownloading) {
            "[pauseManager]: ${downloadManager?.pause()}".debug()
        } else {
            "[pauseManager]: can´t pause ${downloadManager?.currentState}".debug()
        }
        // Reached even when the pause was refused, so the store's state can differ from the
        // manager's.
        callback.onPaused(item.downloadInfo?.state ?: "")
    }

    /**
     * onResumed is reported before the state check. The manager resumes only if it is PAUSED.
     */
    override fun resumeDownload() {
        "[onResume]: ${item.title} ${item.id}".info()
        callback.onResumed()
        "[resumeManager]: ${item.title} ${item.id} ${downloadManager?.currentState}".debug()
        if (downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_PAUSED) {
            "[resumeManager]: ${downloadManager?.resume()}".debug()
        } else {
            "[resumeManager]: can´t resume ${downloadManager?.currentState}".debug()
        }
    }

    /**
     * Stops and closes first, so the manager can be reopened on the manifest when rights must be
     * deleted. Throws DatatypeConfigurationException if the item has no download path.
     */
    override fun removeDownload(notificationActive: Boolean, deleteFiles: Boolean) {
        "[onRemove]: ${item.title} ${item.id} notificationActive: $notificationActive isWorking: $isReady ".info()
        stopManager()
        closeManager()

        item.downloadInfo?.path?.let {
            // With deleteFiles, rights are deleted first. The content is removed afterwards
            // whether that deletion succeeds or fails.
            if (deleteFiles) {
                // first we remove associated rights, then remove content from disk
                val manifestPath = getManifestPath(item)
                "[onManifestDownload]: manifestPath: $manifestPath".debug()
                // Reopens the stored manifest with type 2, the same type setSource uses, so the
                // rights calls have content to act on.
                openManager(manifestPath, 2, it)
                // Both outcomes run removeAfterLicenseRemoval, so removal never stops on a rights
                // error.
                deleteRights({ removeAfterLicenseRemoval(notificationActive, it) }, { removeAfterLicenseRemoval(notificationActive, it) })
            } else {
                // Without deleteFiles, files stay on disk and only the instances are released
                // before onRemoved.
                removeInstance()
                removePlayer()
                callback.onRemoved(item.id, notificationActive, it)
            }
        } ?: throw DatatypeConfigurationException("No path!!")
    }

    /**
     * Renews the licence for downloaded content. Old rights are deleted, then new ones are
     * acquired, even if the deletion failed. The result arrives in AcquireRightsCallback.
     */
    override fun setSource(itemPath: String) {
        // renew rights
        "[onRenewLicense]: ${item.title} ${item.id}".info()
        // Cleared again only in AcquireRightsCallback.
        renewing = true
        // The manifest is opened from the local store, not from the media URL.
        openManager(getManifestPath(item), 2, itemPath)
        deleteRights({ acquireLicense(this) }, { acquireLicense(this) })
    }

    /**
     * Runs onSuccess or onFailure when the manager reports the result. The debug line logs the
     * current rights end time first.
     */
    private fun deleteRights(onSuccess : () -> Unit, onFailure: () -> Unit)
    {
        "[onRemoveLicense]: ${item.title} ${item.id} licence date: ${downloadManager?.contentInfo?.mRightsEndTime}".debug()
        // If downloadManager is null, nothing is sent and neither lambda ever runs.
        downloadManager?.deleteRightsAsync(DeleteRightsCallback(onSuccess, onFailure))
    }

    // region download instance
    private fun prepareDownload() {
        "[onManifestDownload]: ${item.title} ${item.id}".info()
        // All three selections already exist when resuming or renewing, so the download starts
        // straight away. The first time, the store must choose tracks and then call
        // applySelectedTracks.
        if (item.downloadInfo?.videoSelected != null && item.downloadInfo?.audioSelected != null && item.downloadInfo?.subtitleSelected != null) {
            // this happen to renew or resume works, no process needed
            startDownload()
        } else {
            // start first process
            val subtitleTracks = subtitleTracks
            // The track lists are read from the opened manifest. They are empty if the manager is
            // null.
            val audioTracks = audioTracks
            val videoTracks = videoTracks
            // The flow waits here until the store calls applySelectedTracks.
            callback.onTracksRequired(item.id, subtitleTracks, audioTracks, videoTracks)
        }

    }

    /**
     * Applies the selected track indices, then starts. Any exception is only logged, so the store
     * gets no failure callback from here.
     */
    private fun startDownload() {
        "[onDownloadStart]: ${item.title} ${item.id}".info()
        // set tracks info before starting download
        try {
            downloadManager?.let {
                // Index 0 is used when no track was chosen.
                it.selectSubtitle(item.downloadInfo?.subtitleSelected?.index ?: 0)
                it.selectAudio(item.downloadInfo?.audioSelected?.index ?: 0)
                it.selectVideo(item.downloadInfo?.videoSelected?.index ?: 0)
                // The selection is committed before start, so the download uses these tracks.
                it.commitSelection()
            }
            // Starts only in the OPENED state. Otherwise it just logs.
            startManager()
        } catch (e: Exception) {
            "startDownload exception ${e.localizedMessage}".debug()
        }
    }

    // track info
    private val subtitleTracks: List<Track.LanguageTrack>
        get() {
            // Keeps the manager's own index for each track, so indices can have gaps where tracks
            // were skipped.
            val tracks = ArrayList<Track.LanguageTrack>()
            for (i in 0 until (downloadManager?.subtitleCount ?: 0)) {
                // Unavailable tracks, and tracks with no language property, are left out.
                if (downloadManager?.isSubtitleAvailable(i) == true) {
                    downloadManager?.getSubtitleProperty(i)?.let {
                        it.getPropertyValue("language")?.let {
                            // Each track stores a display name from DeviceUtils and the raw
                            // language code.
                            tracks.add(Track.LanguageTrack(i, DeviceUtils.getLanguageName(it), it))
                        }
                    }
                }
            }
            return tracks
        }

    private val audioTracks: List<Track.LanguageTrack>
        get() {
            // Filtered the same way as subtitleTracks, using the audio queries.
            val tracks = ArrayList<Track.LanguageTrack>()
            for (i in 0 until (downloadManager?.audioCount ?: 0)) {
                if (downloadManager?.isAudioAvailable(i) == true) {
                    downloadManager?.getAudioProperty(i)?.let {
                        it.getPropertyValue("language")?.let {
                            tracks.add(Track.LanguageTrack(i, DeviceUtils.getLanguageName(it), it))
                        }
                    }
                }
            }
            return tracks
        }

    private val videoTracks: List<Track.VideoTrack>
        get() {
            // A video track is offered only if bitrate, width and height are positive, a
            // description exists and a codec exists.
            val tracks = ArrayList<Track.VideoTrack>()
            for (i in 0 until (downloadManager?.videoCount ?: 0)) {
                val property = downloadManager?.getVideoProperty(i)
                // Missing values default to unknown and none, which the filter below rejects.
                val description = (property?.getPropertyValue("description") ?: "unknown").toLowerCase()
                val codec = (property?.getPropertyValue("codec") ?: "none").toLowerCase()
                // Non-numeric height or width text throws NumberFormatException here.
                val iRes = property?.getPropertyValue("height")?.toInt() ?: 0
                val wRes = property?.getPropertyValue("width")?.toInt() ?: 0

                val bitrate = property?.getPropertyValue("bitrate")
                // The bitrate text is cut at the first space. For example, 1500 kbps gives 1500.
                val bitrateIndex = bitrate?.indexOf(" ")
                val newBitrate = bitrate?.substring(0, bitrateIndex ?: 0)?.toInt() ?: 0
                // description and codec were lowercased, so the comparison with unknown and none
                // holds for any case.
                if (newBitrate > 0 && wRes > 0 && iRes > 0 && description != "unknown" && codec != "none") {
                    tracks.add(Track.VideoTrack(i, newBitrate))
                }
            }
            return tracks
        }
    //endregion

    //region media player
    private fun initPlayer(context: Context): CustodianPlayer? {
        "[initPlayer]: ${item.title} ${item.id}".debug()
        // Creates the player and loads the licence asset into it. Only a RuntimeException is
        // caught.
        try {
            val player = CustodianFactory.createPlayer()
            // The init result is only logged and never checked.
            val ret = player?.init(VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER, getPlayerInitParam(context))
            "[initPlayer] player init result=$ret".debug()
            player?.setLicenseContent(FileUtils.readAsset(context, licenseFileName))
            return player
        } catch (e: RuntimeException) {
            "[initPlayer]  Error loading license file content on -> ${e.message}".error()
            // Rethrows using the original cause, not the caught exception itself.
            throw IllegalStateException("Licence Error", e.cause)
        }
    }

    /**
     * Close comes before destroy. The field is then nulled, so repeated calls do nothing.
     */
    private fun removePlayer() {
        "[removePlayer]: ${item.title} ${item.id}".debug()
        player?.close()
        player?.destroy()
        player = null
    }

    /**
     * Uses the same library path and context as the downloader's init parameters.
     */
    private fun getPlayerInitParam(context: Context): VOOSMPInitParam {
        val param = VOOSMPInitParam()
        param.setLibraryPath(libraryPath)
        param.setContext(context)
        return param
    }
    //endregion

    //region download manager startup
    private fun removeInstance() {
        "[removeDownloadInstance]: ${downloadManager?.hashCode() ?: 0} ${item.title} ${item.id}".debug()
        // The delegate is detached first, so no rights notifications reach this instance once it
        // is released.
        downloadManager?.setNotificationDelegate(null)
        // Destroy runs only in the INITIALIZED state. The field is nulled below either way.
        destroyManager()
        downloadManager = null
    }

    /**
     * Does nothing but log unless the state is INITIALIZED. dirPath is the download directory.
     * baseDir is always passed as the third argument.
     */
    private fun openManager(filePath: String, type: Int, dirPath: String?) {
        "[openManager]: ${item.title} ${item.id} ${downloadManager?.currentState}".debug()

        if (isInitialized) {
            val downloaderOpenParam = VOOSMPStreamingDownloaderOpenParam()
            downloaderOpenParam.setDownloadDir(dirPath)

            // The result is only logged. Success is seen later through listener events.
            val result = downloadManager?.open(filePath, type, baseDir, downloaderOpenParam)
            "[openManager]: ${item.id} ${downloadManager?.currentState} $result".debug()
        } else {
            "[openManager]: can´t open ${downloadManager?.currentState}".debug()
        }
    }

    private fun startManager() {
        "[startManager]: ${downloadManager?.hashCode() ?: 0} ${item.title} ${item.id} ${downloadManager?.currentState}".debug()
        // Start is allowed only from OPENED.
        if (isOpened) {
            "[startManager]: ${downloadManager?.start()}".debug()
        } else {
            "[startManager]: can´t start ${downloadManager?.currentState}".debug()
        }
    }

    private fun stopManager() {
        "[stopManager]: ${downloadManager?.hashCode() ?: 0} ${item.title} ${item.id} ${downloadManager?.currentState}".debug()
        // Stop is allowed only while DOWNLOADING.
        if (canStop()) {
            "[stopManager]: ${downloadManager?.stop()}".debug()
        } else {
            "[stopManager]: can´t stop ${downloadManager?.currentState}".debug()
        }
    }

    private fun closeManager() {
        "[closeManager]: ${downloadManager?.hashCode() ?: 0} ${item.title} ${item.id} ${downloadManager?.currentState}".debug()
        // Close is allowed from OPENING, OPENED or STOPPED. This is why stopManager runs before it
        // on the teardown paths.
        if (canClose()) {
            "[closeManager]: ${downloadManager?.close()}".debug()
        } else {
            "[closeManager]: can´t close ${downloadManager?.currentState}".debug()
        }
    }

    private fun destroyManager() {
        "[destroyManager]: ${downloadManager?.hashCode() ?: 0} ${item.title} ${item.id} ${downloadManager?.currentState}".debug()
        // Destroy is allowed only from INITIALIZED.
        if (canDestroy()) {
            "[destroyManager]: ${downloadManager?.destroy()}".debug()
        } else {
            "[destroyManager]: can´t destroy ${downloadManager?.currentState}".debug()
        }
    }

    private fun getManifestPath(item: ContentItem): String {
        // The same manifest path is used for reopening, deleting content and the onEnded report.
        return D2pFileUtils.buildManifestPath(item, baseDir)
    }


    //region states
    private val isInitialized: Boolean
        get() = downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_INITIALIZED

    /**
     * Reads false when downloadManager is null. The same holds for the other state checks.
     */
    private val isOpened: Boolean
        get() = downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_OPENED

    /**
     * Backs both isReady and the pause gate.
     */
    private val isDownloading: Boolean
        get() = downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING

    private fun canStop(): Boolean {
        // This is the same condition as isDownloading.
        return downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING
    }

    private fun canClose(): Boolean {
        // Any other state, including DOWNLOADING and PAUSED, blocks close.
        return downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_OPENING ||
                downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_OPENED ||
                downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_STOPPED
    }

    private fun canDestroy(): Boolean {
        // The same check as isInitialized.
        return downloadManager?.currentState === VOOSMPDownloaderState.VO_OSMP_DOWNLOADER_STATE_INITIALIZED
    }
    //endregion

    private class AcquireRightsCallback internal constructor(private val downloader: DrmDownloader) : AcquireRightsAsyncCallback {
        /**
         * Handles the acquire-rights result. It reads the end date before teardown, because
         * removeInstance nulls the manager.
         */
        override fun a(acquireRightsAsyncResult: AcquireRightsAsyncCallback.AcquireRightsAsyncResult?) {
            "[acquireLicenceAfterRemove]: $acquireRightsAsyncResult ".debug()
            val downloadManager = downloader.downloadManager
            val expiringDate = downloadManager?.contentInfo?.mRightsEndTime

            // Teardown runs whether acquisition succeeded or failed, so this instance is used up
            // after renewal.
            downloader.closeManager()
            downloader.removeInstance()
            downloader.removePlayer()
            // Renewal is over, so isPlaying reads false from here.
            downloader.renewing = false
            // A null result throws NullPointerException here, after teardown has already run.
            if (acquireRightsAsyncResult!!.mCustodianError == CustodianError.SUCCESS) {
                "[acquireLicenceAfterRemove] acquireRightsAsync successfully: licence date: $expiringDate".debug()
                // On success the store gets the rights end date read before teardown. That date
                // may be null.
                downloader.callback.onLicenseAcquired(downloader.item.id, expiringDate)
            } else {
                downloader.callback.onLicenseFailed(downloader.item.id)
            }
        }
    }

    private class DeleteRightsCallback(private val onSuccess: () -> Unit, private val onFailure: () -> Unit) : DeleteRightsAsyncCallback {
        /**
         * Picks the lambda from the result's CustodianError. Only SUCCESS runs onSuccess.
         */
        override fun a(deleteRightsAsyncResult: DeleteRightsAsyncCallback.DeleteRightsAsyncResult?) {
            "[onRemoveLicense] deleteRightsAsync ${deleteRightsAsyncResult!!.mCustodianError} successfully: ${deleteRightsAsyncResult.mCustodianError == CustodianError.SUCCESS}".debug()
            if (deleteRightsAsyncResult.mCustodianError == CustodianError.SUCCESS) {
                onSuccess()
            } else {
                onFailure()
            }
        }
    }

    /**
     * Handles the manager's rights notifications by logging them only. It does not change any
     * downloader state.
     */
    private class RightsEventListener : DrmNotificationListener()
    {
        override fun a(custodianError: CustodianError?) {
            "[finishedAcquireRightsOperation] Acquired rights operation finished event: $custodianError".debug()
        }

        override fun b(custodianError: CustodianError?) {
            "[finishedMediaDecryption] Media decryption finished event: $custodianError".debug()
        }
    }

    /**
     * index is the manager's track index, as passed to selectSubtitle, selectAudio and
     * selectVideo.
     */
    sealed class Track(val index: Int) : Serializable {
        /**
         * language is the display name. code is the raw language value read from the track
         * property.
         */
        class LanguageTrack(index: Int, val language: String, val code: String) : Track(index)
        /**
         * bitrate is the number parsed before the first space of the bitrate property.
         */
        class VideoTrack(index: Int, val bitrate: Int) : Track(index)

        companion object
    }

    companion object {

        // returns the String value stored under the given key, if any
        private fun VOCommonPlayerAssetSelection.VOOSMPAssetProperty.getPropertyValue(key: String): String? {
            // Scans the properties in order and returns the first entry whose key matches. If that
            // entry's value is not a String, null is returned.
            val count = propertyCount
            (0 until count).forEach {
                val propertyKey = getKey(it)
                val propertyValue = getValue(it) as? String
                if (propertyKey == key) {
                    return propertyValue
                }
            }
            // Returns null when no key matches, or when there are no properties at all.
            return null
        }

        /**
         * Runs after rights deletion, whether it succeeded or failed. Content is deleted while the
         * manager still exists, then the usual close and release steps run before onRemoved.
         */
        private fun DrmDownloader.removeAfterLicenseRemoval(notificationActive: Boolean, itemPath: String) {
            "[removeAfterRemoveLicensce]: manifestPath: ${item.id} $notificationActive".debug()
            val manifestPath = getManifestPath(item)
            // Content must be deleted before removeInstance nulls the manager, or the call would
            // do nothing.
            downloadManager?.deleteContent(manifestPath)
            closeManager()
            removeInstance()
            removePlayer()
            callback.onRemoved(item.id, notificationActive, itemPath)
        }

        private fun acquireLicense(downloader: DrmDownloader)
        {
            // AcquireRightsCallback handles the result, releases this downloader and reports to
            // the store.
            downloader.downloadManager?.acquireRightsAsync(AcquireRightsCallback(downloader))
        }

        /**
         * Shared teardown for every listener error except manifest failure. Stop comes before
         * close so that close's STOPPED gate can pass.
         */
        private fun DrmDownloader.handleError(errorMessage: String) {
            "[handleError]: ${item.title} ${item.id} $errorMessage".debug()
            stopManager()
            closeManager()
            removeInstance()
            removePlayer()
            // The store is told only after the player and manager are released.
            callback.onFailed(item.id)
        }

        /**
         * Same as handleError, but without stopManager.
         */
        private fun DrmDownloader.onManifestNotDownloaded(errorMessage: String) {
            "[onManifestNotDownload]: $errorMessage ${item.title} ${item.id}".debug()
            closeManager()
            removeInstance()
            removePlayer()
            callback.onFailed(item.id)
        }
    }

    /**
     * Progress is reported as 1, which matches getProgress's value when no duration is known.
     */
    private fun DrmDownloader.onDownloadStarted() {
        "[onDownloadStarted]: ${item.title} ${item.id} licence date: ${downloadManager?.contentInfo?.mRightsEndTime}".debug()
        callback.onStarted(item.id, 1)
    }

    private fun DrmDownloader.onDownloadEnded() {
        "[onDownloadEnd]: ${item.title} ${item.id} licence date: ${downloadManager?.contentInfo?.mRightsEndTime}".debug()
        // Uses the rights end time unless the status is EXPIRED. In that case the current time is
        // reported instead.
        val expiringDate = if (downloadManager?.contentInfo?.mRightsStatus != RightsStatus.EXPIRED) downloadManager?.contentInfo?.mRightsEndTime else Date()
        // Computed before teardown, though it only depends on item and baseDir.
        val manifestPath = getManifestPath(item)
        stopManager()
        closeManager()
        removeInstance()
        removePlayer()
        // onEnded receives the expiry date, which can be null, and the manifest path used later
        // for removal.
        callback.onEnded(item.id, expiringDate, manifestPath)
    }

}

/*
 * Holds the download list in memory, loaded from the DAO on first use, and a map from item id to
 * its running task. add puts an item in the list, and queue decides from storage permission and
 * network whether it waits, pauses or gets a task. The task then calls back onTracksRequired,
 * onStarted, onEnded or onFailed, and each callback changes the item's state through save, which
 * writes to the DAO and posts the item. Removal and cancellation go through the task when one
 * exists and the item has a path; otherwise they go straight to onRemoved.
 */
package com.melvero.mca.go.data.download

import android.content.Context
import android.net.NetworkInfo
import com.melvero.mca.go.actions.EventBusPoster
import com.melvero.mca.go.bus.actions.DownloadWifiErrorEvent
import com.melvero.mca.go.common.config.GvpConfigManager
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.common.util.NetworkUtils
import com.melvero.mca.go.data.download.DrmDownloader.Track
import com.melvero.mca.go.data.download2.DownloadItemInfo
import com.melvero.mca.go.data.download2.DownloadState
import com.melvero.mca.go.data.persistence.DownloadItemDao
import com.melvero.mca.go.preferences.AppPreferences
import com.melvero.mca.go.utils.permissions.PermissionRequester
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * Keeps the downloads in the database and drives one task (a DrmDownloader from the factory) per
 * running download; the tasks report back through DownloadStore. Every change of an item is
 * posted on the bus as the item, every change of the list as the list.
 */
class DownloadManagerImpl(
    private val context: Context,
    private val permissions: PermissionRequester,
    private val dao: DownloadItemDao,
    private val taskFactory: TaskFactory,
    private val downloadPath: String,
    private val errorMessage: String,
    private val networkInfo: NetworkInfo?
) : DownloadManager, DownloadStore {

    /**
     * Read from the DAO only on first access. Afterwards, only refreshDownloads reloads it.
     */
    private val items: MutableList<ContentItem> by lazy { dao.getAll().toMutableList() }
    /**
     * At most one task per item id. A new task for the same id replaces the old entry, and every
     * terminal callback drops it.
     */
    private val tasks = HashMap<Long, DownloadTask>()
    /**
     * Set by setStoragePermissionGranted. It lets queue proceed even when the permission check on
     * permissions itself still reports false.
     */
    private var storageGranted = false

    override val isReady: Boolean
        get() = tasks.values.any { it.isReady }

    /**
     * Returns a copy, so what is posted on the bus does not change when this list changes later.
     */
    override fun getAll(): List<ContentItem> = items.toList()

    override fun add(aData: ContentItem) {
        // An item with no download info gets one in UnknownState, so queue does not return early
        // at its null check.
        if (aData.downloadInfo == null) {
            aData.downloadInfo = DownloadItemInfo(null, 0.0, null, null, null, 0, 0, Date(), null, null,
                DownloadState.UnknownState.stateName, null, null, null)
        }
        // Keeps one entry per id: adding an item again replaces the old entry instead of
        // duplicating it.
        items.removeAll { it.id == aData.id }
        items.add(aData)
        EventBusPoster.postList(getAll())
        queue(aData)
    }

    private fun queue(item: ContentItem) {
        val info = item.downloadInfo ?: return
        // The checks run in this order, so a missing storage permission wins over a missing
        // network. WaitingState items are queued again by setStoragePermissionGranted. The network
        // checks read the NetworkInfo given to the constructor.
        when {
            !storageGranted && !permissions.hasWriteExternalStoragePermission -> save(item, DownloadState.WaitingState)
            !NetworkUtils.isConnected(networkInfo) -> save(item, DownloadState.PausedByNetState)
            !NetworkUtils.isWifi(networkInfo) && !GvpConfigManager.isDtp3GEnabled() -> {
                save(item, DownloadState.PausedByNetState)
                EventBus.getDefault().post(DownloadWifiErrorEvent())
            }
            else -> try {
                // The path is the download directory followed by the id. For example, "/files/"
                // and id 42 give "/files/42".
                info.path = downloadPath + item.id
                // The item is saved as queued before the task is made. If createTask or
                // queueDownload throws, onFailed still finds the item and marks it failed.
                save(item, DownloadState.QueuedState)
                val task = taskFactory.createTask(item, this)
                tasks[item.id] = task
                task.queueDownload(info.path)
            } catch (e: RuntimeException) {
                "[queue] ${item.id} ${e.message}".error()
                onFailed(item.id)
            }
        }
    }

    private fun find(id: Long): ContentItem? = ContentFinder.findById(items, id)

    /**
     * previousState moves only when a new state is given. A call without state, as in
     * onLicenseAcquired, just persists and posts the item.
     */
    private fun save(item: ContentItem, state: DownloadState? = null) {
        item.downloadInfo?.let { info ->
            state?.let {
                info.previousState = info.state
                info.state = it.stateName
            }
        }
        dao.insert(item)
        EventBusPoster.postItem(item)
    }

    override fun onTracksRequired(id: Long, textTracks: List<Track.LanguageTrack?>?, audioTracks: List<Track.LanguageTrack?>?, videoTracks: List<Track.VideoTrack?>?) {
        val item = find(id) ?: return
        val info = item.downloadInfo ?: return
        // Null lists and null entries are dropped. For example, a single subtitle and a null audio
        // list fall to the else branch: that subtitle, no audio, and the download starts at once.
        val subtitles = textTracks.orEmpty().filterNotNull()
        val audios = audioTracks.orEmpty().filterNotNull()
        // The video track is whatever ItemSelector.selectNearest returns for the configured
        // download bitrate, with -1 when the config has none.
        info.videoSelected = ItemSelector.selectNearest(videoTracks.orEmpty().filterNotNull(),
            GvpConfigManager.getAndroidKeyValues()?.d2p?.downloadBitrate ?: -1)
        // More than one language asks the user; one or none is taken as it is.
        when {
            subtitles.size > 1 && audios.size > 1 -> EventBusPoster.postSubtitleAndAudio(item, subtitles, audios)
            subtitles.size > 1 -> EventBusPoster.postSelectSubtitle(item, subtitles)
            audios.size > 1 -> EventBusPoster.postSelectAudio(item, audios)
            else -> {
                info.subtitleSelected = subtitles.firstOrNull()
                info.audioSelected = audios.firstOrNull()
                startDownload(item)
            }
        }
    }

    override fun startDownload(item: ContentItem) {
        val info = item.downloadInfo ?: return
        // Has no effect when no task is registered for the item.
        tasks[item.id]?.applySelectedTracks(info.subtitleSelected, info.audioSelected, info.videoSelected)
    }

    override fun cancelDownload(id: Long) {
        val task = tasks[id]
        // The entry is removed from the list and the DAO directly when there is no task or the
        // item never got a path.
        if (task != null && find(id)?.downloadInfo?.path != null) task.removeDownload(false, true) else onRemoved(id, false, "")
    }

    override fun onStarted(id: Long, progress: Int) {
        val item = find(id) ?: return
        item.downloadInfo?.progress = progress
        save(item, DownloadState.DownloadingState)
    }

    override fun onEnded(id: Long, licenceExpiryDate: Date?, localPath: String) {
        // The task is dropped before the lookup, so it goes even if the item is no longer in the
        // list.
        tasks.remove(id)
        val item = find(id) ?: return
        item.downloadInfo?.let {
            it.progress = 100
            it.licenceDate = licenceExpiryDate
        }
        // The saved manifest is what the player opens offline.
        item.media?.localMediaFile = localPath
        save(item, DownloadState.DownloadedState)
    }

    override fun onFailed(id: Long) {
        tasks.remove(id)
        val item = find(id) ?: return
        item.downloadInfo?.errorMessage = errorMessage
        save(item, DownloadState.FailedState)
    }

    /**
     * Only the licence date changes, and the item keeps its current state.
     */
    override fun onLicenseAcquired(id: Long, expiryDate: Date?) {
        tasks.remove(id)
        val item = find(id) ?: return
        item.downloadInfo?.licenceDate = expiryDate
        save(item)
    }

    override fun onLicenseFailed(id: Long) {
        tasks.remove(id)
        find(id)?.let { EventBusPoster.postRenewLicenceError(it) }
    }

    override fun onRemoved(id: Long, notificationActive: Boolean, path: String) {
        tasks.remove(id)
        // Both the in-memory list and the DAO lose the entry; a running task for it, if any, is
        // dropped first.
        items.removeAll { it.id == id }
        dao.deleteById(id)
        EventBusPoster.postList(getAll())
    }

    override fun onPaused(state: String) {
        "[onPaused] $state".debug()
    }

    override fun onResumed() {
        "[onResumed]".debug()
    }

    override fun remove(id: Long) {
        val task = tasks[id]
        // Same path as cancelDownload, differing only in the first flag passed to the task and to
        // onRemoved.
        if (task != null && find(id)?.downloadInfo?.path != null) task.removeDownload(true, true) else onRemoved(id, true, "")
    }

    override fun removeItem(aData: ContentItem) = remove(aData.id)

    override fun deselect(id: Long) = setSelected(id, false)

    /** Selecting a download retries it (queued again, as a tap on a failed one); deselecting renews its licence through a task. */
    override fun setSelected(aItem: Long, aSelected: Boolean) {
        val item = find(aItem) ?: return
        // add replaces the entry and runs queue again, with the same permission and network
        // checks.
        if (aSelected) return add(item)
        // Only a download that already has a path can have its licence renewed.
        val path = item.downloadInfo?.path ?: return
        try {
            val task = taskFactory.createTask(item, this)
            tasks[aItem] = task
            task.setSource(path)
        } catch (e: RuntimeException) {
            "[renew] $aItem ${e.message}".error()
            onLicenseFailed(aItem)
        }
    }

    /** Offline playback of a download takes the DRM agent: the running downloads pause meanwhile. */
    override fun onStart() = stop()

    /**
     * Resumes every registered task, paused or not.
     */
    override fun onStop() = tasks.values.forEach { it.resumeDownload() }

    override fun stop() = tasks.values.forEach { it.pauseDownload() }

    override fun onResult(granted: Boolean) = setStoragePermissionGranted(granted)

    override fun setStoragePermissionGranted(granted: Boolean) {
        storageGranted = granted
        // Only WaitingState items react. On a grant they go through queue again; on a refusal each
        // one is marked failed.
        items.filter { it.downloadInfo?.state == DownloadState.WaitingState.stateName }
            .forEach { if (granted) queue(it) else onFailed(it.id) }
    }

    override fun refreshDownloads() {
        // Replaces only the in-memory list; the tasks map is left as it is.
        items.clear()
        items.addAll(dao.getAll())
        EventBusPoster.postList(getAll())
    }

    /** Sign-out: the running downloads stop with the session and no user's downloads show offline. */
    override fun onComplete() {
        stop()
        AppPreferences.setD2pUserId(context, null)
    }

    /** Sign-in with a remembered user: an offline start shows this user's downloads. */
    override fun onProgress(aProgress: Long) = AppPreferences.setD2pUserId(context, aProgress)
}

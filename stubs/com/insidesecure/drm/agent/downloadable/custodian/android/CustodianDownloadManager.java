/*
 * Stand-in for the DRM agent's download manager (com.insidesecure.drm "Custodian" on the VisualOn
 * streaming downloader; neither is served). open() reads the manifest it is given (a URL, or a
 * local manifest saved by an earlier download) and offers its tracks; start() saves the manifest
 * into the download folder as <folder>_DASH.manifest, the local playlist the app reopens, takes
 * the rights of that copy from the licence server, and reports the start and the end of the
 * download. The media segments are not fetched. Rights are asked for the stream: for a local copy,
 * the one its segments come from (as a real agent reads the content's keys from the files).
 * States follow VO_OSMP_DOWNLOADER_STATE; events are delivered on the main thread. Rights go
 * through Custodian.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

import android.os.Handler;
import android.os.Looper;

import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.AcquireRightsAsyncCallback;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.DeleteRightsAsyncCallback;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementHandoffDelegate;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementOptions;
import com.insidesecure.drm.agent.downloadable.custodian.android.notifications.NotificationDelegate;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DOWNLOADER_STATE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPUtils.voStreamManifest;
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener;
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID;
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;
import com.visualon.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderProgressInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustodianDownloadManager implements Custodian.CustodianComponent {

    private static final VO_OSMP_RETURN_CODE OK = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    private static final VO_OSMP_RETURN_CODE WRONG_STATE = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EntitlementHandoffDelegate> delegates = new CopyOnWriteArrayList<>();
    private volatile VOOSMPStreamingDownloaderListener listener;
    private NotificationDelegate notifications;
    private EntitlementOptions entitlementOptions;
    private VO_OSMP_DOWNLOADER_STATE state;
    private boolean destroyed;
    private String source;
    private String downloadDir;
    private voStreamManifest manifest;
    private long downloaded;
    private boolean saved;

    CustodianDownloadManager() {
    }

    public synchronized VO_OSMP_RETURN_CODE init(VOOSMPStreamingDownloaderListener listener, VOOSMPStreamingDownloaderInitParam param) {
        if (destroyed || param == null || param.getContext() == null) {
            return WRONG_STATE;
        }
        this.listener = listener;
        state = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED;
        return OK;
    }

    public synchronized void setNotificationDelegate(NotificationDelegate delegate) {
        notifications = delegate;
    }

    /**
     * The JSON is ignored and success is returned every time, whereas the VisualOn downloader
     * applies the configuration it is given.
     */
    public VO_OSMP_RETURN_CODE addConfiguration(String json) {
        return OK;
    }

    /**
     * The library path and entry point are ignored and success is returned, whereas the real
     * downloader loads that DRM library.
     */
    public VO_OSMP_RETURN_CODE setDRMLibrary(String library, String entryPoint) {
        return OK;
    }

    public List<DRMTechnology> setDRMTechnologyPreference(List<DRMTechnology> technologies) {
        return technologies;
    }

    public synchronized void setEntitlementOptions(EntitlementOptions options) {
        entitlementOptions = options;
    }

    public void addEntitlementHandoffDelegate(EntitlementHandoffDelegate delegate) {
        delegates.add(delegate);
    }

    public synchronized VO_OSMP_DOWNLOADER_STATE getCurrentState() {
        return state;
    }

    /** type 0 opens a remote stream, 2 a local manifest; the result comes as an event. */
    public synchronized VO_OSMP_RETURN_CODE open(final String path, final int type, String baseDir, VOOSMPStreamingDownloaderOpenParam param) {
        if (state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED || path == null) {
            return WRONG_STATE;
        }
        state = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENING;
        source = path;
        downloadDir = param != null && param.getDownloadDir() != null ? param.getDownloadDir() : baseDir;
        Custodian.inBackground(new Runnable() {
            @Override
            public void run() {
                voStreamManifest loaded = null;
                try {
                    loaded = voStreamManifest.load(path);
                } catch (IOException ignored) {
                    // reported below as a failed manifest
                }
                synchronized (CustodianDownloadManager.this) {
                    if (state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENING || !path.equals(source)) {
                        return;
                    }
                    manifest = loaded;
                    downloaded = 0;
                    saved = false;
                    state = loaded != null ? VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENED
                            : VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED;
                }
                if (loaded != null) {
                    fire(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK);
                    fire(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE);
                } else {
                    fire(type == 0 ? VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL
                            : VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_LOCAL_PLAYLIST_INIT_FAIL);
                }
            }
        });
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE start() {
        if (state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENED) {
            return WRONG_STATE;
        }
        state = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING;
        fire(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING);
        saveInBackground();
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE pause() {
        if (state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING) {
            return WRONG_STATE;
        }
        state = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_PAUSED;
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE resume() {
        if (state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_PAUSED) {
            return WRONG_STATE;
        }
        state = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING;
        if (!saved) {
            saveInBackground();
        }
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE stop() {
        if (state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING
                && state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_PAUSED) {
            return WRONG_STATE;
        }
        state = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_STOPPED;
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE close() {
        if (state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENING
                && state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_OPENED
                && state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_STOPPED) {
            return WRONG_STATE;
        }
        state = VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED;
        manifest = null;
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE destroy() {
        if (state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED) {
            return WRONG_STATE;
        }
        destroyed = true;
        state = null;
        listener = null;
        return OK;
    }

    public synchronized VOOSMPStreamingDownloaderProgressInfo getDuration() {
        return manifest != null ? new VOOSMPStreamingDownloaderProgressInfo(manifest.durationMs, downloaded) : null;
    }

    public synchronized int getVideoCount() {
        return manifest != null ? manifest.video.size() : 0;
    }

    public synchronized int getAudioCount() {
        return manifest != null ? manifest.audio.size() : 0;
    }

    public synchronized int getSubtitleCount() {
        return manifest != null ? manifest.subtitles.size() : 0;
    }

    public boolean isAudioAvailable(int index) {
        return index >= 0 && index < getAudioCount();
    }

    public boolean isSubtitleAvailable(int index) {
        return index >= 0 && index < getSubtitleCount();
    }

    public synchronized VOOSMPAssetProperty getVideoProperty(int index) {
        return manifest.video.get(index);
    }

    public synchronized VOOSMPAssetProperty getAudioProperty(int index) {
        return manifest.audio.get(index);
    }

    public synchronized VOOSMPAssetProperty getSubtitleProperty(int index) {
        return manifest.subtitles.get(index);
    }

    /**
     * This ignores its index and returns success, as do selectAudio, selectSubtitle and
     * commitSelection below, so no choice changes what start() saves. The real downloader fetches
     * only the tracks committed this way.
     */
    public VO_OSMP_RETURN_CODE selectVideo(int index) {
        return OK;
    }

    public VO_OSMP_RETURN_CODE selectAudio(int index) {
        return OK;
    }

    public VO_OSMP_RETURN_CODE selectSubtitle(int index) {
        return OK;
    }

    public VO_OSMP_RETURN_CODE commitSelection() {
        return OK;
    }

    /** Deletes a downloaded file. */
    public VO_OSMP_RETURN_CODE deleteContent(String path) {
        File file = new File(path);
        return !file.exists() || file.delete() ? OK : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
    }

    public synchronized ContentInfo getContentInfo() {
        return Custodian.contentInfo(contentKey(), entitlementOptions);
    }

    public synchronized void acquireRightsAsync(AcquireRightsAsyncCallback callback) {
        Custodian.acquireRights(this, contentKey(), stream(manifest, source), entitlementOptions, delegates, notifications, callback);
    }

    public synchronized void deleteRightsAsync(DeleteRightsAsyncCallback callback) {
        Custodian.deleteRights(this, contentKey(), stream(manifest, source), entitlementOptions, delegates, callback);
    }

    /** The stream a manifest was read from: its URL, or for a local copy the first address in it. */
    private static String stream(voStreamManifest m, String source) {
        if (m == null) return source;
        if (m.url.startsWith("http")) return m.url;
        Matcher address = Pattern.compile("https?://[^\"'<>\\s]+").matcher(new String(m.body, StandardCharsets.UTF_8));
        return address.find() ? address.group() : m.url;
    }

    private String contentKey() {
        return manifest != null && manifest.keyId != null ? manifest.keyId : source;
    }

    /**
     * Saves the manifest, then takes the rights of the downloaded copy (held under its key id, else
     * under the saved file, which the player opens offline) from the licence server, as the agent
     * does for a protected download: a refusal ends the download as a DRM failure.
     */
    private void saveInBackground() {
        final voStreamManifest toSave = manifest;
        final File folder = new File(downloadDir != null ? downloadDir : ".");
        Custodian.inBackground(new Runnable() {
            @Override
            public void run() {
                final File copy = new File(folder, folder.getName() + "_DASH.manifest");
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    end(toSave, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_CREATE_FOLDER_FAIL);
                    return;
                }
                try (FileOutputStream out = new FileOutputStream(copy)) {
                    out.write(toSave.body);
                } catch (IOException e) {
                    end(toSave, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_WRITE_CHUNK_FAIL);
                    return;
                }
                EntitlementOptions options;
                synchronized (CustodianDownloadManager.this) {
                    options = entitlementOptions;
                }
                Custodian.acquireRights(CustodianDownloadManager.this, toSave.keyId != null ? toSave.keyId : copy.getPath(), stream(toSave, null),
                        options, delegates, notifications, new AcquireRightsAsyncCallback() {
                            @Override
                            public void a(AcquireRightsAsyncResult result) {
                                end(toSave, result.mCustodianError == CustodianError.SUCCESS
                                        ? VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_END
                                        : VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL);
                            }
                        });
            }
        });
    }

    private void end(voStreamManifest toSave, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID result) {
        synchronized (this) {
            if (state != VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_DOWNLOADING || manifest != toSave) {
                return;
            }
            saved = true;
            downloaded = toSave.durationMs;
        }
        fire(result);
    }

    private void fire(final VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id) {
        main.post(new Runnable() {
            @Override
            public void run() {
                VOOSMPStreamingDownloaderListener target = listener;
                if (target != null) {
                    target.onVOStreamingDownloaderEvent(id, 0, 0, null);
                }
            }
        });
    }
}

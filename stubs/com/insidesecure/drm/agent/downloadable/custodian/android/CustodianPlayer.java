/*
 * Stand-in for the DRM agent's player (com.insidesecure.drm "Custodian" on the VisualOn OSMP
 * engine; neither is served). It is a device, not a renderer of pictures: open() reads the URL it
 * is given (see voStreamManifest) and reports VO_OSMP_SRC_CB_OPEN_FINISHED, or the HTTP failure and
 * a failed open when the URL can't be read; start(), pause(), setPosition() and stop() drive a
 * clock on SystemClock.uptimeMillis() up to the manifest's duration, with the buffering, render,
 * seek and play-complete events; the tracks and their selection come from the manifest. Protected
 * content starts only with valid rights, else it reports VO_OSMP_SRC_CB_DRM_FAIL. Events are
 * delivered on the main thread. Rights go through Custodian.
 */
package com.insidesecure.drm.agent.downloadable.custodian.android;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.AcquireRightsAsyncCallback;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementHandoffDelegate;
import com.insidesecure.drm.agent.downloadable.custodian.android.entitlement.EntitlementOptions;
import com.insidesecure.drm.agent.downloadable.custodian.android.notifications.NotificationDelegate;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetIndex;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;
import com.visualon.OSMPUtils.voStreamManifest;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustodianPlayer implements Custodian.CustodianComponent {

    private static final VO_OSMP_RETURN_CODE OK = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    private static final VO_OSMP_RETURN_CODE WRONG_STATE = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EntitlementHandoffDelegate> delegates = new CopyOnWriteArrayList<>();
    private volatile VOCommonPlayerListener listener;
    private NotificationDelegate notifications;
    private EntitlementOptions entitlementOptions;
    private boolean initialized;
    private boolean destroyed;

    private String source;
    private voStreamManifest manifest;
    /** Counts opens and closes, so the result of an earlier open is dropped. */
    private int generation;
    private VO_OSMP_STATUS status = VO_OSMP_STATUS.VO_OSMP_STATUS_INIT;
    private long position;
    private long playingSince;
    private boolean rendered;
    private boolean suspendedWhilePlaying;

    private int videoIndex = -1;
    private int audioIndex;
    private int subtitleIndex;
    private boolean subtitlesOn;
    private int pendingVideo = -1;
    private int pendingAudio;
    private int pendingSubtitle;
    private String subtitlePath;
    private int maxBufferingTime = 10000;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            synchronized (CustodianPlayer.this) {
                position = manifest != null ? manifest.durationMs : position;
                status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
                rendered = false;
            }
            fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, OK.getValue(), 0, null);
        }
    };

    CustodianPlayer() {
    }

    public synchronized VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        if (destroyed) {
            return WRONG_STATE;
        }
        if (param == null || param.getContext() == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        initialized = true;
        return OK;
    }

    public void setOnEventListener(VOCommonPlayerListener listener) {
        this.listener = listener;
    }

    public synchronized void setNotificationDelegate(NotificationDelegate delegate) {
        notifications = delegate;
    }

    public synchronized void setEntitlementOptions(EntitlementOptions options) {
        entitlementOptions = options;
    }

    public void addEntitlementHandoffDelegate(EntitlementHandoffDelegate delegate) {
        delegates.add(delegate);
    }

    public VO_OSMP_RETURN_CODE setDRMLibrary(String library, String entryPoint) {
        return OK;
    }

    /** Every technology asked for is available here. */
    public List<DRMTechnology> setDRMTechnologyPreference(List<DRMTechnology> technologies) {
        return Collections.unmodifiableList(technologies);
    }

    /**
     * The same fixed string comes back for every module, whereas the real player reports the
     * version of the module asked for.
     */
    public String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE module) {
        return "stand-in";
    }

    /**
     * The file is ignored and success is returned, whereas the real player reads its
     * bitrate-adaptation list from it.
     */
    public VO_OSMP_RETURN_CODE setSmoothBAWhiteListFile(String path) {
        return OK;
    }

    /**
     * The capability file is ignored and success is returned, whereas the real player reads the
     * device's limits from it.
     */
    public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path) {
        return OK;
    }

    public VO_OSMP_RETURN_CODE addConfiguration(String json) {
        return OK;
    }

    /**
     * The preference is ignored and success is returned, whereas the real player applies it.
     */
    public VO_OSMP_RETURN_CODE setPreference(VOOSMPType.VO_OSMP_PREFERENCE preference) {
        return OK;
    }

    /**
     * The licence bytes are ignored and success is returned, whereas the real player checks its
     * SDK licence against them.
     */
    public VO_OSMP_RETURN_CODE setLicenseContent(byte[] licence) {
        return OK;
    }

    /**
     * The view is ignored and nothing is drawn, whereas the real player renders video into this
     * surface.
     */
    public VO_OSMP_RETURN_CODE setView(SurfaceView view) {
        return OK;
    }

    /**
     * The size is ignored here, and setSurfaceChangeFinished below does nothing, since no surface
     * is used.
     */
    public VO_OSMP_RETURN_CODE setViewSize(int width, int height) {
        return OK;
    }

    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        return OK;
    }

    /**
     * The initial buffering time is ignored, and so is the playback buffering time below. Only the
     * value given to setMaxBufferingTime is kept, and getValidBufferDuration is the only reader of
     * that value.
     */
    public VO_OSMP_RETURN_CODE setInitialBufferingTime(int ms) {
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE setMaxBufferingTime(int ms) {
        maxBufferingTime = ms;
        return OK;
    }

    public VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int ms) {
        return OK;
    }

    /** Reads the source on a worker thread; the result comes as VO_OSMP_SRC_CB_OPEN_FINISHED. */
    public synchronized VO_OSMP_RETURN_CODE open(final String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
                                                 VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param) {
        if (!initialized || destroyed) {
            return WRONG_STATE;
        }
        if (url == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        close();
        source = url;
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING;
        final int opening = generation;
        Custodian.inBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    voStreamManifest loaded = voStreamManifest.load(url);
                    synchronized (CustodianPlayer.this) {
                        if (opening != generation) {
                            return;
                        }
                        manifest = loaded;
                        status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
                    }
                    fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, OK.getValue(), 0, null);
                } catch (IOException e) {
                    synchronized (CustodianPlayer.this) {
                        if (opening != generation) {
                            return;
                        }
                        status = VO_OSMP_STATUS.VO_OSMP_STATUS_INIT;
                    }
                    if (e instanceof voStreamManifest.LoadException) {
                        voStreamManifest.LoadException failed = (voStreamManifest.LoadException) e;
                        fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, failed.failure.getReason().getValue(), 0, failed.failure);
                    }
                    fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED,
                            VO_OSMP_RETURN_CODE.VO_OSMP_ERR_SOURCE_OPEN.getValue(), 0, null);
                }
            }
        });
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE close() {
        main.removeCallbacks(complete);
        generation++;
        source = null;
        manifest = null;
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_INIT;
        position = 0;
        rendered = false;
        videoIndex = pendingVideo = -1;
        audioIndex = pendingAudio = subtitleIndex = pendingSubtitle = 0;
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE destroy() {
        close();
        listener = null;
        destroyed = true;
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE start() {
        if (manifest == null) {
            return WRONG_STATE;
        }
        if (status == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            return OK;
        }
        if (manifest.protectedContent && getContentInfo().mRightsStatus != RightsStatus.VALID) {
            fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL, 0, 0, null);
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
        }
        if (!manifest.live && manifest.durationMs > 0 && position >= manifest.durationMs) {
            position = 0;
        }
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
        playingSince = SystemClock.uptimeMillis();
        scheduleCompletion();
        if (!rendered) {
            rendered = true;
            fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 0, 0, null);
            fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0, 0, null);
            fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, 0, 0, null);
        }
        return OK;
    }

    public synchronized boolean canBePaused() {
        return status == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
    }

    public synchronized VO_OSMP_RETURN_CODE pause() {
        if (status != VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            return WRONG_STATE;
        }
        position = getPosition();
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
        main.removeCallbacks(complete);
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE stop() {
        if (manifest == null) {
            return WRONG_STATE;
        }
        main.removeCallbacks(complete);
        status = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        position = 0;
        rendered = false;
        return OK;
    }

    public synchronized VO_OSMP_RETURN_CODE suspend(boolean keepAudio) {
        suspendedWhilePlaying = status == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING && !keepAudio;
        return suspendedWhilePlaying ? pause() : OK;
    }

    public synchronized VO_OSMP_RETURN_CODE resume(SurfaceView view) {
        boolean wasPlaying = suspendedWhilePlaying;
        suspendedWhilePlaying = false;
        return wasPlaying ? start() : OK;
    }

    /** Returns the position it moved to, or -1 with nothing open. */
    public synchronized long setPosition(long ms) {
        if (manifest == null) {
            return -1;
        }
        long target = Math.max(0, ms);
        if (!manifest.live && manifest.durationMs > 0) {
            target = Math.min(target, manifest.durationMs);
        }
        position = target;
        if (status == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            playingSince = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 0, 0, null);
        fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, 0, 0, null);
        fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0, 0, null);
        return target;
    }

    public synchronized long getPosition() {
        if (status != VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - playingSince;
        return manifest.live || manifest.durationMs <= 0 ? now : Math.min(now, manifest.durationMs);
    }

    public synchronized long getDuration() {
        return manifest != null ? manifest.durationMs : 0;
    }

    public long getMinPosition() {
        return 0;
    }

    public synchronized boolean isLiveStreaming() {
        return manifest != null && manifest.live;
    }

    public synchronized VO_OSMP_STATUS getPlayerStatus() {
        return status;
    }

    public synchronized int getValidBufferDuration() {
        if (manifest == null) {
            return 0;
        }
        long left = manifest.live || manifest.durationMs <= 0 ? maxBufferingTime : manifest.durationMs - getPosition();
        return (int) Math.max(0, Math.min(maxBufferingTime, left));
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

    public synchronized VOOSMPAssetProperty getVideoProperty(int index) {
        return manifest.video.get(index);
    }

    public synchronized VOOSMPAssetProperty getAudioProperty(int index) {
        return manifest.audio.get(index);
    }

    public synchronized VOOSMPAssetProperty getSubtitleProperty(int index) {
        return manifest.subtitles.get(index);
    }

    /** -1 hands the video choice back to the player. */
    public synchronized VO_OSMP_RETURN_CODE selectVideo(int index) {
        return index == -1 || index >= 0 && index < getVideoCount() ? stage(index, -2, -2) : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
    }

    public synchronized VO_OSMP_RETURN_CODE selectAudio(int index) {
        return index >= 0 && index < getAudioCount() ? stage(-2, index, -2) : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
    }

    public synchronized VO_OSMP_RETURN_CODE selectSubtitle(int index) {
        return index >= 0 && index < getSubtitleCount() ? stage(-2, -2, index) : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
    }

    private VO_OSMP_RETURN_CODE stage(int video, int audio, int subtitle) {
        pendingVideo = video != -2 ? video : pendingVideo;
        pendingAudio = audio != -2 ? audio : pendingAudio;
        pendingSubtitle = subtitle != -2 ? subtitle : pendingSubtitle;
        return OK;
    }

    /** Applies the staged choices; a new fixed video track is reported as a bitrate change. */
    public synchronized VO_OSMP_RETURN_CODE commitSelection() {
        boolean videoChanged = pendingVideo != videoIndex && pendingVideo >= 0;
        videoIndex = pendingVideo;
        audioIndex = pendingAudio;
        subtitleIndex = pendingSubtitle;
        if (videoChanged && manifest != null) {
            fire(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_BA_HAPPENED, manifest.videoBitrates.get(videoIndex), 0, null);
        }
        return OK;
    }

    /** The subtitle index is -1 while subtitles are off. */
    public synchronized VOOSMPAssetIndex getCurrentSelection() {
        return new VOOSMPAssetIndex(videoIndex, audioIndex, subtitlesOn ? subtitleIndex : -1);
    }

    /** Under automatic selection the highest bitrate plays. */
    public synchronized VOOSMPAssetIndex getPlayingAsset() {
        int playing = videoIndex;
        if (playing < 0 && manifest != null && !manifest.videoBitrates.isEmpty()) {
            playing = manifest.videoBitrates.indexOf(Collections.max(manifest.videoBitrates));
        }
        return new VOOSMPAssetIndex(playing, audioIndex, subtitlesOn ? subtitleIndex : -1);
    }

    public synchronized VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) {
        subtitlesOn = enable;
        return OK;
    }

    /** An external subtitle file, shown in place of the stream's own subtitles. */
    public synchronized VO_OSMP_RETURN_CODE setSubtitlePath(String path) {
        subtitlePath = path;
        return OK;
    }

    /**
     * The bounding box is ignored here, as are the gravity and font-size scale below, because
     * nothing is drawn. The real player lays subtitles out with these values.
     */
    public VO_OSMP_RETURN_CODE setSubtitleBoundingBox(int top, int left, int bottom, int right) {
        return OK;
    }

    public VO_OSMP_RETURN_CODE setSubtitleGravity(VOOSMPType.VO_OSMP_HORIZONTAL horizontal, VOOSMPType.VO_OSMP_VERTICAL vertical) {
        return OK;
    }

    public VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int percent) {
        return OK;
    }

    /** Picks the first audio track in that language for the next commit. */
    public synchronized VO_OSMP_RETURN_CODE setDefaultAudioLanguage(String language) {
        for (int i = 0; i < getAudioCount(); i++) {
            VOOSMPAssetProperty track = manifest.audio.get(i);
            for (int k = 0; k < track.getPropertyCount(); k++) {
                if ("language".equals(track.getKey(k)) && String.valueOf(track.getValue(k)).equalsIgnoreCase(language)) {
                    pendingAudio = i;
                    return OK;
                }
            }
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
    }

    /** The rights held for the open content. */
    public synchronized ContentInfo getContentInfo() {
        return Custodian.contentInfo(contentKey(), entitlementOptions);
    }

    public synchronized void acquireRightsAsync(AcquireRightsAsyncCallback callback) {
        Custodian.acquireRights(this, contentKey(), source, entitlementOptions, delegates, notifications, callback);
    }

    private String contentKey() {
        return manifest != null && manifest.keyId != null ? manifest.keyId : source;
    }

    private void scheduleCompletion() {
        main.removeCallbacks(complete);
        if (!manifest.live && manifest.durationMs > 0) {
            main.postDelayed(complete, Math.max(0, manifest.durationMs - position));
        }
    }

    private void fire(final VO_OSMP_CB_EVENT_ID id, final int param1, final int param2, final Object obj) {
        main.post(new Runnable() {
            @Override
            public void run() {
                VOCommonPlayerListener target = listener;
                if (target != null) {
                    target.onVOEvent(id, param1, param2, obj);
                }
            }
        });
    }
}

/*
 * Stand-in for the VisualOn OSMP player SDK (com.visualon, not served): the event listener the
 * player stand-in (CustodianPlayer) calls, with the event ids the app handles. The values are this
 * stand-in's own numbering.
 */
package com.visualon.OSMPPlayer;

/**
 * Receives player events through onVOEvent as an id, two ints and an object; each nested enum
 * numbers its constants from 1 by position. The streaming-event valueOf(int) clamps out-of-range
 * input, so 0 gives the first constant and 9 the last.
 */
public interface VOCommonPlayerListener {

    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID eventId, int param1, int param2, Object obj);

    VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID eventId, int param1, int param2, Object obj);

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_ERROR,
        VO_OSMP_CB_PLAY_COMPLETE,
        VO_OSMP_CB_SEEK_COMPLETE,
        VO_OSMP_CB_VIDEO_START_BUFFER,
        VO_OSMP_CB_VIDEO_STOP_BUFFER,
        VO_OSMP_CB_AUDIO_START_BUFFER,
        VO_OSMP_CB_AUDIO_STOP_BUFFER,
        VO_OSMP_CB_VIDEO_RENDER_START,
        VO_OSMP_CB_VIDEO_SIZE_CHANGED,
        VO_OSMP_CB_CODEC_NOT_SUPPORT,
        VO_OSMP_CB_AUDIO_RENDER_FAIL,
        VO_OSMP_CB_LICENSE_FAIL,
        VO_OSMP_CB_DEBLOCK,
        VO_OSMP_SRC_CB_OPEN_FINISHED,
        VO_OSMP_SRC_CB_PROGRAM_CHANGED,
        VO_OSMP_SRC_CB_RTSP_ERROR,
        VO_OSMP_SRC_CB_NOT_APPLICABLE_MEDIA,
        VO_OSMP_SRC_CB_CONNECTION_FAIL,
        VO_OSMP_SRC_CB_CONNECTION_TIMEOUT,
        VO_OSMP_SRC_CB_CONNECTION_LOSS,
        VO_OSMP_SRC_CB_CONNECTION_REJECTED,
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL,
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR,
        VO_OSMP_SRC_CB_DRM_FAIL,
        VO_OSMP_SRC_CB_DRM_NOT_SECURE,
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL,
        VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD,
        VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL,
        VO_OSMP_SRC_CB_BA_HAPPENED,
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO,
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR,
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING,
        VO_OSMP_AD_CB_CONTENT_END,
        VO_OSMP_AD_CB_AD_LOAD_ERROR,
        VO_OSMP_AD_CB_DATA_LOAD_ERROR,
        VO_OSMP_AD_CB_VIDEO_NOT_AVAILABLE,
        VO_OSMP_AD_CB_VIDEO_GEO_BLOCKED;

        public int getValue() {
            return ordinal() + 1;
        }
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE,
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_BEGINDOWNLOAD,
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK,
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_LIVESEEKABLE;

        public int getValue() {
            return ordinal() + 1;
        }

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT valueOf(int value) {
            return values()[Math.max(0, Math.min(value - 1, values().length - 1))];
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL,
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR,
        VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_VOLIBLICENSEERROR;

        public int getValue() {
            return ordinal() + 1;
        }

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT valueOf(int value) {
            return values()[Math.max(0, Math.min(value - 1, values().length - 1))];
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DOWNLOADERROR,
        VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_PLAYLIST_DOWNLOADERROR;

        public int getValue() {
            return ordinal() + 1;
        }

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT valueOf(int value) {
            return values()[Math.max(0, Math.min(value - 1, values().length - 1))];
        }
    }
}

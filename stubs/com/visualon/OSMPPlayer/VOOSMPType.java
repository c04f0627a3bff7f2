/*
 * Stand-in for the VisualOn OSMP player SDK (com.visualon, not served): the constants the app and
 * the player stand-in (CustodianPlayer) use. The values are this stand-in's own numbering.
 */
package com.visualon.OSMPPlayer;

/**
 * Groups the player constants. Return codes and decoder types carry explicit values, and
 * valueOf(int) maps a value back to its return code; any unlisted value, such as 7, gives
 * VO_OSMP_ERR_UNKNOWN.
 */
public final class VOOSMPType {

    private VOOSMPType() {
    }

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0),
        VO_OSMP_ERR_STATUS(1),
        VO_OSMP_ERR_POINTER(2),
        VO_OSMP_ERR_SOURCE_OPEN(3),
        VO_OSMP_ERR_UNKNOWN(0xFF);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_RETURN_CODE valueOf(int value) {
            for (VO_OSMP_RETURN_CODE code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return VO_OSMP_ERR_UNKNOWN;
        }
    }

    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(1),
        VO_OSMP_DEC_AUDIO_SW(2),
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(4);

        private final int value;

        VO_OSMP_DECODER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_SRC_FORMAT { VO_OSMP_SRC_AUTO_DETECT }

    public enum VO_OSMP_SRC_FLAG { VO_OSMP_FLAG_SRC_OPEN_ASYNC }

    /** INIT: nothing open; LOADING: opening; STOPPED: open and not playing; PLAYING; PAUSED. */
    public enum VO_OSMP_STATUS {
        VO_OSMP_STATUS_INIT,
        VO_OSMP_STATUS_LOADING,
        VO_OSMP_STATUS_STOPPED,
        VO_OSMP_STATUS_PLAYING,
        VO_OSMP_STATUS_PAUSED
    }

    public enum VO_OSMP_PLAYER_ENGINE { VO_OSMP_VOME2_PLAYER }

    public enum VO_OSMP_PREFERENCE { VO_OSMP_PREF_CONNECTION_IPV4_PRIOR }

    public enum VO_OSMP_MODULE_TYPE { VO_OSMP_MODULE_TYPE_SDK }

    public enum VO_OSMP_DOWNLOADER_STATE {
        VO_OSMP_DOWNLOADER_STATE_INITIALIZED,
        VO_OSMP_DOWNLOADER_STATE_OPENING,
        VO_OSMP_DOWNLOADER_STATE_OPENED,
        VO_OSMP_DOWNLOADER_STATE_DOWNLOADING,
        VO_OSMP_DOWNLOADER_STATE_PAUSED,
        VO_OSMP_DOWNLOADER_STATE_STOPPED
    }

    public enum VO_OSMP_HORIZONTAL { VO_OSMP_CENTER }

    public enum VO_OSMP_VERTICAL { VO_OSMP_BOTTOM }
}

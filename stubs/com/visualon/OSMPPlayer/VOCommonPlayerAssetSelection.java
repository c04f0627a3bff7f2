/*
 * Stand-in for the VisualOn OSMP player SDK (com.visualon, not served): a track's properties as
 * key/value pairs, and the indexes of the selected or playing video, audio and subtitle tracks.
 */
package com.visualon.OSMPPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface VOCommonPlayerAssetSelection {

    final class VOOSMPAssetProperty {
        private final List<String> keys;
        private final List<Object> values;

        public VOOSMPAssetProperty(Map<String, Object> properties) {
            keys = new ArrayList<>(properties.keySet());
            values = new ArrayList<>(properties.values());
        }

        public int getPropertyCount() {
            return keys.size();
        }

        public String getKey(int index) {
            return keys.get(index);
        }

        public Object getValue(int index) {
            return values.get(index);
        }
    }

    /** -1 as the video index means automatic selection; -1 as the subtitle index, subtitles off. */
    final class VOOSMPAssetIndex {
        private final int video;
        private final int audio;
        private final int subtitle;

        public VOOSMPAssetIndex(int video, int audio, int subtitle) {
            this.video = video;
            this.audio = audio;
            this.subtitle = subtitle;
        }

        public int getVideoIndex() {
            return video;
        }

        public int getAudioIndex() {
            return audio;
        }

        public int getSubtitleIndex() {
            return subtitle;
        }
    }
}

/*
 * Holds one resume point parsed from the movie service's JSON through the Key-annotated fields and
 * exposes it through the ResumeItem getters, which return the fields unchanged. Because it is
 * Serializable, it can be passed around as a plain value.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.interfaces.ResumeItem;

/**
 * Where the user left a movie (GetMovieResumeData, GetUserResumeData): the position in seconds
 * and the audio and subtitle tracks that were playing.
 */
public class ResumeData implements ResumeItem, java.io.Serializable {

    @Key("MovieId")
    public long movieId;

    @Key("Time")
    public int time;

    @Key("AudioCode")
    public String audioCode;

    @Key("SubtitleCode")
    public String subtitleCode;

    /**
     * Starts at -1 so that a response without a SubtitleId leaves it at -1 rather than 0, because
     * the parser only sets the keys it finds.
     */
    @Key("SubtitleId")
    public int subtitleId = -1;

    @Key("DateIns")
    public int dateIns;

    @Override
    public long getId() {
        return movieId;
    }

    @Override
    public int getTime() {
        return time;
    }

    @Override
    public int getDateIns() {
        return dateIns;
    }

    @Override
    public String getAudioCode() {
        return audioCode;
    }

    @Override
    public String getSubtitleCode() {
        return subtitleCode;
    }

    @Override
    public int getSubtitleId() {
        return subtitleId;
    }

    @Override
    public String toString() {
        return "ResumeData{movieId=" + movieId + ", time=" + time + ", audioCode=" + audioCode + ", subtitleCode="
                + subtitleCode + ", subtitleId=" + subtitleId + ", dateIns=" + dateIns + '}';
    }
}

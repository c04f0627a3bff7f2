package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.type.TagType;

/**
 * A tag of the user on a movie (GetMoviesTags): which tag and its value ("true" or "false").
 */
public class MovieTag {

    @Key("MovieId")
    public long movieId;

    /** A {@link TagType} value. */
    @Key("TagType")
    public int tagType;

    @Key("TagValue")
    public String tagValue;

    public TagType type() {
        return TagType.fromInt(tagType);
    }

    public boolean value() {
        return Boolean.parseBoolean(tagValue);
    }

    @Override
    public String toString() {
        return "MovieTag{movieId=" + movieId + ", tagType=" + tagType + ", tagValue=" + tagValue + '}';
    }
}

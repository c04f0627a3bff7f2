package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;

import java.util.ArrayList;
import java.util.List;

/**
 * A movie, series, season or episode as the GVP movie and tag services return it (GetMovie,
 * TagProduct, the contents of the user's tags).
 */
public class SimpleItem implements Item {

    @Key("ID")
    public long id;

    @Key("Pid")
    public String pid;

    @Key("Title")
    public String title;

    /** A {@link MovieType} value. */
    @Key("MovieType")
    public int movieTypeValue;

    /** A {@link CommercializationType} value. */
    @Key("CommercializationType")
    public int commercializationType;

    @Key("SeriesId")
    public long seriesId;

    @Key("SeasonId")
    public long seasonId;

    @Key("SeasonNumber")
    public int seasonNumber;

    @Key("EpisodeNumber")
    public int episodeNumber;

    @Key("Genres")
    public List<Genre> genres;

    @Key("Medias")
    public List<Media> medias;

    @Override
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public MovieType getMovieType() {
        return MovieType.fromInt(movieTypeValue);
    }

    public CommercializationType getCommercializationType() {
        return CommercializationType.fromInt(commercializationType);
    }

    public List<Genre> getGenres() {
        return genres;
    }

    /**
     * The medias of the given kind (movie or trailer).
     */
    public List<Media> getMedia(MediaType mediaType) {
        List<Media> result = new ArrayList<>();
        if (medias != null) {
            for (Media media : medias) {
                if (media.type == mediaType.value()) {
                    result.add(media);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "SimpleItem{id=" + id + ", pid=" + pid + ", title=" + title + ", movieType=" + movieTypeValue
                + ", seriesId=" + seriesId + ", seasonId=" + seasonId + ", seasonNumber=" + seasonNumber
                + ", episodeNumber=" + episodeNumber + '}';
    }
}

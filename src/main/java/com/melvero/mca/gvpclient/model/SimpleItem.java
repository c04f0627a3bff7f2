/*
 * Maps a catalogue item's JSON into fields through the Key annotations and serves them through the
 * SerieItem getters. Most getters return a field as it is. The catalogue item type, product type
 * id, movie type and commercialization type are instead derived on each call from the stored ints
 * through the type enums, and getMedia filters the media list by kind. getChildrenCount is fixed
 * at 0, and getCommercialId reuses the catalogue id.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.interfaces.SerieItem;
import com.melvero.mca.gvpclient.model.interfaces.VoDItem;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.ProductType;

import java.util.ArrayList;
import java.util.List;

/**
 * A movie, series, season or episode as the GVP movie and tag services return it (GetMovie,
 * TagProduct, the contents of the user's tags).
 */
public class SimpleItem implements SerieItem {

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

    @Key("SeriesName")
    public String seriesName;

    @Key("SeasonId")
    public long seasonId;

    @Key("SeasonNumber")
    public int seasonNumber;

    @Key("EpisodeNumber")
    public int episodeNumber;

    @Key("Description")
    public String description;

    /** Seconds. */
    @Key("Duration")
    public int duration;

    @Key("Year")
    public int year;

    @Key("Distributor")
    public String distributor;

    /**
     * Defaults to -1 so that an item whose response has no ProviderId can be told apart from
     * provider 0; the parser leaves keys it does not find at their initial values.
     */
    @Key("ProviderId")
    public long providerId = -1;

    @Key("TrackId")
    public String trackId;

    @Key("CoverImageUrl")
    public String coverImageUrl;

    @Key("LandscapeCoverImageUrl")
    public String landscapeCoverImageUrl;

    @Key("BannerImageUrl")
    public String bannerImageUrl;

    /**
     * Stays null when the response has no Subscriptions key, and getSubscriptions hands it back as
     * it is, null included.
     */
    @Key("Subscriptions")
    public List<Long> subscriptions;

    @Key("Genres")
    public List<Genre> genres;

    @Key("Medias")
    public List<Media> medias;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getPid() {
        return pid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSerieName() {
        return seriesName;
    }

    @Override
    public int getSeasonNumber() {
        return seasonNumber;
    }

    @Override
    public int getOrderEpisode() {
        return episodeNumber;
    }

    /** The list items carry no children. */
    @Override
    public int getChildrenCount() {
        return 0;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public int getYear() {
        return year;
    }

    @Override
    public CatalogItemType getCatalogItemType() {
        // Goes through getMovieType, so the result follows whatever movieTypeValue holds at call
        // time and nothing is cached.
        return CatalogItemType.fromMovieType(getMovieType());
    }

    @Override
    public String getDistributor() {
        return distributor;
    }

    @Override
    public long getProviderId() {
        return providerId;
    }

    @Override
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    @Override
    public String getLandscapeCoverImageUrl() {
        return landscapeCoverImageUrl;
    }

    @Override
    public String getEditorialImageUrl() {
        return bannerImageUrl;
    }

    @Override
    public String getTrackID() {
        return trackId;
    }

    @Override
    public long getCommercialId() {
        // The commercial id is the same value as the catalogue id.
        return id;
    }

    @Override
    public List<Long> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public long getProductTypeId() {
        // Derived in a chain: the stored int becomes a MovieType, that becomes a ProductType, and
        // the ProductType's numeric value is returned.
        return ProductType.fromMovieType(getMovieType()).value();
    }

    @Override
    public MovieType getMovieType() {
        return MovieType.fromInt(movieTypeValue);
    }

    @Override
    public CommercializationType getCommercializationType() {
        return CommercializationType.fromInt(commercializationType);
    }

    @Override
    public List<Genre> getGenres() {
        return genres;
    }

    /**
     * The medias of the given kind (movie or trailer).
     */
    public List<Media> getMedia(MediaType mediaType) {
        // Always returns a new list, empty when medias is null or nothing matches, so callers can
        // iterate or add to it without a null check and without touching medias. For example, with
        // medias holding a movie, a trailer and a movie, and mediaType movie, the result holds the
        // first and third in their original order.
        List<Media> result = new ArrayList<>();
        if (medias != null) {
            for (Media media : medias) {
                // Matches on the int read from the JSON, so a media whose type equals no value of
                // the requested enum constant is never returned.
                if (media.type == mediaType.value()) {
                    result.add(media);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints only the identifying and series-position fields, leaving out the descriptive
        // fields and the lists.
        return "SimpleItem{id=" + id + ", pid=" + pid + ", title=" + title + ", movieType=" + movieTypeValue
                + ", seriesId=" + seriesId + ", seasonId=" + seasonId + ", seasonNumber=" + seasonNumber
                + ", episodeNumber=" + episodeNumber + '}';
    }
}

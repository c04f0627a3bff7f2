/*
 * Models a VOD catalogue entry parsed from ITAAS JSON and turns its raw fields into the values the
 * shared item interfaces expose. The static compact runs the inherited instance compact, then
 * fills subscriptions, producerId, descriptors and the image URLs from relations, attributes and
 * images. addRelatedContent is called once per related content and files it into medias, subtitles
 * or staff, skipping a relation and pid pair already filed. Until those run, the getters return
 * the defaults: empty lists, producerId -1 and null image URLs.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.Staff;
import com.melvero.mca.gvpclient.model.Subtitle;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
import com.melvero.mca.gvpclient.model.interfaces.VideoFrameItem;
import com.melvero.mca.gvpclient.model.interfaces.SerieItem;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A movie, series, season or episode of the ITAAS catalogue. compact() derives the ids, the
 * subscriptions and the image URLs; the medias, subtitles and people come with its related
 * contents (addRelatedContent).
 */
public class ItaasVodCatalogItem extends ItaasItem implements L7DItem, VideoFrameItem, SerieItem, com.melvero.mca.gvpclient.model.interfaces.SharedItem {

    /**
     * Dependency pids with this prefix are subscriptions; compact skips the others.
     */
    private static final String SUBSCRIPTION_PREFIX = "SUB";

    @Key("Distributor")
    public String distributor;

    @Key("DistributorId")
    public long distributorId;

    @Key("SeriesId")
    public long seriesId;

    @Key("SeasonId")
    public long seasonId;

    @Key("SeasonNumber")
    public int seasonNumber;

    @Key("EpisodeNumber")
    public int episodeNumber;

    @Key("SeriesName")
    public String seriesName;

    @Key("ChildrenCount")
    public int childrenCount;

    @Key("CommercializationType")
    public String commercializationTypeStr;

    /** Seconds. */
    @Key("Duration")
    public int duration;

    @Key("ReleaseDate")
    public long releaseDate;

    @Key("Year")
    public int year;

    @Key("IsDtp")
    public boolean isDtp;

    @Key("TransparentProvider")
    public int transparentProvider;

    @Key("DefaultLanguageOrders")
    public String defaultLanguageOrders;

    /**
     * Stays -1 when the parsed JSON has no ClosingCreditsStartTime key.
     */
    @Key("ClosingCreditsStartTime")
    public int closingCreditsStartTime = -1;

    @Key("PublicUrl")
    public String publicUrl;

    /**
     * Stays -1 unless compact finds a provider pid.
     */
    public long producerId = -1;

    public List<Long> subscriptions = new ArrayList<>();

    public List<Genre> genres;

    public List<Media> medias = new ArrayList<>();

    public List<Subtitle> subtitles = new ArrayList<>();

    public List<Staff> staff = new ArrayList<>();

    public String descriptors;

    public String coverImageUrl;
    public String videoFrameImageUrl;
    public String bannerImageUrl;
    public String landscapeCoverImageUrl;
    public String portraitCoverImageUrl;

    /** The relations and pids of the related contents filed: the item may come from the request cache on a reopening. */
    private final Set<String> relatedPids = new HashSet<>();

    /**
     * Derives id, type, subscriptions, producer, descriptors and image URLs from the raw fields.
     * Nothing happens without a pid.
     */
    public static void compact(ItaasVodCatalogItem item) {
        // Without a pid, every derived field keeps its default, including the initial empty
        // subscriptions list.
        if (item.pid == null) {
            return;
        }
        // Runs the instance compact inherited from ItaasItem before the fields below are derived.
        item.compact();
        // A fresh list, so compacting the same item twice does not add its subscriptions again.
        item.subscriptions = new ArrayList<>();
        if (item.relations != null) {
            if (item.relations.productDependenciesPids != null) {
                for (String pid : item.relations.productDependenciesPids) {
                    // For example, with dependencies ["SUB…", "X…"], only the first is parsed and
                    // added; null entries are skipped.
                    if (pid != null && pid.startsWith(SUBSCRIPTION_PREFIX)) {
                        item.subscriptions.add(ChannelIdParser.parseId(pid));
                    }
                }
            }
            // Only the first provider pid counts. An empty or null list leaves producerId
            // unchanged, so it stays -1 on a first compact.
            if (item.relations.providerPids != null && !item.relations.providerPids.isEmpty()) {
                item.producerId = ChannelIdParser.parseId(item.relations.providerPids.get(0));
            }
        }
        if (item.attributes != null && item.attributes.descriptors != null) {
            item.descriptors = ChannelIdParser.joinDescriptors(item.attributes.descriptors);
        }
        // Without images, the five URL fields keep whatever values they had.
        if (item.images != null) {
            item.coverImageUrl = item.images.getCoverImageUrl();
            item.videoFrameImageUrl = item.images.getVideoFrameImageUrl();
            item.bannerImageUrl = item.images.getBannerImageUrl();
            item.landscapeCoverImageUrl = item.images.getLandscapeCoverImageUrl();
            item.portraitCoverImageUrl = item.images.getPortraitCoverImageUrl();
        }
    }

    /**
     * Files a related content of the item, once: its medias (with their media type), its subtitles
     * and the people that take part in it.
     */
    public void addRelatedContent(ItaasRelatedContent related) {
        // relatedPids.add returns false for a relation and pid pair filed before, so a repeat (as
        // when the cached item is reopened) is dropped. The same pid under another relation is
        // still filed.
        if (related == null || related.content == null || !relatedPids.add(related.relation + " " + related.content.pid)) {
            return;
        }
        ItaasContent content = related.content;
        // An explicit type wins. Otherwise the relation text is matched ignoring case, so "actor"
        // and "Actor" both reach ACTOR, and unknown or null relations reach default and are
        // ignored.
        switch (related.type != null ? related.type : ItaasRelatedContentType.fromString(related.relation)) {
            case MEDIA:
                ItaasMedia media = new ItaasMedia();
                media.pid = content.pid;
                media.title = content.title;
                media.qualityStr = content.quality;
                media.streamingTypeStr = content.streamingType;
                media.drmTypeStr = content.drmType;
                media.languageStrList = content.languageList;
                media.publicUrl = content.publicUrl;
                media.mediaTypeStr = content.mediaType;
                // The media is compacted from the copied raw strings first; dtp is then taken from
                // this item's isDtp.
                ItaasMedia.compact(media);
                media.dtp = isDtp;
                medias.add(media);
                break;
            case SUBTITLE:
                ItaasSubtitle subtitle = new ItaasSubtitle();
                subtitle.pid = content.pid;
                subtitle.title = content.title;
                subtitle.languageCode = content.languageCode;
                subtitle.isoLanguageCode = content.isoLanguageCode;
                subtitle.urlItaas = content.url;
                ItaasSubtitle.compact(subtitle);
                subtitles.add(subtitle);
                break;
            case ACTOR:
            case DIRECTOR:
                Staff person = new Staff();
                // The role is the relation text in lower case, e.g. "Director" gives "director".
                person.role = related.relation.toLowerCase();
                person.person = new Staff.Person();
                person.person.pid = content.pid;
                person.person.title = content.title;
                staff.add(person);
                break;
            default:
                break;
        }
    }

    /**
     * Derived from the pid alone, so getProductTypeId and getSerieName follow the pid too.
     */
    public MovieType getMovieType() {
        return MovieType.fromPid(pid);
    }

    public CatalogItemType getCatalogItemType() {
        return type;
    }

    @Override
    public CommercializationType getCommercializationType() {
        return CommercializationType.fromString(commercializationTypeStr);
    }

    @Override
    public long getCommercialId() {
        return id;
    }

    @Override
    public List<Long> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public long getProductTypeId() {
        // Chains pid, then MovieType, then the ProductType number.
        return ProductType.fromMovieType(getMovieType()).value();
    }

    /**
     * The medias of the given kind (movie or trailer).
     */
    public List<Media> getMedia(MediaType mediaType) {
        // Compares each media's type number with mediaType.value() and returns a new list, which
        // is empty when nothing matches.
        List<Media> result = new ArrayList<>();
        for (Media media : medias) {
            if (media.type == mediaType.value()) {
                result.add(media);
            }
        }
        return result;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public String getPid() {
        return pid;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public int getYear() {
        return year;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * A series is its own series: the catalogue names the series (SeriesName) of seasons and
     * episodes only, so a series gives its title.
     */
    public String getSerieName() {
        // A series with no SeriesName gives its title; a season or episode with no SeriesName
        // gives null.
        return seriesName == null && getMovieType() == MovieType.SERIES ? title : seriesName;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public int getOrderEpisode() {
        return episodeNumber;
    }

    public String getDistributor() {
        return distributor;
    }

    public long getProviderId() {
        // Returns -1 when compact found no provider pid.
        return producerId;
    }

    @Override
    public String getTrackID() {
        return trackId;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getLandscapeCoverImageUrl() {
        return landscapeCoverImageUrl;
    }

    @Override
    public String getEditorialImageUrl() {
        // The banner URL serves as the editorial image.
        return bannerImageUrl;
    }

    @Override
    public String getVideoFrameImageUrl() {
        return videoFrameImageUrl;
    }

    @Override
    public String toString() {
        // Leaves out subtitles and staff.
        return "ItaasVodCatalogItem{id=" + id + ", pid=" + pid + ", title=" + title + ", type=" + type
                + ", commercializationType=" + commercializationTypeStr + ", seriesId=" + seriesId + ", seasonId=" + seasonId
                + ", duration=" + duration + ", subscriptions=" + subscriptions + ", medias=" + medias + '}';
    }
}

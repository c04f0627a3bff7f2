package com.melvero.mca.go.common.media;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.melvero.mca.go.common.config.GvpConfigManager;
import com.melvero.mca.go.data.download2.DownloadItemInfo;
import com.melvero.mca.go.data.download2.DownloadStateUtilsKt;
import com.melvero.mca.gvpclient.model.AgeRating;
import com.melvero.mca.gvpclient.model.Distributor;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.MediaUrl;
import com.melvero.mca.gvpclient.model.PVRRecordingSchedule;
import com.melvero.mca.gvpclient.model.Subtitle;
import com.melvero.mca.gvpclient.model.UserRight;
import com.melvero.mca.gvpclient.model.config.LanguageOrder;
import com.melvero.mca.gvpclient.model.interfaces.CoverItem;
import com.melvero.mca.gvpclient.model.interfaces.LandscapeCoverItem;
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.itaas.ItaasGenericCatalogItem;
import com.melvero.mca.gvpclient.model.itaas.ItaasVodCatalogItem;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.DrmType;
import com.melvero.mca.gvpclient.model.type.ItemType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.StreamType;
import com.melvero.mca.gvpclient.model.type.StreamingType;
import com.melvero.mca.gvpclient.model.type.TransparentProviderType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A playable VoD content (movie or episode): what the players play and what the downloads keep.
 * Room stores it in the VoDPlayableItem table (DownloadDatabase); download holds the columns of
 * a download in progress or done, and is null for an item that was never downloaded.
 */
@Entity(tableName = "VoDPlayableItem")
public class ContentItem implements Serializable, EditorialItem, Item, CoverItem, LandscapeCoverItem {

    @PrimaryKey
    public long id;
    public long seriesId;
    public long seasonNumber;
    public long episodeNumber;
    public String title;
    public String seriesTitle;
    public AgeRating ageRating;
    public String description;
    public int duration;
    public MovieType movieType;
    public int aftdQualities;
    public List<Media> medias;
    public List<Media> trailers;
    public List<Subtitle> subtitles;
    public Distributor distributor;
    public CommercializationType commercializationType = CommercializationType.UNKNOWN;
    public TransparentProviderType transparentProviderType = TransparentProviderType.UNKNOWN;
    public long providerId;
    public long sourceProductType;
    public long sourceProductId;
    public List<LanguageOrder> defaultLanguageOrders;
    public int userQuality;
    public String coverImageUrl;
    public String landscapeImageUrl;
    public String editorialImageUrl;
    public long expirationDate;
    public long licenseEnd;
    public int closingCreditsStartTime;
    public ItemType itemType;
    /** Comma-separated device types the content plays on; the text "null" means every device. */
    public String deviceTypesIsPlayback;
    public long scheduleId;
    @Embedded
    public DownloadItemInfo download;

    // Not stored: set by the mappers for the detail and the player.
    public long availableFrom;
    public long availableUntil;
    public long rightsEndDate;
    public int quality;
    public int defaultQuality;
    public long producerId = -1L;
    public int contentOrder;
    public long startTime = -1L;
    public long endTime = -1L;
    public String path;
    public String offlineData;
    public int productType;
    public long productId;

    @Override
    public long getId() {
        return id;
    }

    /** Same as id: the id the downloads, Send to TV and the player use for this content. */
    public long getContent() {
        return id;
    }

    public long getDownloadId() {
        return id;
    }

    public DownloadItemInfo getDownloadInfo() {
        return download;
    }

    public void setDownloadInfo(DownloadItemInfo downloadInfo) {
        this.download = downloadInfo;
    }

    public DownloadItemInfo downloadInfo() {
        return download;
    }

    public void attachDownloadInfo(DownloadItemInfo downloadInfo) {
        this.download = downloadInfo;
    }

    public TransparentProviderType getTransparentProvider() {
        return transparentProviderType;
    }

    public void setTransparentProvider(TransparentProviderType type) {
        this.transparentProviderType = type;
    }

    public CommercializationType getCommercialization() {
        return commercializationType;
    }

    public MovieType getType() {
        return movieType;
    }

    public String getSerieTitle() {
        return seriesTitle;
    }

    public long getSeason() {
        return seasonNumber;
    }

    public long getEpisode() {
        return episodeNumber;
    }

    public long getEpisodeIndex() {
        return episodeNumber;
    }

    public List<LanguageOrder> getLanguageOrders() {
        return defaultLanguageOrders;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    @Override
    public String getEditorialImageUrl() {
        return editorialImageUrl;
    }

    public String getEditorial() {
        return editorialImageUrl;
    }

    /** The images of a landscape cover, in the order they are tried. */
    public String getPrimaryImageUrl() {
        return landscapeImageUrl;
    }

    public String getSecondaryImageUrl() {
        return editorialImageUrl;
    }

    public String getTertiaryImageUrl() {
        return coverImageUrl;
    }

    /** The landscape image, else the editorial one; null when the content has neither. */
    public String getLandscapeCoverImageUrl() {
        if (landscapeImageUrl != null && !landscapeImageUrl.isEmpty()) {
            return landscapeImageUrl;
        }
        return editorialImageUrl != null && !editorialImageUrl.isEmpty() ? editorialImageUrl : null;
    }

    public String getLandscapeImage() {
        return getLandscapeCoverImageUrl();
    }

    public boolean isSeries() {
        return movieType == MovieType.EPISODE || movieType == MovieType.SEASON || movieType == MovieType.SERIES;
    }

    /** Last-days (catch-up) content, whose closing credits come at their own share of the length. */
    public boolean isLndContent() {
        return commercializationType == CommercializationType.CATCHUP;
    }

    /** A licence whose end (seconds) has passed: the content can no longer be played. */
    public boolean isLocked() {
        return licenseEnd > 0 && licenseEnd * 1000L < System.currentTimeMillis();
    }

    /**
     * Whether the medias of a kind can be played as they are: -2 when there are none, 0 while one
     * still lacks its URL (the player asks the server for them first), -1 once every one has it.
     */
    public long getMediaUrlStatus(MediaType type) {
        List<Media> list = getMediaList(type);
        if (list.isEmpty()) {
            return -2L;
        }
        for (Media media : list) {
            if (media.getUrl() == null || media.getUrl().isEmpty()) {
                return 0L;
            }
        }
        return -1L;
    }

    /** The URL the server gave for a media of this content. */
    public void setMediaUrl(MediaUrl mediaUrl, long mediaId) {
        for (MediaType type : new MediaType[]{MediaType.MOVIE, MediaType.TRAILER}) {
            for (Media media : getMediaList(type)) {
                if (media.id == mediaId) {
                    media.mediaUrl = mediaUrl;
                }
            }
        }
    }

    public StreamingType getStreamingType(MediaType type) {
        List<Media> list = getMediaList(type);
        return list.isEmpty() ? StreamingType.UNKNOWN : list.get(0).getStreamingType();
    }

    /** Position of the media of the content's default quality, or -1. */
    public int getDefaultVideoIndex(MediaType type) {
        return getVideoIndexForQuality(type, QualityType.fromInt(defaultQuality));
    }

    /** Position of the media of a quality, or -1. */
    public int getVideoIndexForQuality(MediaType type, QualityType quality) {
        List<Media> list = getMediaList(type);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getQuality() == quality) {
                return i;
            }
        }
        return -1;
    }

    /** A recording: it keeps its resume point and heartbeat as an item, not as a movie. */
    public boolean isItem() {
        return itemType == ItemType.REC;
    }

    /** Subtitles come inside the stream unless one of the item's own subtitles has a file. */
    public boolean usesEmbeddedSubtitles() {
        if (subtitles != null) {
            for (Subtitle subtitle : subtitles) {
                if (subtitle.url != null && !subtitle.url.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** True once the download of this content has finished. */
    public boolean isDownloaded() {
        return download != null && DownloadStateUtilsKt.isDownloaded(download.state);
    }

    /** The medias of a kind: the trailers for TRAILER, the content's own medias otherwise. */
    public List<Media> getMediaList(MediaType type) {
        List<Media> list = type == MediaType.TRAILER ? trailers : medias;
        return list != null ? list : new ArrayList<Media>();
    }

    public List<Media> getMediaList() {
        return getMediaList(MediaType.MOVIE);
    }

    public List<Media> getMedia(MediaType type) {
        return getMediaList(type);
    }

    public List<Media> getMediaByType(MediaType type) {
        return getMediaList(type);
    }

    public List<Media> mediaOfType(MediaType type) {
        return getMediaList(type);
    }

    /** The media that is played and downloaded: the first of the content's own medias. */
    public Media getMedia() {
        List<Media> list = getMediaList(MediaType.MOVIE);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Media> getExtraMedias() {
        return getMediaList(MediaType.TRAILER);
    }

    /** Whether the content plays on a device type, as listed in deviceTypesIsPlayback. */
    public boolean supportsDevice(String deviceType) {
        if (deviceTypesIsPlayback == null || deviceTypesIsPlayback.isEmpty()) {
            return false;
        }
        return "null".equals(deviceTypesIsPlayback) || (deviceType != null && deviceTypesIsPlayback.contains(deviceType));
    }

    public boolean isSupportedBy(String deviceType) {
        return supportsDevice(deviceType);
    }

    public boolean isPlayableOn(String deviceType) {
        return supportsDevice(deviceType);
    }

    /**
     * The playable content of a catalogue movie or episode: its texts, images and medias, and the
     * end of the user's right to it (seconds) when one of the rights is for this item.
     */
    public static ContentItem create(ItaasVodCatalogItem item, List<UserRight> userRights) {
        ContentItem content = new ContentItem();
        content.id = item.id;
        content.title = item.title;
        content.description = item.description;
        content.seriesId = item.seriesId;
        content.seriesTitle = item.seriesName;
        content.seasonNumber = item.seasonNumber;
        content.episodeNumber = item.episodeNumber;
        content.duration = item.duration;
        content.movieType = item.getMovieType();
        content.commercializationType = item.getCommercializationType();
        content.transparentProviderType = TransparentProviderType.fromInt(item.transparentProvider);
        content.producerId = item.producerId;
        content.availableFrom = item.releaseDate;
        content.availableUntil = item.availableUntil;
        content.ageRating = GvpConfigManager.INSTANCE.getAgeRatingById(ChannelIdParser.parseId(item.ageRatingPid));
        content.deviceTypesIsPlayback = item.deviceTypes;
        content.closingCreditsStartTime = item.closingCreditsStartTime;
        content.medias = item.getMedia(MediaType.MOVIE);
        content.trailers = item.getMedia(MediaType.TRAILER);
        content.subtitles = item.subtitles;
        content.coverImageUrl = item.coverImageUrl;
        content.landscapeImageUrl = item.landscapeCoverImageUrl;
        content.editorialImageUrl = item.getEditorialImageUrl();
        if (userRights != null) {
            for (UserRight right : userRights) {
                if (right.catalogItemId == item.id) {
                    content.rightsEndDate = right.endDate;
                }
            }
        }
        return content;
    }

    /**
     * The playable content of an item of a mixed catalogue list (search or Aura results), with the
     * end of the user's right to it (seconds) when one of the rights is for this item.
     */
    public static ContentItem fromCatalogItem(ItaasGenericCatalogItem item, List<UserRight> userRights) {
        ContentItem content = new ContentItem();
        content.id = item.id;
        content.title = item.getTitle();
        content.description = item.getDescription();
        content.seriesTitle = item.seriesName;
        content.duration = item.duration;
        content.movieType = item.getMovieType();
        content.commercializationType = item.getCommercializationType();
        content.producerId = item.producerId;
        content.medias = item.getMediaListForType(MediaType.MOVIE);
        content.trailers = item.getMediaListForType(MediaType.TRAILER);
        content.coverImageUrl = item.coverImageUrl;
        content.landscapeImageUrl = item.getLandscapeCoverImageUrl();
        content.editorialImageUrl = item.getEditorialImageUrl();
        if (userRights != null) {
            for (UserRight right : userRights) {
                if (right.catalogItemId == item.id) {
                    content.rightsEndDate = right.endDate;
                }
            }
        }
        return content;
    }

    /**
     * The playable content of a recording of a channel: the programme's texts, times and age rating,
     * and the recording's URL as its one media, in the given stream format (Widevine: its licence
     * comes from the licence server, as the channels' streams do).
     */
    public static ContentItem fromRecording(PVRRecordingSchedule schedule, LiveChannel channel, String url, StreamType streamType) {
        ContentItem content = new ContentItem();
        content.id = schedule.programId;
        content.scheduleId = schedule.scheduleId;
        content.title = schedule.programName;
        content.seriesId = schedule.seriesId;
        content.seasonNumber = schedule.seasonNumber;
        content.ageRating = GvpConfigManager.INSTANCE.getAgeRatingById(ChannelIdParser.parseId(schedule.ageRating));
        content.duration = schedule.recordingDuration;
        content.startTime = schedule.startTime;
        content.endTime = schedule.endTime;
        content.movieType = MovieType.UNKNOWN;
        content.providerId = channel.getId();
        content.path = url;
        Media media = new Media();
        media.drm = DrmType.DASH_WIDEVINE.value();
        media.playType = streamType.value();
        media.mediaUrl = new MediaUrl();
        media.mediaUrl.url = url;
        content.medias = new ArrayList<>();
        content.medias.add(media);
        return content;
    }

    @Override
    public String toString() {
        return "ContentItem{id=" + id + ", title=" + title + ", movieType=" + movieType + ", download=" + download + '}';
    }
}

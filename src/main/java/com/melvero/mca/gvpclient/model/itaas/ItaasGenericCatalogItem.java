package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.Season;
import com.melvero.mca.gvpclient.model.Staff;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.MediaType;
import com.melvero.mca.gvpclient.model.type.MovieType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a mixed catalogue list (search results, channel home sections): a live schedule
 * ("LSC" pid) or an on-demand content, with the fields of both.
 */
public class ItaasGenericCatalogItem extends ItaasSchedule {

    private static final String LIVE_SCHEDULE_PREFIX = "LSC";
    private static final String SUBSCRIPTION_PREFIX = "SUB";

    @Key("CommercializationType")
    public String commercializationType;

    @Key("Distributor")
    public String distributor;

    @Key("DistributorId")
    public long distributorId = -1;

    @Key("Duration")
    public int duration;

    @Key("ReleaseDate")
    public long releaseDate;

    @Key("Year")
    public int year;

    @Key("SeriesName")
    public String seriesName;

    @Key("UxReference")
    public String uxReference;

    public CatalogItemType type;

    public long producerId = -1;

    public List<Long> subscriptions = new ArrayList<>();

    public List<Genre> genres;

    public List<Staff> staff;

    public List<Media> medias = new ArrayList<>();

    /** The seasons of a series, with the episodes of each. */
    public List<Season> seasons = new ArrayList<>();

    /**
     * Compacts the schedule part, then the subscriptions and the producer from the relations.
     */
    public static void compact(ItaasGenericCatalogItem item) {
        compactProgramInfo(item);
        item.subscriptions = new ArrayList<>();
        if (item.relations != null) {
            if (item.relations.productDependenciesPids != null) {
                for (String pid : item.relations.productDependenciesPids) {
                    if (pid != null && pid.startsWith(SUBSCRIPTION_PREFIX)) {
                        item.subscriptions.add(ChannelIdParser.parseId(pid));
                    }
                }
            }
            if (item.relations.providerPids != null && !item.relations.providerPids.isEmpty()) {
                item.producerId = ChannelIdParser.parseId(item.relations.providerPids.get(0));
            }
        }
    }

    public boolean isLive() {
        return pid != null && pid.contains(LIVE_SCHEDULE_PREFIX);
    }

    /**
     * Network catch-up content: what was on a channel in the last days.
     */
    public boolean isL7D() {
        return getCommercializationType() == CommercializationType.NETWORK_CATCHUP;
    }

    public MovieType getMovieType() {
        return MovieType.fromPid(pid);
    }

    public CommercializationType getCommercializationType() {
        return CommercializationType.fromString(commercializationType);
    }

    /**
     * LIVEPROGRAM for live schedules, else the product type of the on-demand content.
     */
    public long getProductTypeId() {
        return isLive() ? ProductType.LIVEPROGRAM.value() : ProductType.fromMovieType(MovieType.fromPid(pid)).value();
    }

    public List<Long> getSubscriptions() {
        return subscriptions;
    }

    public String getDistributor() {
        return distributor;
    }

    public long getProviderId() {
        return producerId;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getLandscapeCoverImageUrl() {
        return images != null ? images.getLandscapeCoverImageUrl() : null;
    }

    /**
     * The medias of the given kind (movie or trailer).
     */
    public List<Media> getMediaListForType(MediaType mediaType) {
        List<Media> result = new ArrayList<>();
        for (Media media : medias) {
            if (media.type == mediaType.value()) {
                result.add(media);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "ItaasGenericCatalogItem{id=" + id + ", pid=" + pid + ", title=" + title + ", commercializationType="
                + commercializationType + ", channelId=" + channelId + ", startTime=" + startTime + ", endTime=" + endTime + '}';
    }
}

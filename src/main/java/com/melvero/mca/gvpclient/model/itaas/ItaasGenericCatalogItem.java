/*
 * Models one entry of a mixed catalogue list, which may be a live schedule or an on-demand
 * content, on top of the schedule fields it inherits. Call compact after parsing: it runs the
 * schedule compaction, then fills subscriptions from the "SUB" product dependencies and producerId
 * from the first provider pid. The getters then serve the VoD interfaces. They derive movie type
 * and product type from the pid on each call, and isLive decides which product type applies.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.Genre;
import com.melvero.mca.gvpclient.model.Media;
import com.melvero.mca.gvpclient.model.Season;
import com.melvero.mca.gvpclient.model.Staff;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.interfaces.L7DItem;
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
public class ItaasGenericCatalogItem extends ItaasSchedule implements Item, L7DItem {

    /**
     * isLive looks for this text anywhere in the pid, not only at its start.
     */
    private static final String LIVE_SCHEDULE_PREFIX = "LSC";
    private static final String SUBSCRIPTION_PREFIX = "SUB";

    @Key("CommercializationType")
    public String commercializationType;

    @Key("Distributor")
    public String distributor;

    /**
     * Stays -1 when the response has no distributor id.
     */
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

    /**
     * Stays -1 until compact finds a provider pid in the relations.
     */
    public long producerId = -1;

    public List<Long> subscriptions = new ArrayList<>();

    public List<Genre> genres;

    public List<Staff> staff;

    /**
     * Starts empty so that getMediaListForType can loop over it without a null check.
     */
    public List<Media> medias = new ArrayList<>();

    /** The seasons of a series, with the episodes of each. */
    public List<Season> seasons = new ArrayList<>();

    /**
     * Compacts the schedule part, then the subscriptions and the producer from the relations.
     */
    public static void compact(ItaasGenericCatalogItem item) {
        // The inherited schedule fields are compacted first, before the relations are read.
        compactProgramInfo(item);
        // The list is replaced on every call, so compacting twice does not repeat ids.
        item.subscriptions = new ArrayList<>();
        if (item.relations != null) {
            if (item.relations.productDependenciesPids != null) {
                for (String pid : item.relations.productDependenciesPids) {
                    if (pid != null && pid.startsWith(SUBSCRIPTION_PREFIX)) {
                        item.subscriptions.add(ChannelIdParser.parseId(pid));
                    }
                }
            }
            // Only the first provider pid is used; a null or empty list leaves producerId at -1.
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
        // True only for NETWORK_CATCHUP; the other catch-up kinds return false.
        return getCommercializationType() == CommercializationType.NETWORK_CATCHUP;
    }

    @Override
    public String getPid() {
        return pid;
    }

    @Override
    public String getTitle() {
        // Falls back to name when the response has no title.
        return title != null ? title : name;
    }

    @Override
    public String getDescription() {
        return detailDescription;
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
    public long getReleaseDate() {
        return releaseDate;
    }

    @Override
    public CatalogItemType getCatalogItemType() {
        return type;
    }

    @Override
    public List<Genre> getGenres() {
        return genres;
    }

    @Override
    public long getCommercialId() {
        // The item's own id serves as its commercial id.
        return id;
    }

    @Override
    public MovieType getMovieType() {
        return MovieType.fromPid(pid);
    }

    @Override
    public CommercializationType getCommercializationType() {
        return CommercializationType.fromString(commercializationType);
    }

    /**
     * LIVEPROGRAM for live schedules, else the product type of the on-demand content.
     */
    @Override
    public long getProductTypeId() {
        // For a pid containing "LSC" this is LIVEPROGRAM, whatever MovieType.fromPid would say;
        // otherwise the product type follows the movie type read from the pid.
        return isLive() ? ProductType.LIVEPROGRAM.value() : ProductType.fromMovieType(MovieType.fromPid(pid)).value();
    }

    @Override
    public List<Long> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public String getDistributor() {
        return distributor;
    }

    @Override
    public long getProviderId() {
        return producerId;
    }

    @Override
    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    @Override
    public String getLandscapeCoverImageUrl() {
        // Null when the response had no images.
        return images != null ? images.getLandscapeCoverImageUrl() : null;
    }

    /**
     * The medias of the given kind (movie or trailer).
     */
    public List<Media> getMediaListForType(MediaType mediaType) {
        List<Media> result = new ArrayList<>();
        for (Media media : medias) {
            // Compares the stored int type with the enum's value. Medias of other kinds are left
            // out, and an empty list is returned rather than null.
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

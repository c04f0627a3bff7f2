/*
 * Represents a catalog link that points to another catalog item through catalogItemPid and serves
 * both as a banner item and as a commercialization item. The static compact fills the inherited id
 * from the link's own pid, then the type and catalogItemId from the target pid.
 * setCommercializationInfo supplies the commercialization type and subscription ids, which the
 * @Key fields do not carry. equals and hashCode use the same eight fields, so equal links hash
 * alike in hash-based collections.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.interfaces.BannerItem;
import com.melvero.mca.gvpclient.model.interfaces.CommercializationItem;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.CommercializationType;
import com.melvero.mca.gvpclient.model.type.ProductType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.ContentTypeResolver;

import java.util.ArrayList;
import java.util.List;

public class ItaasLink extends ItaasItem implements BannerItem, CommercializationItem {

    private static final String TAG = ItaasLink.class.getSimpleName();

    @Key("CatalogItemId")
    public long catalogItemId;

    @Key("CatalogItemPid")
    public String catalogItemPid;

    @Key("DateStart")
    public long dateStart;

    @Key("Url")
    public String url;

    public CommercializationType commercializationType;

    public List<Long> subscriptions;
    
    /**
     * Does nothing when pid is null. The inherited compact() runs first and sets type from pid,
     * then type is overwritten from catalogItemPid, so the target's type wins. Swapping the two
     * steps would leave the link's own type instead.
     */
    public static void compact(ItaasLink link){
    	if (link.pid != null) {
            link.compact();

            link.type = ContentTypeResolver.resolveType(link.catalogItemPid);
            link.catalogItemId = ChannelIdParser.parseId(link.catalogItemPid);
        }
    }

    /**
     * The banner id and the commercial id are both catalogItemId, the id of the target item, not
     * the link's own id.
     */
    @Override
    public long getBannerId() {
        return catalogItemId;
    }

    /**
     * Delegates to ItaasImages, which picks the banner for the configured device type and caches
     * it once a non-null URL is found.
     */
    @Override
    public String getBannerImageUrl() {
        return (this.images != null) ? this.images.getBannerImageUrl() : null;
    }

    @Override
    public String getDescription() {
        // If the short description is not available in the server response, we should use the complete one
        return (shortDescription == null) ? description : shortDescription;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public long getStartDate() {
        return dateStart;
    }

    @Override
    public CatalogItemType getCatalogItemType() {
        return type;
    }

    @Override
    public String getCatalogItemPid() {
        return catalogItemPid;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public long getCommercialId() {
        return catalogItemId;
    }

    @Override
    public CommercializationType getCommercializationType() {
        return commercializationType;
    }

    @Override
    public List<Long> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Always stores a fresh list: a null or empty subs gives an empty list, and any other gives a
     * copy. Later changes to the caller's list therefore do not reach this link, and
     * getSubscriptions returns non-null once this has run.
     */
    public void setCommercializationInfo(CommercializationType commType, List<Long> subs){
        this.commercializationType = commType;
        if(subs == null || subs.isEmpty()) this.subscriptions = new ArrayList<Long>();
        else this.subscriptions = new ArrayList<Long>(subs);
        return;
    }
    /**
     * Always the UNKNOWN product type value, whatever the link points to.
     */
    @Override
    public long getProductTypeId() {
        return ProductType.UNKNOWN.value();
    }

    /**
     * Compares only id, catalogItemId, dateStart, type, commercializationType, subscriptions,
     * catalogItemPid and url, ignoring title, images and the other inherited fields. The
     * exact-class check means a subclass instance is never equal to a plain ItaasLink.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItaasLink itaasLink = (ItaasLink) o;

        if (id != itaasLink.id) return false;
        if (catalogItemId != itaasLink.catalogItemId) return false;
        if (dateStart != itaasLink.dateStart) return false;
        if (type != itaasLink.type) return false;
        if (commercializationType != itaasLink.commercializationType)
            return false;
        if (subscriptions != null ? !subscriptions.equals(itaasLink.subscriptions) : itaasLink.subscriptions != null)
            return false;
        if (catalogItemPid != null ? !catalogItemPid.equals(itaasLink.catalogItemPid) : itaasLink.catalogItemPid != null)
            return false;
        return !(url != null ? !url.equals(itaasLink.url) : itaasLink.url != null);

    }

    /**
     * Combines the same eight fields as equals with the 31 multiplier, folding each long into an
     * int by xoring its high and low halves, so links that are equal always get the same hash.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (commercializationType != null ? commercializationType.hashCode() : 0);
        result = 31 * result + (subscriptions != null ? subscriptions.hashCode() : 0);
        result = 31 * result + (int) (catalogItemId ^ (catalogItemId >>> 32));
        result = 31 * result + (catalogItemPid != null ? catalogItemPid.hashCode() : 0);
        result = 31 * result + (int) (dateStart ^ (dateStart >>> 32));
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ItaasLink{" +
                "catalogItemId=" + catalogItemId +
                ", catalogItemPid='" + catalogItemPid + '\'' +
                ", dateStart=" + dateStart +
                ", url='" + url + '\'' +
                ", type=" + type +
                ", commercializationType=" + commercializationType +
                ", subscriptions=" + subscriptions +
                ", id=" + id +
                ", type=" + type +
                ", trackId='" + trackId + '\'' +
                ", pid='" + pid + '\'' +
                ", title='" + title + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", ageRatingPid='" + ageRatingPid + '\'' +
                ", description='" + description + '\'' +
                ", availableUntil=" + availableUntil +
                ", rating=" + rating +
                ", ratingTotalVotes=" + ratingTotalVotes +
                ", country='" + country + '\'' +
                ", originalTitle='" + originalTitle + '\'' +
                ", personal='" + personal + '\'' +
                ", requiresPin=" + requiresPin +
                ", attributes=" + attributes +
                ", relations=" + relations +
                ", images=" + images +
                "}";
    }
}

/*
 * Holds one catalog item read from the server's JSON through the @Key field mappings, plus fields
 * the server does not send. compact() must run after parsing to fill id, type and deviceTypes from
 * pid and attributes. Until then id is 0 and type is null. getImages and compactImages both walk
 * only the video frame and cover lists of the shared images object.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.Image;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.type.CatalogItemType;
import com.melvero.mca.gvpclient.model.type.ImageType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.ContentTypeResolver;

import java.util.ArrayList;
import java.util.List;

public class ItaasItem implements Item {

    protected static final int UNDEFINED = -1;

    public long id;
    public CatalogItemType type;

    @Key("TrackId")
    public String trackId;

    @Key("Pid")
    public String pid;

    @Key("Title")
    public String title;

    @Key("ShortDescription")
    public String shortDescription;

    @Key("AgeRatingPid")
    public String ageRatingPid;

    @Key("Description")
    public String description;

    @Key("AvailableUntil")
    public long availableUntil;

    @Key("Rating")
    public long rating;

    @Key("RatingTotalVotes")
    public long ratingTotalVotes;

    @Key("Country")
    public String country;

    @Key("OriginalTitle")
    public String originalTitle;

    @Key("Personal")
    public String personal;

    @Key("RequiresPin")
    public boolean requiresPin;
    
    @Key("Attributes")
    public ItaasAttributes attributes;

    @Key("Relations")
    public ItaasRelations relations;

    @Key("Images")
    public ItaasImages images;

    /**
     * compact() sets this to the attributes' device type list, or to an empty string when there
     * are no attributes; isPlayback searches it.
     */
    public String deviceTypes; // if the item is playback

    @Override
    public String toString() {
        return "ItaasItem{" +
                "id=" + id +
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
                ", deviceTypesIsPlayback='" + deviceTypes + '\'' +
                '}';
    }

    /**
     * Returns null when there are no images, otherwise a new list with all video frames first and
     * then all covers, each tagged with its ImageType value. The tagging changes the shared
     * ItaasImage objects themselves, and other kinds such as banners or logos are left out.
     */
    public final List<? extends Image> getImages() { // Only VideoFrame and Cover images are returned
        if (images == null)
            return null;

        List<Image> imageList = new ArrayList<Image>();

        // Add all images types that we need
        if (images.videoFrames != null)
            for (ItaasImage image : images.videoFrames) {
                image.type = ImageType.VIDEOFRAME.value();
                imageList.add(image);
            }

        if (images.covers != null)
            for (ItaasImage image : images.covers) {
                image.type = ImageType.COVER.value();
                imageList.add(image);
            }

        return imageList;
    }

    /**
     * Runs ItaasImage.compactImage on every video frame and every cover with the matching type;
     * the other image lists are not touched.
     */
    public final void compactImages() {
        if (images == null)
            return;

        if (this.images.videoFrames != null) {
            for (ItaasImage videoframe : this.images.videoFrames) {
                ItaasImage.compactImage(videoframe,ImageType.VIDEOFRAME);
            }
        }

        if (this.images.covers != null) {
            for (ItaasImage cover : this.images.covers) {
                ItaasImage.compactImage(cover,ImageType.COVER);
            }
        }
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Derives the id, the type and the device types of the item from the
     * pid and the attributes of the server response.
     */
    public void compact() {
        if (this.pid != null) {

            // Strip the _ANCHOR suffix before parsing the pid
            String pidToParse = pid.contains("_ANCHOR") ? pid.replaceAll("_ANCHOR", "") : pid ;
            
            // The id and the type both come from the stripped pid, so "X_ANCHOR" and "X" give the
            // same result; nothing is derived when pid is null.
            this.id = ChannelIdParser.parseId(pidToParse);
            this.type = ContentTypeResolver.resolveType(pidToParse);
            
            this.deviceTypes = (this.attributes != null) ? this.attributes.getDeviceTypes() : "";
        }
    }

    public boolean isPlayback(String deviceType){
        // False for a null or empty device type and true for the literal string "null". Otherwise
        // it does a substring test on deviceTypes, so "1" also matches a list holding "12". After
        // compact() without attributes, deviceTypes is empty and only "null" passes.
        return (deviceType != null && !deviceType.isEmpty()) && ("null".equals(deviceType) || (deviceTypes != null && deviceTypes.contains(deviceType)));
    }

}

package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.type.ImageType;

import java.util.List;

public class ItaasImages {

    /**
     * Images whose imageClass equals this value are the fallback for any device type.
     */
    private final static String DEFAULT_IMAGE = "0";

    @Key("Cover")
    public List<ItaasImage> covers;
    @Key("VideoFrame")
    public List<ItaasImage> videoFrames;
    @Key("Banner")
    public List<ItaasImage> banners;
    @Key("Logo")
    public List<ItaasImage> logos;
    @Key("Icon")
    public List<ItaasImage> icons;
    @Key("LandscapeCover")
    public List<ItaasImage> landscapeCover;
    @Key("PortraitArt")
    public List<ItaasImage> portraitCover;

    /**
     * URL caches filled on first use by the getters below. A null result is not cached, so a
     * missing image is looked up again on every call.
     */
    private String mCoverImageUrl;
    private String mVideoFrameImageUrl;
    private String mBannerImageUrl;
    private String mLandscapeCoverImageUrl;
    private String mPortraitCoverImageUrl;


    @Override
    public String toString() {
        return "ItaasImages[ covers=" + covers + ", videoFrames=" + videoFrames + ", banners=" + banners + ", logos=" + logos + ", icons=" + icons + ", landscapeCover=" + landscapeCover +"]";
    }

    /**
     * Get the image of the needed type for the current device
     * @param imageType The kind of image you need
     * @return the image or null if there is no image
     */
    public ItaasImage getImage(ImageType imageType) {
        return getImage(imageType, GVPClient.getConfiguration().deviceType);
    }

    /**
     * Get the image of the needed type filtered by the passed device
     * @param imageType the kind of image you need
     * @param deviceType the class of device you want the image for
     * @return the needed image or null if there is no image
     */
    public ItaasImage getImage(ImageType imageType, int deviceType){
        // Each case returns null when its list is null or empty. A type without a case also gives
        // null.
        switch (imageType) {
            case COVER:
                if (covers != null && !covers.isEmpty())
                    return getImageForDeviceType(covers, deviceType);
                break;
            case VIDEOFRAME:
                if (videoFrames != null && !videoFrames.isEmpty())
                    return getImageForDeviceType(videoFrames, deviceType);
                break;
            case BANNER:
                if (banners != null && !banners.isEmpty())
                    return getImageForDeviceType(banners, deviceType);
                break;
            case PORTRAIT_ART:
                if (portraitCover != null && !portraitCover.isEmpty())
                    return getImageForDeviceType(portraitCover, deviceType);
                break;
            case ICON:
                if (icons != null && !icons.isEmpty())
                    return getImageForDeviceType(icons, deviceType);
                break;
            case LOGO:
                if (logos != null && !logos.isEmpty())
                    return getImageForDeviceType(logos, deviceType);
                break;
            case LANDSCAPE_COVER:
                if (landscapeCover != null && !landscapeCover.isEmpty())
                    return getImageForDeviceType(landscapeCover, deviceType);
                break;
            default:
                return null;
        }
        return null;
    }

    /**
     * Returns the first image whose imageClass equals the decimal form of deviceType. Failing
     * that, it returns the first image with class "0", else null. Images with a null imageClass
     * are skipped. Example: classes ["0", "3", "2"] with deviceType 2 give the third image, and
     * with deviceType 5 the first.
     */
    private static ItaasImage getImageForDeviceType(List<ItaasImage> images, int deviceType){
        ItaasImage defaultImage = null;
        if (images != null && !images.isEmpty()) {
            for (ItaasImage image : images) {
                if (image.imageClass == null)
                    continue; // continue with the next image

                // Keep the first image that has the default imageClass
                if (defaultImage == null && image.imageClass.equals(DEFAULT_IMAGE)){
                    defaultImage = image;
                    // For deviceType 0 the first "0" image only becomes the default here. A later
                    // "0" image, if there is one, is returned as the exact match.
                    continue;
                }

                // if we find an image with the desired type then we stop
                if (image.imageClass.equals(String.valueOf(deviceType))){
                    return image;
                }
            }
        }
        return defaultImage;
    }

    /**
     * Gets landscape cover image URL
     * @return string URL representation
     */
    public String getLandscapeCoverImageUrl() {
        // The device type is read only when nothing is cached. Once a URL is cached, a later
        // configuration change does not alter it.
        if (mLandscapeCoverImageUrl == null) {
            int deviceType = GVPClient.getConfiguration().deviceType;
            ItaasImage image = getImageForDeviceType(this.landscapeCover, deviceType);
            mLandscapeCoverImageUrl = (image != null) ? image.url : null;
        }
        return mLandscapeCoverImageUrl;
    }

    /**
     * Gets videoframe image URL
     * @return string URL representation
     */
    public String getVideoFrameImageUrl() {
        if (mVideoFrameImageUrl == null) {
            int deviceType = GVPClient.getConfiguration().deviceType;

            ItaasImage image = getImageForDeviceType(this.videoFrames, deviceType);

            mVideoFrameImageUrl = (image != null) ? image.url : null;
        }
        return mVideoFrameImageUrl;
    }

    /**
     * Gets cover image URL
     * @return string URL representation
     */
    public String getCoverImageUrl() {
        if (mCoverImageUrl == null) {
            int deviceType = GVPClient.getConfiguration().deviceType;

            ItaasImage image = getImageForDeviceType(this.covers, deviceType);

            mCoverImageUrl = (image != null) ? image.url : null;
        }
        return mCoverImageUrl;
    }

    /**
     * Gets banner image URL
     * @return string URL representation
     */
    public String getBannerImageUrl() {
        if (mBannerImageUrl == null) {
            int deviceType = GVPClient.getConfiguration().deviceType;

            ItaasImage image = getImageForDeviceType(this.banners, deviceType);

            mBannerImageUrl = (image != null) ? image.url : null;
        }
        return mBannerImageUrl;
    }

    public String getPortraitCoverImageUrl() {
        if (mPortraitCoverImageUrl == null) {
            int deviceType = GVPClient.getConfiguration().deviceType;

            ItaasImage image = getImageForDeviceType(this.portraitCover, deviceType);

            mPortraitCoverImageUrl = (image != null) ? image.url : null;
        }
        return mPortraitCoverImageUrl;
    }
}

package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.model.LiveChannel;
import com.melvero.mca.gvpclient.model.LiveStream;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.type.ImageType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Live channel as parsed from the server response. compactChannel fills the inherited LiveChannel
 * fields from the raw pid, images, attributes and relations.
 */
public class ItaasLiveChannel extends LiveChannel {

    @Key("Pid")
    public String pid;

    @Key("TrackId")
    public String trackId;

    @Key("Attributes")
    public ItaasAttributes attributes;

    @Key("Relations")
    public ItaasRelations relations;

    @Key("Images")
    public ItaasImages images;

    /**
     * Kept when no deviceTypesQualities entry matches the configured device type.
     */
    public String maxQualityStr = ItaasQualityType.HD.value();

    /**
     * Compacts ItaasLiveChannel from server response to LiveChannel
     * @param channel channel to be compacted
     */
    public static void compactChannel(ItaasLiveChannel channel){
        // With a null pid the channel is left exactly as parsed.
        if(channel.pid != null){
            channel.id = ChannelIdParser.parseId(channel.pid);

            // Logo and icon are picked for the configured device type, falling back to images of
            // class "0".
            ItaasImage logoImage = channel.getImage(ImageType.LOGO);
            channel.logoImageURL = (logoImage != null) ? logoImage.url : null;

            ItaasImage iconImage = channel.getImage(ImageType.ICON);
            channel.iconImageURL = (iconImage != null) ? iconImage.url : null;

            if (channel.attributes != null) {

                // Device lists hold entries like "<deviceType>_1" and are matched by whole-element
                // equality. Example: device type 2 is enabled when the list holds "2_1".
                String deviceType = String.valueOf(GVPClient.getConfiguration().deviceType);

                // check if is start over
                if (channel.attributes.devicetypesIsStartOverEnabled != null && !channel.attributes.devicetypesIsStartOverEnabled.isEmpty() ) {
                    channel.isStartOver = channel.attributes.devicetypesIsStartOverEnabled.contains(deviceType + "_1");

                    // We need to remove the suffixes from devicetypesIsStartOverEnabled
                    ArrayList<String> startOverDevices = new ArrayList<>();
                    for (String item : channel.attributes.devicetypesIsStartOverEnabled){
                        if (item.contains("_1"))
                            startOverDevices.add(item.replace("_1", ""));
                    }
                    if (!startOverDevices.isEmpty()){
                        channel.deviceTypesIsStartOver = ChannelIdParser.joinValues(startOverDevices);
                    }
                }

                // check if is restart tv
                channel.isRestartTV = channel.attributes.devicetypesIsRestartTVEnabled != null && channel.attributes.devicetypesIsRestartTVEnabled.contains(deviceType + "_1");

                // check if is playback
                if (channel.attributes.devicetypesIsPlayback != null && !channel.attributes.devicetypesIsPlayback.isEmpty()) {
                    channel.isPlayback = channel.attributes.devicetypesIsPlayback.contains(deviceType + "_1");
                    channel.deviceTypesIsPlayback = channel.attributes.getDeviceTypesIsPlayback();
                }

                // check if is PVRPlayback
                channel.isPVRPlayback = channel.attributes.devicetypesIsPVRPlayback != null && channel.attributes.devicetypesIsPVRPlayback.contains(deviceType + "_1");

                // check if is PVR Manageable
                channel.isPVRManagable = channel.attributes.deviceTypesIsPVRManageable != null && channel.attributes.deviceTypesIsPVRManageable.contains(deviceType + "_1");

                // get the max quality for this device group:
                if (channel.attributes.deviceTypesQualities != null) {
                    for (String deviceQualityValue : channel.attributes.deviceTypesQualities) {
                        if (deviceQualityValue.startsWith(deviceType)
                                && (deviceQualityValue.length() == deviceType.length()
                                || !Character.isDigit(deviceQualityValue.charAt(deviceType.length())))) {
                            channel.maxQualityStr = deviceQualityValue.substring(deviceQualityValue.lastIndexOf("-") + 1);
                            break;
                        }
                    }
                }

                // get channel maps
                channel.channelMaps = channel.attributes.channelMaps != null ? ChannelIdParser.joinValues(channel.attributes.channelMaps) : "";
            }

            // subscriptions
            if (channel.relations != null && channel.relations.productDependenciesPids != null) {
                channel.subscriptions = new ArrayList<>();
                for (String pid : channel.relations.productDependenciesPids) {
                    channel.subscriptions.add(ChannelIdParser.parseId(pid));
                }
            }
        }
    }

    /**
     * Get the channel image
     * @param imageType the type of image you need
     * @return the image of the given type
     */
    public ItaasImage getImage(ImageType imageType) {
        return (this.images != null) ? this.images.getImage(imageType) : null;
    }

    /**
     * Computes the channel number from the channel map numbers of the given group.
     * A group id of 0 leaves the channel untouched and counts as success.
     */
    public static boolean computeChannelNumber(ItaasLiveChannel channel, long groupChannelMapId){
        // Group 0 means no channel map applies. channelNumber is left untouched and the call
        // counts as success.
        if (groupChannelMapId == 0) {
            return true;
        }

        if (channel == null || channel.attributes == null || channel.attributes.channelMapNumber == null)
            return false;

        // Entries look like "<groupId>_<number>". Example: group 7 and entry "7_105" give
        // channelNumber 105. A non-numeric remainder makes Integer.valueOf throw
        // NumberFormatException.
        String searchMap = groupChannelMapId + "_";

        for (String channelMap : channel.attributes.channelMapNumber) {
            if (channelMap.indexOf(searchMap) == 0) {
                channel.channelNumber = Integer.valueOf(channelMap.replace(searchMap, ""));
                return true;
            }
        }

        return false;
    }

    /**
     * After retrieving user's subscription list in the server response,
     * this method compares user's subscriptions and calculates user's
     * access to the channel, for this reason it sets the channel mode.
     * @param channel channel to be compared
     * @param subList user's subscriptions
     */
    public static void computeMode(ItaasLiveChannel channel, List<Subscription> subList){
        // Reads isPlayback and relations, so it must run after compactChannel. A null or empty
        // subList counts as not subscribed.
        boolean isSubscribed = false;

        if (subList != null) {

            for(Subscription sub : subList){
                if(isUserSubscribedToChannel(channel, sub)){
                    isSubscribed = true;
                    break; // no need to keep searching
                }
            }
        }

        channel.mode = LiveChannelMode.getChannelMode(channel.isPlayback, channel.isActive, isSubscribed);
    }

    private static boolean isUserSubscribedToChannel(ItaasLiveChannel channel, Subscription sub) {
        // A subscription matches when "SUB" followed by its id appears among the channel's product
        // dependency pids.
        return ((channel != null) && (channel.relations != null)) &&
                (channel.relations.productDependenciesPids != null && channel.relations.productDependenciesPids.contains("SUB" + sub.id));
    }

    /**
     * This method is used to update media streams of a channel
     * @param channel      Channel to be updated
     * @param itaasStreams All streams of every channel
     */
    public static void updateWithItaasLiveStreams(ItaasLiveChannel channel, List<ItaasLiveStream> itaasStreams) {
        // Returns without touching streams when there is nothing to apply, so the existing streams
        // survive.
        if (channel == null || itaasStreams == null || itaasStreams.isEmpty()) return;

        // Streams are replaced, not merged.
        channel.streams = new ArrayList<>();
        List<ItaasLiveStream> channelStreams = getStreamsOfChannel(channel, itaasStreams);
        List<ItaasLiveStream> filteredStreams = getStreamsOfPreferredTechnology(channelStreams);


        // The loop walks down from LD's int value to the max quality's value. If the max quality's
        // value is above LD's, no stream is added. Example: with LD at 3 and a max of 1, the
        // values 3, 2 and 1 each get at most one stream, in that order.
        int maxQualityInt = ItaasQualityType.fromString(channel.maxQualityStr).getIntValue();
        int minQualityInt = ItaasQualityType.fromString(ItaasQualityType.LD.value()).getIntValue();

        // from the LD quality value down to the channel's max quality value, one non-auto stream per value
        for (int qualityInt = minQualityInt; qualityInt >= maxQualityInt; qualityInt--) {
            for (ItaasLiveStream itaasStream : filteredStreams) {
                ItaasAttributes streamAttributes = itaasStream.attributes;
                // Streams whose first auto flag is true are skipped. For each quality value only
                // the first matching stream, in filtered order, is added.
                boolean isAutoMode = streamAttributes.auto != null && streamAttributes.auto.size() > 0 && streamAttributes.auto.get(0);
                if (!isAutoMode) {
                    if (ItaasQualityType.fromString(itaasStream.qualityStr).getIntValue() == qualityInt) {
                        LiveStream newStream = LiveStream.compactFromItaasLiveStream(itaasStream);
                        newStream.channelId = channel.id;
                        channel.streams.add(newStream);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Requires channel.relations and its mediaPids to be non-null whenever streams is non-null.
     * Keeps the streams whose pid is listed there.
     */
    private static List<ItaasLiveStream> getStreamsOfChannel(ItaasLiveChannel channel, List<ItaasLiveStream> streams) {
        List<ItaasLiveStream> channelStreams = new ArrayList<ItaasLiveStream>();
        if (streams != null)
            for (ItaasLiveStream stream : streams) {
                if (channel.relations.mediaPids.contains(stream.pid)) {
                    channelStreams.add(stream);
                }
            }
        return channelStreams;
    }
    /**
     * From a list of streams gets the ones that have a preferred streaming type.
     * DashWidevine streams with DASH DRM are preferred; if there are none, the
     * SS streams with PlayReady DRM are returned.
     * @param streams streams to filter
     * @return the streams of the preferred technology
     */
    private static List<ItaasLiveStream> getStreamsOfPreferredTechnology(List<ItaasLiveStream> streams) {
        List<ItaasLiveStream> filteredStreamsDash = new ArrayList<ItaasLiveStream>();
        List<ItaasLiveStream> filteredStreamsSS = new ArrayList<ItaasLiveStream>();

        if (streams != null) {
            for (ItaasLiveStream stream : streams) {
                ItaasStreamingType streamingType = ItaasStreamingType.fromString(stream.streamingType);
                ItaasDrmType drmType = ItaasDrmType.fromString(stream.drmType);
                if(streamingType == ItaasStreamingType.DashWidevine && drmType == ItaasDrmType.DASH)
                    filteredStreamsDash.add(stream);
                // SS streams are collected only until the first Dash stream is seen. Once any Dash
                // stream exists the SS list is discarded, so input order does not change the
                // result.
                if(streamingType == ItaasStreamingType.SS && drmType == ItaasDrmType.PLAY_READY && filteredStreamsDash.size() == 0)
                    filteredStreamsSS.add(stream);
            }
            return (filteredStreamsDash.size() > 0 ? filteredStreamsDash: filteredStreamsSS);
        }

        // Null input gives an empty list.
        return new ArrayList<ItaasLiveStream>();
    }


    @Override
    public String toString() {
        return  "ItaasLiveChannel[" + super.toString() +
                ", pid=" + pid +
                ", images=" + images + "]";
    }

}

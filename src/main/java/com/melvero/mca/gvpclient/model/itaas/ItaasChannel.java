package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.type.ExtensionType;
import com.melvero.mca.gvpclient.model.type.ImageType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.List;

/**
 * A channel of the catalogue tree (a menu entry, a thematic or catch-up channel, a home
 * extension). The ints hold ChannelType, MenuType, NextLevelType and ExtensionType values.
 */
public class ItaasChannel extends ItaasItem {

    @Key("TitleInMenu")
    public String titleInMenu;

    @Key("ParentChannelId")
    public String parentChannelPid;

    /** 0 for the root of the tree. */
    public long parentChannelId;

    @Key("ChannelType")
    public int channelType;

    @Key("MenuType")
    public int menuType;

    @Key("NextLevel")
    public int nextLevel;

    @Key("ExtensionType")
    public int extensionType;

    @Key("ContentOrder")
    public int contentOrder;

    @Key("IsSpecialChannel")
    public boolean isSpecialChannel;

    @Key("LiveDefaultOrder")
    public int liveDefaultOrder;

    @Key("VodDefaultOrder")
    public int vodDefaultOrder;

    @Key("ShowSubscribedFilter")
    public boolean showSubscribedFilter;

    @Key("AnchorExtensionPosition")
    public String anchorExtensionPosition;

    @Key("UxReferencePage")
    public String uxReferencePage;

    @Key("UxReferenceLayout")
    public String uxReferenceLayout;

    @Key("UxReferenceSearch")
    public String uxReferenceSearch;

    /** The external URL of the channel for this device, if it has one. */
    public String externalUrl;

    /**
     * Derives id and type from the pid, the parent id, whether a PIN is needed and the external
     * URL of the configured device type from the attributes ("deviceType|url" or "null|url" for
     * any device).
     */
    public static void compactChannel(ItaasChannel channel, GvpConfiguration configuration) {
        channel.compact();
        channel.parentChannelId = channel.parentChannelPid != null ? Math.max(0L, ChannelIdParser.parseId(channel.parentChannelPid)) : 0L;
        if (channel.attributes != null) {
            channel.requiresPin = channel.requiresPin || channel.attributes.getRequiresPin();
            channel.externalUrl = externalUrlFor(channel.attributes.externalurls,
                    configuration != null ? String.valueOf(configuration.deviceType) : null);
        }
    }

    private static String externalUrlFor(List<String> urls, String deviceType) {
        String anyDevice = null;
        if (urls != null) {
            for (String entry : urls) {
                int separator = entry != null ? entry.indexOf('|') : -1;
                if (separator < 0) {
                    continue;
                }
                String device = entry.substring(0, separator);
                String url = entry.substring(separator + 1);
                if (device.equals(deviceType)) {
                    return url;
                }
                if (anyDevice == null && device.equals(ItaasAttributes.ALL)) {
                    anyDevice = url;
                }
            }
        }
        return anyDevice;
    }

    /**
     * The title for menus, or the plain title when none is set.
     */
    public String getTitleMenu() {
        return titleInMenu != null && !titleInMenu.isEmpty() ? titleInMenu : title;
    }

    public String getTitle() {
        return title;
    }

    public long getParentChannelId() {
        return parentChannelId;
    }

    public boolean isExtension() {
        return getExtensionType() != ExtensionType.NONE;
    }

    public ExtensionType getExtensionType() {
        return ExtensionType.fromInt(extensionType);
    }

    public int getContentOrder() {
        return contentOrder;
    }

    public ItaasImage getImage(ImageType imageType) {
        return images != null ? images.getImage(imageType) : null;
    }

    /**
     * The kinds of content of the slots of a personal extension, e.g. "MOVIE".
     */
    public List<String> getSlotTypes() {
        return attributes != null ? attributes.getSlotTypes() : null;
    }

    public int getItemsForSlotType(String slotType) {
        return attributes != null ? attributes.getNumOfItemsForSlotType(slotType) : 0;
    }

    @Override
    public String toString() {
        return "ItaasChannel{id=" + id + ", pid=" + pid + ", title=" + title + ", titleInMenu=" + titleInMenu
                + ", parentChannelId=" + parentChannelId + ", channelType=" + channelType + ", menuType=" + menuType
                + ", nextLevel=" + nextLevel + ", extensionType=" + extensionType + ", isSpecialChannel=" + isSpecialChannel + '}';
    }
}

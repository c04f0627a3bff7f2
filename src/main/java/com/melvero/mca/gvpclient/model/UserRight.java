package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;

/**
 * A right of the user on a catalogue item (a rental, a purchase or a subscription), as
 * GetUserRights lists them.
 */
public class UserRight {

    @Key("ID")
    public long id;

    @Key("CatalogItemId")
    public long catalogItemId;

    @Key("CatalogItemPid")
    public String catalogItemPid;

    /** A {@link com.melvero.mca.gvpclient.model.type.CatalogItemType} value. */
    @Key("CatalogItemType")
    public int catalogItemType;

    /** The device type the right was bought on. */
    @Key("DeviceType")
    public int deviceType;

    /** When the right ends, in seconds. */
    @Key("EndDate")
    public long endDate;

    /** The purchase status of the right. */
    @Key("StatusId")
    public int statusId;

    @Override
    public String toString() {
        return "UserRight{id=" + id + ", catalogItemId=" + catalogItemId + ", catalogItemPid=" + catalogItemPid
                + ", catalogItemType=" + catalogItemType + ", deviceType=" + deviceType + ", endDate=" + endDate
                + ", statusId=" + statusId + '}';
    }
}

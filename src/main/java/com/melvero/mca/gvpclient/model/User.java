package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.type.PinType;
import com.melvero.mca.gvpclient.model.type.UserType;

import java.util.List;

/**
 * The signed-in user (GetUser): who they are, their commercial offer and channel map, their PINs
 * and what their catalogue may be filtered by.
 */
public class User {

    @Key("ID")
    public long id;

    @Key("ExtId")
    public String extId;

    @Key("UserIdentifier")
    public String userIdentifier;

    @Key("Email")
    public String email;

    @Key("FirstName")
    public String firstName;

    @Key("LastName")
    public String lastName;

    @Key("AuraId")
    public String auraId;

    /** A {@link UserType} value. */
    @Key("UserType")
    public String userTypeName;

    @Key("CommercialOffer")
    public String commercialOffer;

    @Key("ChannelMap")
    public long channelMap;

    @Key("ChannelMapFilter")
    public String channelMapFilter;

    @Key("SubscriptionsFilter")
    public String subscriptionsFilter;

    @Key("CanFilterSubscribedContents")
    public boolean canFilterSubscribedContents;

    /** Contents rated from this age up ask for the parental PIN. */
    @Key("MinimumAgeRating")
    public int minimumAgeRating;

    @Key("PlaybackId")
    public String playbackId;

    @Key("Pins")
    public List<Pin> pins;

    /** The blackout target the user belongs to, matched against a live schedule's targets. */
    @Key("BlackoutTarget")
    public Integer blackoutTarget;

    @Key("VideoServiceInfo")
    public VideoServiceInfo videoServiceInfo;

    /**
     * One of the user's PINs and its state.
     */
    public static class Pin {

        /** A {@link PinType} value. */
        @Key("PinType")
        public int pinType;

        @Key("Enabled")
        public boolean enabled;

        /** True while the user has not set the PIN yet. */
        @Key("FirstUse")
        public boolean firstUse;

        @Override
        public String toString() {
            return "Pin{pinType=" + pinType + ", enabled=" + enabled + ", firstUse=" + firstUse + '}';
        }
    }

    public UserType getUserType() {
        return UserType.fromString(userTypeName);
    }

    private Pin pin(PinType type) {
        if (pins != null && type != null) {
            for (Pin pin : pins) {
                if (pin != null && pin.pinType == type.value()) {
                    return pin;
                }
            }
        }
        return null;
    }

    /**
     * A PIN the user does not have is not enabled.
     */
    public boolean isEnabled(PinType type) {
        Pin pin = pin(type);
        return pin != null && pin.enabled;
    }

    /**
     * A PIN the user does not have is still to be set.
     */
    public boolean isFirstUse(PinType type) {
        Pin pin = pin(type);
        return pin == null || pin.firstUse;
    }

    @Override
    public String toString() {
        return "User{id=" + id + ", userType=" + userTypeName + ", commercialOffer=" + commercialOffer + ", channelMap="
                + channelMap + ", minimumAgeRating=" + minimumAgeRating + ", pins=" + pins + '}';
    }
}

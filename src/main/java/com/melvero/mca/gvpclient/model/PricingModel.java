/*
 * One price parsed from GetAvailablePricingModels and served through PriceItem. Quality,
 * recurrence type and user type are kept as the raw JSON values and converted to enums on each
 * getter call: quality and recurrence type through fromInt, and user type through fromString
 * because it arrives as text.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.RecurrenceType;
import com.melvero.mca.gvpclient.model.type.UserType;

/**
 * A price a product can be bought at (GetAvailablePricingModels).
 */
public class PricingModel implements PriceItem {

    @Key("ID")
    public long id;

    @Key("Price")
    public float price;

    @Key("IsRecurring")
    public boolean isRecurring;

    /** A {@link QualityType} value. */
    @Key("Quality")
    public int quality;

    /** A {@link UserType} value. */
    @Key("UserType")
    public String userType;

    /** A {@link RecurrenceType} value. */
    @Key("RecurrenceType")
    public int recurrenceType;

    @Key("RecurrenceDays")
    public int recurrenceDays;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public float getPrice() {
        // A float holds a price such as 9.99 only approximately, so the value returned can differ
        // from the decimal in the answer in its last digits.
        return price;
    }

    @Override
    public boolean isRecurring() {
        return isRecurring;
    }

    @Override
    public QualityType getQuality() {
        return QualityType.fromInt(quality);
    }

    @Override
    public UserType getUserType() {
        // Unlike quality and recurrence type, userType comes in the answer as a string, which is
        // why fromString is used here.
        return UserType.fromString(userType);
    }

    @Override
    public RecurrenceType getRecurrenceType() {
        return RecurrenceType.fromInt(recurrenceType);
    }

    @Override
    public int getRecurrenceDays() {
        return recurrenceDays;
    }

    @Override
    public String toString() {
        // Prints the raw numbers and text that were parsed, not the enums the getters return.
        return "PricingModel{id=" + id + ", price=" + price + ", isRecurring=" + isRecurring + ", quality=" + quality
                + ", userType=" + userType + ", recurrenceType=" + recurrenceType + ", recurrenceDays=" + recurrenceDays + '}';
    }
}

/*
 * Holds one pricing model as parsed from JSON and exposes it through PriceItem. Each getter turns
 * the raw pid, quality number, recurrence text or attribute lists into the shared id, QualityType,
 * RecurrenceType or UserType at the moment it is called. Nothing is cached, so repeated calls
 * repeat the parsing.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.interfaces.PriceItem;
import com.melvero.mca.gvpclient.model.type.QualityType;
import com.melvero.mca.gvpclient.model.type.RecurrenceType;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

public class ItaasPricingModel implements PriceItem {
	
	@Key("Pid")
	public String pid;
	
	@Key("PricingModelPrice")
	public float pricingModelPrice;
	
	@Key("RecurrenceType")
	public String recurrenceType;
	
	@Key("IsRecurring")
	public boolean isRecurring;
	
	@Key("Quality")
	public int quality;
	
	@Key("RecurrenceDays")
	public int recurrenceDays;
	
	@Key("AvailableUntil")
	public long availableUntil;
	
	@Key("Attributes")
	public ItaasAttributes attributes;

	/**
	 * Get id
	 */
	@Override
	public long getId() {		
		// Parsed from pid on every call, because no id is stored.
		return ChannelIdParser.parseId(this.pid);		
	}
	
	@Override
	public String toString() {
		return "ItaasPricingModel{" +
				"pid='" + pid + '\'' +
				", pricingModelPrice=" + pricingModelPrice +				
				", recurrenceType='" + recurrenceType + '\'' +
				", isRecurring=" + isRecurring +
				", quality=" + quality +
				", recurrenceDays=" + recurrenceDays +
				", availableUntil=" + availableUntil +
				", attributes=" + attributes +
				'}';
	}

	@Override
	public QualityType getQuality() {		
		return QualityType.fromInt(this.quality);
	}

	@Override
	public float getPrice() {		
		return this.pricingModelPrice;
	}

	@Override
	public RecurrenceType getRecurrenceType() {
		// Two steps: the text becomes an ItaasRecurrenceType, and its int value is then mapped by
		// RecurrenceType.fromInt.
		return RecurrenceType.fromInt(ItaasRecurrenceType.fromString(this.recurrenceType).getIntValue());		
	}

	@Override
	public int getRecurrenceDays() {		
		return this.recurrenceDays;
	}

	@Override
	public boolean isRecurring() {
		return this.isRecurring;
	}

	@Override
	public UserType getUserType() {
		// Only the first user type in the attribute list counts. Missing attributes, a null list
		// and an empty list all give UNKNOWN.
		if (this.attributes != null && this.attributes.caUserTypes != null && !this.attributes.caUserTypes.isEmpty()) {
			return UserType.fromString(this.attributes.caUserTypes.get(0));
		} else {
			return UserType.UNKNOWN;
		}
	}
}

/*
 * Maps a parsed subscription onto the shared Subscription model. JSON fills the @Key fields, and
 * compact derives the id, incompatible subscription ids, allowed user types, visibility, purchase
 * type, active status and pricing models. The private derived fields are set only by compact or
 * the test setters, so their getters return false or null until compact has run on an entry with a
 * pid and attributes. Pricing models are looked up in PricingModelCache by the pids listed under
 * Relations.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.cache.PricingModelCache;
import com.melvero.mca.gvpclient.model.Subscription;
import com.melvero.mca.gvpclient.model.interfaces.EditorialItem;
import com.melvero.mca.gvpclient.model.interfaces.Item;
import com.melvero.mca.gvpclient.model.interfaces.SubscriptionItem;
import com.melvero.mca.gvpclient.model.type.SubscriptionPurchaseType;
import com.melvero.mca.gvpclient.model.type.UserType;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.ArrayList;
import java.util.List;

public class ItaasSubscription extends Subscription implements EditorialItem, Item, SubscriptionItem {

	@Key("Pid")
	public String pid;

	@Key("Title")
	public String title;

	@Key("ShortDescription")
	public String shortDescription;

	@Key("Description")
	public String description;
	
	@Key("UxReferenceLayout")
	public String uxReferenceLayout;
	
	@Key("RequiresPin")
	public boolean requiresPin;
	
	@Key("Relations")
	public ItaasRelations relations;

	@Key("Images")
	public ItaasImages images;

	@Key("Attributes")
	public ItaasAttributes attributes;


	/**
	 * Stays false unless the first caIsVisible entry reads "true" in any letter case.
	 */
	private boolean isVisible;
	private boolean isStatusActive;
	private ArrayList<UserType> userTypes;
	private SubscriptionPurchaseType subscriptionPurchaseType;
	private List<ItaasPricingModel> pricingModels;

  @Key("IsOtt")
  public boolean isOtt;
	
	public static void compact(ItaasSubscription itaasSubscription) {
		if (itaasSubscription.pid != null) {
			itaasSubscription.id = ChannelIdParser.parseId(itaasSubscription.pid);

			if (itaasSubscription.attributes != null) {
				// set the raw ids of incompatible subscriptions

				itaasSubscription.incompatible = new ArrayList<Long>();

				// Each entry must be numeric text, because Long.valueOf throws
				// NumberFormatException otherwise. The list is rebuilt on every call, so running
				// compact again does not duplicate ids.
				for (String compatible : itaasSubscription.attributes.caIncompatible) {
					itaasSubscription.incompatible.add(Long.valueOf(compatible));
				}

        // get the type of users allowed

        itaasSubscription.userTypes = new ArrayList<UserType>();

        // Each user type string is mapped through UserType.fromString, in the order given.
        for (String userTypeStr : itaasSubscription.attributes.caUserTypes) {
          itaasSubscription.userTypes.add(UserType.fromString(userTypeStr));
        }

        if (itaasSubscription.attributes.caIsVisible != null && !itaasSubscription.attributes.caIsVisible.isEmpty()){
					itaasSubscription.isVisible = Boolean.valueOf(itaasSubscription.attributes.caIsVisible.get(0));
				}

				// Purchase type.
				if (itaasSubscription.attributes.caPurchaseType != null && !itaasSubscription.attributes.caPurchaseType.isEmpty()){
					itaasSubscription.subscriptionPurchaseType = SubscriptionPurchaseType.fromString(itaasSubscription.attributes.caPurchaseType.get(0));
				}  	


				if (itaasSubscription.attributes.caStatus != null && !itaasSubscription.attributes.caStatus.isEmpty()){
					// Active only when the first status text equals ACTIVE's value exactly,
					// including letter case.
					itaasSubscription.isStatusActive = itaasSubscription.attributes.caStatus.get(0).equals(ItaasSubscriptionStatusType.ACTIVE.value);
				}  	      
			}

			if (itaasSubscription.relations != null) {
				// pricingModels stays null when there are no relations.
				itaasSubscription.pricingModels = PricingModelCache.getPricingModels(itaasSubscription.relations.pricingModelPids);            
			}    
		}
	}
  
  public ArrayList<UserType> getUserTypes() {return this.userTypes;}
	
	public boolean isVisible() { return this.isVisible; }

	public boolean isStatusActive() { return this.isStatusActive; }  	

	@Override
	public SubscriptionPurchaseType getPurchaseType() { return this.subscriptionPurchaseType; }

	public List<ItaasPricingModel> getPricingModels() { return pricingModels; }

	/**
	 * Equality uses only pid, title, attributes and images. Derived fields such as id, the pricing
	 * models and the flags are not compared. hashCode combines the same four fields, so equal
	 * objects hash alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ItaasSubscription that = (ItaasSubscription) o;

		if (pid != null ? !pid.equals(that.pid) : that.pid != null) return false;
		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (attributes != null ? !attributes.equals(that.attributes) : that.attributes != null) return false;
		return !(images != null ? !images.equals(that.images) : that.images != null);

	}

	@Override
	public int hashCode() {
		// Standard combination with a multiplier of 31; a null field adds 0.
		int result = pid != null ? pid.hashCode() : 0;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
		result = 31 * result + (images != null ? images.hashCode() : 0);
		return result;
	}

	/**
	 * Returns the id set by compact; it is not parsed from pid here.
	 */
	@Override
	public long getId() {		
		return this.id;
	}

	/**
	 * Lets tests set visibility without going through compact.
	 */
	@VisibleForTesting
	public void setVisible(boolean visible) { isVisible = visible; }

	@VisibleForTesting
	public void setStatusActive(boolean statusActive) { isStatusActive = statusActive; }

	/**
	 * Returns the banner image URL, or null if there are no images.
	 */
	@Override
	public String getEditorialImageUrl() { 	    
		String url = null;    	
		if (this.images != null) {    		
			url = this.images.getBannerImageUrl();
		}    	
		return url;
	}   

	@Override
	public String getTitle() { 	   
		return this.title; 
	}

}

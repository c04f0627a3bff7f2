/*
 * Editorial service item built on ItaasItem. compactService derives a numeric service type from
 * the pid prefix, and the getters map the title to a ServiceTypeName and return the banner image.
 */
package com.melvero.mca.gvpclient.model.itaas;

import com.melvero.mca.gvpclient.model.interfaces.EditorialItem;
import com.melvero.mca.gvpclient.model.type.ServiceTypeName;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

public class ItaasService extends ItaasItem implements EditorialItem {
	
	public long serviceTypeId;

	@Override
	public String toString() {
		return "ItaasService [pid=" + pid + ", Title=" + title + "]";
	}	
	
	public static void compactService(ItaasService itaasObject) {
		if (itaasObject.pid != null) {			
			// Only the text before the first underscore is parsed, so "12_abc" gives
			// parseId("12"). A pid with no underscore makes substring throw.
			itaasObject.serviceTypeId = ChannelIdParser.parseId(itaasObject.pid.substring(0, itaasObject.pid.indexOf("_")));
		}
	}
	
	public ServiceTypeName getServiceTypeName() {
		return ServiceTypeName.fromString(this.title);
	}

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
}

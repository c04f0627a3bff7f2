/*
 * Plain holder for one push notification's fields, with google-http-client @Key annotations naming
 * the JSON key of each. Product ID, product type and event start begin at -1 and keep that value
 * when the payload leaves them unset; toString lists every field.
 */
package com.melvero.mca.go.notifications.model;

import com.google.api.client.util.Key;

/**
 * Notification payload.
 */
public final class NotificationPayload {
	@Key("notificationid")
	public int notificationId;
	
	@Key("title")
	public String title;
	
	@Key("subtext")
	public String subtext;
	
	@Key("description")
	public String description;
	
	@Key("image")
	public String image;
	
	@Key("id")
	public long productId = -1;
	
	@Key("type")
	public int productType = -1;

	@Key("url")
	public String url;

	@Key("eventstart")
	public long eventStart = -1;
	
	@Key("freeurl")
    public String freeurl;

	@Override
	public final String toString() {
		return "GCMNotification [notificationId=" + notificationId + " title=" + title + ", subtext=" + subtext + ", description=" + description + ", image=" + image + ", id=" + productId + ", type=" + productType + ", url=" + url + ", eventstart=" + eventStart + ", freeurl=" + freeurl + ", freeurl=" + freeurl + "]";
	}
}

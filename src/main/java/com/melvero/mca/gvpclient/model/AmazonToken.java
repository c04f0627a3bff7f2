/*
 * Carries a URL and an action string read from the Url and Action keys, and turns the action into
 * a typed value when asked.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.type.AmazonActionType;

public class AmazonToken
{
	public static final String TAG = "AmazonToken";
    @Key("Url")
    public String url;

    @Key("Action")
    public String action;

	public AmazonToken() {
		super();
	}

	public AmazonToken(String url, String action)
	{
		super();
		this.url = url;
		this.action = action;
	}

	@Override
	public String toString()
	{
		return "AmazonToken{" +
				"url='" + url + '\'' +
				", action='" + action + '\'' +
				'}';
	}

	/**
	 * A null or empty action gives NONE without calling fromString; any other string is passed to
	 * fromString unchanged.
	 */
	public AmazonActionType getAction()
	{
		if ((action != null) && !action.isEmpty())
			return AmazonActionType.fromString(action);
		else
			return AmazonActionType.NONE;
	}
}

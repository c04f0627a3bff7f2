/*
 * Holds a token string and its expiry in seconds, read from the Expiration and Token keys, and
 * reports the token as expired a fixed margin before that time by checking it against server time.
 */
package com.melvero.mca.gvpclient.model;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.GvpConfiguration;

public class AccessToken {

	private static final int TOKEN_EXPIRATION_MARGIN_SECS = 60;

	@Key("Expiration")
	public long expiration;

	@Key("Token")
	public String token;

	public AccessToken() {
		super();
	}

	public AccessToken(String token, long expiration) {
		super();
		this.token = token;
		this.expiration = expiration;
	}

	/**
	 * The token counts as expired once less than 60 seconds remain. Example: with expiration 1000
	 * and server time 950, the check 1000 < 1010 is true, so the token is expired.
	 */
	public boolean isExpired() {
		long now = GvpConfiguration.getServerTimeSeconds();
		return expiration < (now + TOKEN_EXPIRATION_MARGIN_SECS);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AccessToken [");
		builder.append("Expiration=");
		builder.append(expiration);
		builder.append(", Token=");
		builder.append(token);
		builder.append("]");
		return builder.toString();
	}

}

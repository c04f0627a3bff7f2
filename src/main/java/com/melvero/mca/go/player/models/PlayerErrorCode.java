/*
 * Player error kinds, each with a numeric code; toString returns the constant name, never the
 * code.
 */
package com.melvero.mca.go.player.models;

public enum PlayerErrorCode {

	NO_ACTIVE_NETWORK(5000),
	CHANNEL_ID_NOT_VALID(7001),
	SEEKBAR_ERROR(7002),
	UNKNOWN(-1);
	
	public final int code;
	
	private PlayerErrorCode(int code)
	{
		this.code = code;
	}
	
	@Override
	public final String toString()
	{
		return this.name();
	}
	
}

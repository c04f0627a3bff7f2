/*
 * Streaming formats with public integer codes 0 to 2, each equal to the constant's ordinal.
 */
package com.melvero.mca.playlist.type;

public enum StreamingFormat {
	UNKNOWN(0),
	SS(1),
	DASH(2);
	
	public final int code;
	
	StreamingFormat(int code) {
		this.code = code;
	}
}

/*
 * Content kinds with fixed integer codes 0 to 2, matching their declaration order.
 */
package com.melvero.mca.playlist.type;

public enum ContentType {
	UNKNOWN(0),
	MOVIE(1),
	LIVE(2);
	
	private final int code;
	
	ContentType(int code) {
		this.code = code;
	}
}

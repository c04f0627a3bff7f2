package com.melvero.mca.playlist.type;

/**
 * The origin of a playback error. The code prefixes the error message sent to YouBora.
 */
public enum ErrorType {
	ERRORSYSTEM(1),
	ERRORAPPLICATION(2),
	ERRORMEDIAPLAYER(3),
	ERRORPLAYREADY(4),
	NETWORK_ERROR(5);

	public final int code;

	ErrorType(int code) {
		this.code = code;
	}
}

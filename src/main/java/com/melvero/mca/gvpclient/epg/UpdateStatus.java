package com.melvero.mca.gvpclient.epg;

/**
 * Reasons passed to EpgUpdateCallback.onError.
 */
public enum UpdateStatus {
	OK,
	DB_ERROR,
	DATA_ERROR,
	REQUEST_ERROR,
	UNKNOWN_ERROR;
}

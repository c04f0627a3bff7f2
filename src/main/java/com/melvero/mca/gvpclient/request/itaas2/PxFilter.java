/*
 * Holds the px_filter choices; every constant except PX_FILTER_NONE is sent as its value.
 */
package com.melvero.mca.gvpclient.request.itaas2;

public enum PxFilter {
	PX_FILTER_VOD		(0x01),
	PX_FILTER_LIVE		(0x02),
	PX_FILTER_L7D		(0x04),
	PX_FILTER_NONE		(-1);

    public final int value;

    PxFilter(int v) {
        value = v;
    }
}

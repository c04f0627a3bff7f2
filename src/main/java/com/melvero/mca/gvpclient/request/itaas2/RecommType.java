/*
 * Maps each request kind to the service name stored in serviceName.
 */
package com.melvero.mca.gvpclient.request.itaas2;

public enum RecommType {
	RECOMM		("recomm"),
	REC_SEARCH	("rec_search"),
	REC_PAGE	("rec_page");

	public final String value;
	
	RecommType(String v) {
		value = v;
	}

}

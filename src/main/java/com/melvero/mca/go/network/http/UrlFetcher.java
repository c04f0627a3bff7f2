/*
 * Contract for fetching a URL's content as a string, signalling failure with IOException.
 */
package com.melvero.mca.go.network.http;

import java.io.IOException;

public interface UrlFetcher {

	String fetch(String url) throws IOException;

}

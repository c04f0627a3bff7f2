/*
 * Fetches the body of a URL as a string with one OkHttp client that the constructor builds. The
 * constructor also installs a cookie manager that accepts all cookies, as both the client's cookie
 * jar and the process-wide default CookieHandler, so cookies are shared with other java.net code.
 * fetch runs synchronously and blocks the caller until the timeouts. It throws IOException for
 * status 400 or above and returns null when the response has no body.
 */
package com.melvero.mca.go.network.http;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Version;

/**
 * Implements the {@link UrlFetcher} interface using the OkHttp client
 */
final public class OkHttpUrlFetcher implements UrlFetcher {

	private OkHttpClient client;

	public OkHttpUrlFetcher() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		CookieManager cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		builder.cookieJar(new JavaNetCookieJar(cookieManager));
		// Process-wide side effect: each new instance replaces the default handler.
		CookieHandler.setDefault(cookieManager);

		// Keeps at most one idle connection and evicts it after 100 ms idle, so connections are
		// rarely reused between calls.
		builder.connectionPool(new ConnectionPool(1, 100, TimeUnit.MILLISECONDS));
		builder.followRedirects(true);
		builder.followSslRedirects(true);
		builder.retryOnConnectionFailure(true);
		builder.readTimeout(10000, TimeUnit.MILLISECONDS);
		builder.connectTimeout(15000, TimeUnit.MILLISECONDS);

		client = builder.build();
	}

	@Override
	final public String fetch(final String url) throws IOException {
		String responseBody = null;
		Request request = new Request.Builder()
				.header("User-Agent", "v8.1.4 20200720T095950(" + Version.userAgent() + ")")
				.url(url)
				.build();

		// Executes through Firebase Performance's wrapper so the request is traced, and returns
		// only when the response arrives or a timeout fires.
		Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
		try {
			// Codes below 400 fall through and return the body. 400 and above throw.
			if (response.code() >= 400)
				throw new IOException("Request error: code = " + response.code());

			if (response.body() != null)
				responseBody = response.body().string();
		} finally {
			// Runs even when the error status throws, releasing the connection. The body can be
			// read only once, before this close.
			response.close();
		}

		return responseBody;
	}

}

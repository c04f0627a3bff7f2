/*
 * Static helpers that build and configure the OkHttp builders for the player's own requests. Each
 * helper returns the builder it was given, so calls can chain: createBuilder first, then
 * applyTimeouts and applyInterceptors in either order.
 */
package com.melvero.mca.device;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds the HTTP clients of the player's own requests (licences, manifests).
 */
public final class HttpClientFactory {

	private HttpClientFactory() { }

	public static OkHttpClient.Builder createBuilder() {
		return new OkHttpClient.Builder();
	}

	public static OkHttpClient.Builder applyTimeouts(OkHttpClient.Builder builder) {
		// Connecting and reading each time out after 15 seconds; the write timeout stays as the
		// builder already has it.
		return builder.connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS);
	}

	public static OkHttpClient.Builder applyInterceptors(OkHttpClient.Builder builder) {
		// Each call adds one more logging interceptor. At BASIC level it logs only the request and
		// response lines, not headers or bodies.
		return builder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
	}
}

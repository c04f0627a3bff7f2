package com.melvero.mca.go.common.config;

/**
 * The Class Config.
 */
public final class Config {

	/** The service base URL. */
	public static String serviceUrl = "https://gateway.example/service3.0/";

	/** The app id. */
	public static String appId = "26";

	/** The mobile base URL. */
	public static String mobileUrl = "https://app.example/26/android/v8.1.0/";

	/** The session token. */
	public static String sessionToken = "";

	/** The user token. */
	public static String userToken = "";

	/** The device id. */
	public static String deviceId = "";

	/** Used for content api requests */
	public static String contentUrl = "http://media.example/";

	/** The locale. */
	public static String locale = "es-CL";
	public static String deviceKey = "DEVICE_KEY_PLACEHOLDER";

	/**
	 * Same locale as locale, written with an underscore instead of a hyphen; change both together.
	 */
	public static String localeUnderscore = "es_CL";

	static {
		// The start and the tests point the app at the backend stand-in (stubs/, see README).
		String backend = System.getProperty("mca.backend.url");
		if (backend != null) {
			serviceUrl = backend + "/service3.0/";
			mobileUrl = backend + "/26/android/v8.1.0/";
			contentUrl = backend + "/";
		}
	}
}

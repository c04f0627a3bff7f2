/*
 * Holds one client's connection and device settings, plus static state shared by every instance:
 * the server time offset, instance settings, key-values and FutSettings, which other code sets
 * through the static setters. Each constructor resolves a device id, which is cached in
 * SharedPreferences, then a device type from a tablet check, then the upper-cased maker and model,
 * and hands them to init. init derives the content base URL (itaasUrl) from either a base-URL
 * override or the API URL. The recommendation URL (cwUrl) is built lazily the first time
 * resolveCwResource runs after key-values with recommendation config are present. Landing-page
 * URLs and resource keys are built from templates filled in with the instance id and device type.
 */
package com.melvero.mca.gvpclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.melvero.mca.gvpclient.model.InstanceSettings;
import com.melvero.mca.gvpclient.model.config.ChannelMap;
import com.melvero.mca.gvpclient.model.config.FutSettings;
import com.melvero.mca.gvpclient.model.config.KeyValues;
import com.melvero.mca.gvpclient.util.ChannelIdParser;
import com.melvero.mca.gvpclient.util.StringEncoder;

import java.util.Locale;
import java.util.UUID;

public class GvpConfiguration {
	
	private static final String logTag = GvpConfiguration.class.getSimpleName();
	
	/*
	 * Server time offset compared to system time, used to calculate the "server time".
	 * This value is in seconds.
	 */
	protected static long serverTimeOffset = 0; 
	
	private static InstanceSettings instanceSettings = new InstanceSettings();
	
	/**
	 * Public and static, so every instance reads the same config; resolveCwResource,
	 * buildResourceKey and getChannelMap null-check each nested level before use.
	 */
	public static KeyValues keyValues = new KeyValues(); 
	
	/**
	 * Null until setFutSettings runs; the two CA device-type getters append its futDeviceTypes
	 * only when it is non-null and non-empty.
	 */
	private static FutSettings futSettings;
	
	public int instanceId;
	
	public String country;
	
	public String instanceLanguage;
	
	public String itaasUrl;

	public String cwUrlValue;

	/**
	 * Kept without one trailing slash; when non-null it takes precedence over apiUrl in
	 * buildBaseUrl.
	 */
	private String baseUrlOverride;
	
	public String apiUrl;
	
	/**
	 * Cached template with a CW_RESOURCE placeholder, set by the first resolveCwResource call that
	 * finds recommendation config.
	 */
	public String cwUrl;
	
	private String recommendationHost;
	
	public String contentType;
	
	/**
	 * The constructors set this to 601 for tablets and 501 otherwise.
	 */
	public int deviceType;
	
	public String deviceId;
	
	public String landingPageUrls;
	
	public String manufacturer;
	
	public String model;
	
	public String partnerCode;
	
	/**
	 * Compared case-insensitively by isValidId; the first entry is also the serial fallback in
	 * resolveDeviceId.
	 */
	private static final String[] invalidDeviceIds = {"000000000000000", "unknown", "8f20eee588c8d7d2", "9774d56d682e549c"};
	
	/**
	 * Same as the shorter constructor, but it also keeps a semicolon-separated landing-page
	 * template list for getLandingPageUrls.
	 */
	public GvpConfiguration(Context context, String apiUrl, String baseUrl, int instanceId, String country, String serial, String mac, String instanceLanguage, String landingPageUrls,
			String contentType, String partnerCode) {
		String deviceId = resolveDeviceId(context, serial, mac);
		int deviceType = resolveDeviceType(context);
		String manufacturer = readManufacturer();
		String model = readModel();
		init(apiUrl, baseUrl, instanceId, country, instanceLanguage, contentType, partnerCode, deviceId, deviceType, manufacturer, model);
				
		this.landingPageUrls = landingPageUrls;
	}
	
	public GvpConfiguration(Context context, String apiUrl, String baseUrl, int instanceId, String country, String serial, String mac, String instanceLanguage,
			String contentType, String partnerCode) {
		String deviceId = resolveDeviceId(context, serial, mac);
		int deviceType = resolveDeviceType(context);
		String manufacturer = readManufacturer();
		String model = readModel();
		init(apiUrl, baseUrl, instanceId, country, instanceLanguage, contentType, partnerCode, deviceId, deviceType, manufacturer, model);
	}
	
	private void init(String apiUrl, String baseUrl, int instanceId, String country, String instanceLanguage, String contentType, String partnerCode, 
			String deviceId, int deviceType, String manufacturer, String model) {
		// instanceId, instanceLanguage and apiUrl must be assigned before setBaseUrl, because
		// setBaseUrl calls buildBaseUrl, which reads all three.
		this.instanceId = instanceId;
		this.country = country;
		this.instanceLanguage = instanceLanguage;
		this.apiUrl = apiUrl;
		setBaseUrl(baseUrl);
		this.itaasUrl = buildBaseUrl();
		this.contentType = contentType;
		this.partnerCode = partnerCode;
		this.deviceId = deviceId;
		this.deviceType = deviceType;
		this.manufacturer = manufacturer;
		this.model = model;
	}
		
	/*
	 * The device id is cached in preferences. When the Android ID cannot be used on its own,
	 * it is combined with the serial and MAC (random values replace invalid parts).
	 */
	private static String resolveDeviceId(Context context, String serial, String mac) {
		
		// Once an id is stored under "did", later calls return it unchanged, whatever serial and
		// mac are passed.
		final SharedPreferences prefs = context.getSharedPreferences("gvp.xml", Context.MODE_PRIVATE);
		String deviceId = prefs.getString("did", null) ;
				
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Up to API level 28 the Android ID is always combined; on later levels it is combined
			// only when invalid. Example on level 28 with a null serial, Android ID "abc" and mac
			// "m1": the result is "000000000000000-abc-m1".
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || !isValidId(deviceId)) {
				
				if (!isValidId(serial)) {
					serial = "000000000000000";
				}
				
				if (!isValidId(deviceId)) {
					deviceId = UUID.randomUUID().toString();
				}
				
				if (!isValidId(mac)) {
					mac = UUID.randomUUID().toString();
				}
				
				deviceId = serial + '-' + deviceId + '-' + mac;
			}
			// commit writes synchronously; its boolean result is ignored.
			prefs.edit().putString("did", deviceId).commit();
		}
		return deviceId;
	}

	/**
	 * Returns false for null, for empty, or for any listed placeholder regardless of case.
	 */
	private static boolean isValidId(String id) {
		if (id == null || id.isEmpty()) {
			return false;
		}
		
		// Reject known placeholder IDs
		for (String invalidDeviceId : invalidDeviceIds) {
			if (invalidDeviceId.equalsIgnoreCase(id)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * expandTemplate maps these codes to "tab" and "sph".
	 */
	private static int resolveDeviceType(Context context) {
		if (ChannelIdParser.isTablet(context)) {
			return 601;
		} else {
			return 501;
		}
	}
	
	private static String readManufacturer() {
		// Locale.US keeps the upper-casing independent of the device locale.
		return Build.MANUFACTURER.toUpperCase(Locale.US);
	}
	
	private static String readModel() {
		return Build.MODEL.toUpperCase(Locale.US);
	}

	/**
	 * Uses instance 25, country "br" and language pt-BR with no base override, so itaasUrl comes
	 * from rewriting the API URL; "ucand" matches uc[a-z]+ and becomes "contentapi".
	 */
	public static GvpConfiguration create(Context context, String serial, String mac, String contentType, String partnerCode) {
		return new GvpConfiguration(context, 
				"https://ucand.tvservice.example/service/",
				null, 25, "br", serial, mac, "pt-BR",
				contentType, partnerCode);
	}
	
	public static String createDefaultDeviceId(Context context) {
		// Both fallbacks are in the invalid list, so a first-time id gets the serial fallback and
		// a random UUID for mac.
		return resolveDeviceId(context, "000000000000000", "unknown");
	}
	
	
	/**
	 * Server time is an estimated value of the time in seconds, 
	 * calculated based on the offset of server's time compared to local system time.
	 * 
	 * @return server time in seconds
	 */
	public static long getServerTimeSeconds() {
		// Example: system time 1,000,500 ms gives 1000 s, and with an offset of 30 the result is
		// 1030.
		return System.currentTimeMillis() / 1000L + serverTimeOffset;	
	}
	
	/**
	 * Server time is an estimated value of the time in milliseconds, 
	 * calculated based on the offset of server's time compared to local system time.
	 *  
	 * @return server time in milliseconds
	 */
	public static long getServerTimeMillis() {
		// Scales the second offset to milliseconds, so the sub-second part comes from the system
		// clock.
		return System.currentTimeMillis() + serverTimeOffset * 1000L;
	}
	
	/**
	 * The name of this device, as its maker and model.
	 */
	public String getDeviceName() {
		return manufacturer + " " + model;
	}
	
	/**
	 * The first day of the guide: midnight of today by the server's clock, in seconds.
	 */
	public static long getEpgStartTime() {
		return ChannelIdParser.getTodayMillis() / 1000L;
	}
	
	/**
	 * Update the UTC time offset compared to the system
	 * @param utcTimeSeconds UTC timestamp in seconds
	 */
	public static void setServerTimeOffset(long utcTimeSeconds) {
		// Truncates to whole seconds; a UTC time 30 s ahead of the system clock stores an offset
		// of 30.
		serverTimeOffset = utcTimeSeconds - System.currentTimeMillis() / 1000L;
	}
	
	
	public final String[] getLandingPageUrls() {
		if (this.landingPageUrls != null && !landingPageUrls.isEmpty()) {
			// A configured list only gets {INSTANCE} and {DEVICE} expanded before splitting on
			// ';'; {PAGE} is not substituted here.
			String rawLandingPageUrls = expandTemplate(this.landingPageUrls);
			return rawLandingPageUrls.split(";");
		} else {
			// The host comes from the system property mca.backend.url, with a default. Example:
			// instance 25 on a tablet gives
			// ".../landingpages/25/25_and/25_and_tab/{PAGE}_25_and_tab.jpg", then pages 1 to 5.
			String rawLandingPageUrls = expandTemplate(System.getProperty("mca.backend.url", "http://media.tvprovider.example") + "/storagearea0/IMAGES/landingpages/{INSTANCE}/{INSTANCE}_and/{INSTANCE}_and_{DEVICE}/{PAGE}_{INSTANCE}_and_{DEVICE}.jpg");
			final int LANDING_PAGE_NUMS = 5;
			String[] resultLandingUrls = new String[LANDING_PAGE_NUMS];
			for (int i = 0; i < LANDING_PAGE_NUMS; ++i) {
				resultLandingUrls[i] = rawLandingPageUrls.replace("{PAGE}", String.valueOf(i + 1));
			}
			return resultLandingUrls;
		}
	}
	
	private String expandTemplate(String template) {
		String device;
		// Any type other than 601 or 501 maps to "stb".
		if (deviceType == 601) {
			device = "tab";
		} else if (deviceType == 501) {
			device = "sph";
		} else {
			device = "stb";
		}

		return template.replace("{INSTANCE}", String.valueOf(instanceId)).replace("{DEVICE}", device);
	}
	
	public final int getInstanceId() {
		return instanceId;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final int getDeviceType() {
		return deviceType;
	}
	
	public final String getDeviceTypeString() {
		return String.valueOf(deviceType);
	}
	
	public final String getCaDeviceTypes() {
		// Example: type 501 with futDeviceTypes "700" gives "null|501|700", and "null|501" without
		// FutSettings; the live-channel variant omits the leading "null|".
		String sCaDeviceTypes = "null|" + String.valueOf(deviceType);
		if(null!=futSettings&&null!=futSettings.futDeviceTypes&&!futSettings.futDeviceTypes.isEmpty()) {
			sCaDeviceTypes+="|"+futSettings.futDeviceTypes;
		}

		return sCaDeviceTypes;
	}

	public final String getCaDeviceTypesForLiveChannels() {
		String ret = String.valueOf(deviceType);
		if(null!=futSettings&&null!=futSettings.futDeviceTypes&&!futSettings.futDeviceTypes.isEmpty()) {
			ret+=("|"+futSettings.futDeviceTypes);
		}

		return ret;
	}

	public final String getUserAgent() {
		// Avoids repeating the maker when the model already contains it: maker "ACME" with model
		// "ACME ONE" encodes only "ACME ONE".
		if (model.contains(manufacturer)) {
			return StringEncoder.encode(model);
		} else {
			return StringEncoder.encode(manufacturer + " " + model);
		}
	}

	public final String getManufacturer() {
		return manufacturer;
	}
	
	public final String getModel() {
		return model;
	}
	
	public final String getBaseUrlOverride() {
		if (baseUrlOverride == null) {
			return "";
		} else {
			return baseUrlOverride;
		}
	}

	public final void setBaseUrl(String baseUrl) {
		this.baseUrlOverride = baseUrl;
		if (baseUrlOverride != null && baseUrlOverride.endsWith("/")) {
			this.baseUrlOverride = baseUrlOverride.replaceAll("/$", "");
		}
		this.itaasUrl = buildBaseUrl();
	}
	
	public final String getItaasUrl() {
		return itaasUrl == null ? "" : itaasUrl;
	}
	
	public final String buildBaseUrl() {
		int instance = (instanceId <=0  ? 25 : instanceId);
		String language = (instanceLanguage == null ? "pt-BR" : instanceLanguage);
		
		if (baseUrlOverride != null) {
			return baseUrlOverride + "/" + instance +"/default/"+ language + "/";
		}
		if (apiUrl != null) {
			return apiUrl.replaceAll("uc[a-z]+", "contentapi").replaceAll("service3.0", instance +"/default/" + language);
		}
		return null;
	}

	public final String getCwUrlValue() {
		return contentType;
	}

	public final String getPartnerCode() {
		return partnerCode;
	}
	
	
	public final String resolveCwResource(String resource) {
		// Until recommendation config exists this returns "" and builds nothing; once cwUrl is
		// cached, later changes to keyValues do not rebuild it.
		if (cwUrl == null) {
			if (keyValues != null && keyValues.global != null && keyValues.global.recomm != null) {
				recommendationHost = keyValues.global.recomm.getContentWiseUrl(deviceType);
				if (recommendationHost == null) { 
					recommendationHost = "recse-br.cdn.tvprovider.example";
				}
				
				if (recommendationHost.indexOf("http") == -1) { 
					recommendationHost = "http://" + recommendationHost;
				}
				if (recommendationHost.endsWith("/")) {
					recommendationHost = recommendationHost.replaceAll("/$", "");
				}
				int instance = (instanceId <=0  ? 25 : instanceId);
				String language = (instanceLanguage == null ? "pt-BR" : instanceLanguage);
				cwUrl = recommendationHost + "/CW_RESOURCE/" + instance +"/default/"+ language + "/";
			}
		}
		if (cwUrl != null) {
			String result = cwUrl.replace("CW_RESOURCE", resource);
			return result == null ? "" : result;
		}
		return "";
	}

	public final String buildResourceKey(String configKey) {
		
		String deviceKey;
		// If any level of the recommendation config is missing, the key becomes "DEFAULT", e.g.
		// "25.DEFAULT.key". Types other than 130 and 601 use the phone key.
		if (keyValues != null && keyValues.global != null && keyValues.global.recomm != null && keyValues.global.recomm.uxrefDeviceType != null) {
			if (deviceType == 130) {
				deviceKey = keyValues.global.recomm.uxrefDeviceType.stb;
			} else if (deviceType == 601) {
				deviceKey = keyValues.global.recomm.uxrefDeviceType.tablet;
			} else {
				deviceKey = keyValues.global.recomm.uxrefDeviceType.phone;
			}
		} else {
			deviceKey = "DEFAULT";
		}
		
		return instanceId + "." + deviceKey + "." + configKey;
	}

	public static InstanceSettings getInstanceSettings() {
		return instanceSettings;
	}
	
	public static void setInstanceSettings(InstanceSettings instanceSettings) {
		GvpConfiguration.instanceSettings = instanceSettings;
	}
	
	public static ChannelMap getChannelMap() {
		// Returns null when keyValues or its global section is missing.
		return keyValues != null && keyValues.global != null ? keyValues.global.channelMap : null;
	}

	public static KeyValues getKeyValues() {
		return keyValues;
	}
	
	public static void setKeyValues(KeyValues keyValues) {
		GvpConfiguration.keyValues = keyValues;
	}

	public static FutSettings getFutSettings() {
		return futSettings;
	}

	public static void setFutSettings(FutSettings futSettings) {
		GvpConfiguration.futSettings = futSettings;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only apiUrl, instanceId and deviceType, the same fields hashCode combines.
		GvpConfiguration other = o instanceof GvpConfiguration ? (GvpConfiguration) o : null;
		return (other != null 
				&& (other.apiUrl == apiUrl || (other.apiUrl != null && other.apiUrl.equals(apiUrl)))
				&& other.instanceId == instanceId
				&& other.deviceType == deviceType);
	}

	public int hashCode() {
		return ((((apiUrl == null ? 0 : apiUrl.hashCode()) + 0x20F) * 0x1F + instanceId) * 0x1F + deviceType);
	}
			 
    public String toString() {
    	StringBuilder s = new StringBuilder();
    	s.append("GVPConfiguration: ");
    	s.append("apiUrl[").append(getApiUrl()).append("] ");
    	s.append("itaasUrl[").append(itaasUrl).append("] ");
    	s.append("cwUrl[").append(cwUrl).append("] ");
    	s.append("instanceId[").append(instanceId).append("] ");
    	s.append("instanceLanguage[").append(instanceLanguage).append("]");
    	s.append("deviceType[").append(deviceType).append("] ");
    	s.append("keyValues[").append(keyValues).append("] ");
    	// Appends Object's class name and identity hash.
    	s.append("(").append(super.toString()).append(")");
    	return s.toString();
    }

	public final String getApiUrl() {
		// Null maps to "", so toString never prints "null" for the API URL.
		return apiUrl == null ? "" : apiUrl;
	}
	
	
	
}

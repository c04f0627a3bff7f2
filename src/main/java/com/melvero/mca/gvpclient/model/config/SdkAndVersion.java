/*
 * Reads two version settings, each holding an Android SDK level before the first comma and an app
 * version after it, with square brackets removed and whitespace trimmed. For example, "[21],
 * [3.4.0]" gives SDK 21 and app version "3.4.0".
 */
package com.melvero.mca.gvpclient.model.config;

import android.text.TextUtils;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.model.Version;

public class SdkAndVersion
{
	private final String SEPARATOR = ",";
	/**
	 * This field is public and not final, so assigning it elsewhere changes what getSdkVersion
	 * returns on failure.
	 */
	public static int UNDEFINED = -1;

	@Key(value = "ANDROID_MIN")
	public String androidMin;

	@Key(value = "ANDROID_MKT")
	public String androidMkt;

	@Key(value = "LAUNCHER_URL")
	public String launcherUrl;

	@Override
	public String toString()
	{
		return "VersionKeyValues{" + "androidMin=" + androidMin + ", androidMkt=" + androidMkt + "launcherUrl=" + launcherUrl + "}";
	}

	public int getMinAndroidVersion()
	{
		return getSdkVersion(androidMin);
	}

	public int getMktAndroidVersion()
	{
		return getSdkVersion(androidMkt);
	}

	public Version getMinAppVersion()
	{
		return new Version(getAppVersion(androidMin));
	}

	public Version getMktAppVersion()
	{
		return new Version(getAppVersion(androidMkt));
	}

	private String getAppVersion(String version)
	{
		String appVersion = null;

		if (!TextUtils.isEmpty(version) && version.contains(","))
		{
			// Everything after the first comma is kept, so any further commas stay in the app
			// version. Empty text, or text without a comma, gives null.
			appVersion = removeBrackets(version.substring(version.indexOf(",") + 1, version.length()));
		}

		return appVersion;
	}

	private int getSdkVersion(String version)
	{
		int sdkVersion = UNDEFINED;

		if (!TextUtils.isEmpty(version) && version.contains(","))
		{
			try
			{
				// Non-numeric text such as "abc" leaves UNDEFINED.
				sdkVersion = Integer.valueOf(removeBrackets(version.substring(0, version.indexOf(","))));
			}
			catch (Exception e)
			{
				// unparsable value: keep UNDEFINED
			}
		}

		return sdkVersion;
	}

	private String removeBrackets(String text)
	{
		return text.replace("[", "").replace("]", "").trim();
	}
}

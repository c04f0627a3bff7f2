/*
 * Holds Amazon settings filled from the configuration keys named in the @Key annotations, and
 * answers lookups keyed by an int id. Each lookup turns the id into its decimal text and scans the
 * matching map. The string lookups fall back to the entry under "default" when no key matches,
 * while the device check has no fallback. channelIsAAmazonChannel builds on the third-party area
 * lookup.
 */
package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;

import java.util.HashMap;

public class Amazon
{

	/** The TAG tag. */
	private static final String TAG = "Amazon";

	/** The DEFAULT_KEY value. */
	private static final String DEFAULT_KEY = "default";

	/** The UNDEFINED value. */
	private static final long UNDEFINED = -1;

	/**
	 * Keys are device types as decimal text, and each value says whether the hard bundle is
	 * enabled for that type.
	 */
	@Key(value = "AMAZON_HARD_BUNDLE_ENABLED_DEVICES")
	public HashMap<String, Boolean> amazonHardBundleEnabledDevices;

	@Key(value = "AMAZON_HARD_BUNDLE_ENABLED_OB")
	public boolean amazonHardBundleEnabledOb;

	@Key(value = "AMAZON_HARD_BUNDLE_DEFAULT_SUBSCRIPTION_ID")
	public long amazonHardBundleDefaultSubscriptionId;

	/**
	 * Keys are channel ids as decimal text, or "default" for the fallback area.
	 */
	@Key(value = "AMAZON_CHANNELS_THIRDPARTY_AREA")
	public HashMap<String, String> amazonChannelsThirdPartyArea;

	@Key(value = "AMAZON_HARD_BUNDLE_DEFAULT_REDIRECT_URL")
	public HashMap<String, String> amazonHardBundleDefaultRedirectUrl;

	@Key(value = "AMAZON_HARD_BUNDLE_ACTIVATION_URL")
	public String amazonHardBundleActivationUrl;


	@Override
    public String toString() {
	    return "Amazon{" +
	            "amazonHardBundleEnabledDevices=" + amazonHardBundleEnabledDevices +
	            ", amazonHardBundleEnabledOb=" + amazonHardBundleEnabledOb +
	            ", amazonChannelsThirdPartyArea=" + amazonChannelsThirdPartyArea +
	            ", amazonHardBundleDefaultRedirectUrl=" + amazonHardBundleDefaultRedirectUrl +
	            ", amazonHardBundleDefaultSubscriptionId=" + amazonHardBundleDefaultSubscriptionId +
	            ", amazonHardBundleActivationUrl='" + amazonHardBundleActivationUrl + '\'' + '}';
    }


	/**
	 * An exact key match is returned at once, so a "default" entry never overrides it whatever the
	 * iteration order. With {"default":"A","5":"B"}, channel 5 gives "B" and channel 7 gives "A".
	 * A null or empty map gives null, and so does a map with no match and no default.
	 */
	public String getAmazonChannelThirdPartyArea(final int channelId)
	{

		String returnValue = null;
		String returnDefault = null;
		if (amazonChannelsThirdPartyArea != null && !amazonChannelsThirdPartyArea.isEmpty())
		{
			String channelIdParam = String.valueOf(channelId);
			for (String deviceTypeKey : amazonChannelsThirdPartyArea.keySet())
			{
				String deviceTypeValue = amazonChannelsThirdPartyArea.get(deviceTypeKey);
				if (channelIdParam.equals(deviceTypeKey))
				{
					return deviceTypeValue;
				}
				else if (deviceTypeKey.equals(DEFAULT_KEY))
				{
					returnDefault = deviceTypeValue;
				}
			}

			// No exact match: fall back to the default entry
			returnValue = returnDefault;
		}
		return returnValue;
	}


	/**
	 * Returns the stored flag for the exact device type only. A null or empty map, or an absent
	 * key, gives false, since there is no "default" fallback here.
	 */
	public boolean getAmazonHardBundleEnabledDevice(final int deviceType)
	{

		boolean returnValue = false;
		if (amazonHardBundleEnabledDevices != null && !amazonHardBundleEnabledDevices.isEmpty())
		{
			String deviceTypeParam = String.valueOf(deviceType);
			for (String deviceTypeKey : amazonHardBundleEnabledDevices.keySet())
			{
				Boolean deviceTypeValue = amazonHardBundleEnabledDevices.get(deviceTypeKey);
				if (deviceTypeParam.equals(deviceTypeKey))
				{
					returnValue = deviceTypeValue;
					break;
				}
			}
		}
		return returnValue;
	}

	public String getAmazonHardBundleDefaultRedirectUrl(final int deviceType)
	{

		String returnValue = null;
		String returnDefault = null;
		if (amazonHardBundleDefaultRedirectUrl != null && !amazonHardBundleDefaultRedirectUrl.isEmpty())
		{
			String deviceTypeParam = String.valueOf(deviceType);
			for (String deviceTypeKey : amazonHardBundleDefaultRedirectUrl.keySet())
			{
				String deviceTypeValue = amazonHardBundleDefaultRedirectUrl.get(deviceTypeKey);
				if (deviceTypeParam.equals(deviceTypeKey))
				{
					return deviceTypeValue;
				}
				else if (deviceTypeKey.equals(DEFAULT_KEY))
				{
					returnDefault = deviceTypeValue;
				}
			}

			// No exact match: fall back to the default entry
			returnValue = returnDefault;
		}
		return returnValue;
	}

	/**
	 * True only when the passed area and the area configured for channelNumber (or the default
	 * one) are both non-null and equal. Passing "X" when "X" is configured gives true, and a null
	 * on either side gives false.
	 */
	public boolean channelIsAAmazonChannel(String channelThirdPartyArea, int channelNumber)
	{
		String thirdPartyArea = getAmazonChannelThirdPartyArea(channelNumber);
		if (thirdPartyArea != null && channelThirdPartyArea != null)
		{
			return (channelThirdPartyArea.equals(thirdPartyArea));
		}
		return false;
	}

}

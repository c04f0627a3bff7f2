/*
 * Holds the D2P settings read from the @Key configuration keys; the channel id stays as text, and
 * getDtpChannelId parses it to a long through ChannelIdParser on each call.
 */
package com.melvero.mca.gvpclient.model.config;

import com.google.api.client.util.Key;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

public class D2PKeyValues
{

	@Key(value = "D2P_CHANNEL_ID")
	public String dtpChannelId;

	@Key(value = "ENABLE_3G_DOWNLOADS")
	public boolean enableDtp3G = true;

	@Key(value = "DOWNLOAD_BITRATE")
	public int downloadBitrate = -1;

	public long getDtpChannelId()
	{
		return ChannelIdParser.parseLong(dtpChannelId);
	}
	
	@Override
	public String toString()
	{
		return "D2PKeyValues [ dtpChannelId=" + dtpChannelId + ", Enabled3G=" + enableDtp3G + ", DownloadBitrate="
				+ downloadBitrate + "]";
	}

}

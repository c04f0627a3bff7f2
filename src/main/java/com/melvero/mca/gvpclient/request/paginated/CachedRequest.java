/*
 * Builds the lowercased service URL, query string and cache key part for a cached request, plus a
 * time stamp that changes once per cache slot. buildUrl fills parentClient from the global
 * configuration on first use and joins the configured base URL with the request path; toString and
 * appendKey both reuse it. buildQuery lowercases parameter names and values, except that values of
 * search-term keys keep their case. getCacheTimeParam rounds the current minute down to the start
 * of a slot whose length comes from the key values.
 */
package com.melvero.mca.gvpclient.request.paginated;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.model.config.KeyValues;
import com.melvero.mca.gvpclient.request.GvpRequest;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class CachedRequest<R> extends GvpRequest<R> implements Cloneable
{
	private static final String TAG = "e";

	public CachedRequest()
	{
		super();
	}

	public CachedRequest(final GvpConfiguration pConfiguration)
	{
		super(pConfiguration);
	}

	@Override
	public String toString()
	{
		return super.toString() + ", " + "service_url=" + buildUrl();
	}

	@Override
	public final void appendKey(StringBuilder sb)
	{
		if (buildUrl() != null)
		{
			sb.append("url");
			sb.append('=');
			sb.append(buildUrl());
		}

		// The '&' is written even when no url part is, so keys appended one after another stay
		// separated.
		sb.append('&');
	}

	@Override
	public final String buildUrl()
	{
        // parentClient is filled here on first use, so later calls and the parentClient check in
        // getCacheTimeParam see it set.
        if (parentClient == null) {
            parentClient = GVPClient.getConfiguration();
        }

		// Base URL and path are lowercased together, so paths differing only in case give the same
		// URL and the same cache key.
		return (parentClient.getItaasUrl() + url).toLowerCase();

	}

	@Override
    @VisibleForTesting
	public final String buildQuery()
	{
		Map<String, String> query = new HashMap<String, String>();
		for (String key : params.keySet())
		{
			// search terms keep their case
			if(!RequestConstants.TERMS.contains(key))
			{
				// The TERMS match is case-sensitive, so only the exact key "term" keeps its
				// value's case; a key such as "Term" is lowercased along with its value.
				query.put(key.toLowerCase(), (params.get(key).toLowerCase()));
			}
			else
			{
				query.put(key.toLowerCase(), params.get(key));
			}

		}

		return ChannelIdParser.buildQueryString(query);
	}


	public final String getCacheTimeParam()
	{
		// 30 minutes is used when parentClient is unset or the key values lack a general section.
		int invalidateCacheMinutes = 30;
		if (parentClient != null)
		{
			KeyValues keys = GvpConfiguration.getKeyValues();
			if (keys != null && keys.global != null && keys.global.general != null)
				invalidateCacheMinutes = keys.global.general.getValidInvalidateCacheMinutesValue();
		}
		// The stamp has minute precision, so seconds never affect it: at 10:37 with 30-minute
		// slots it ends in "1030".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ChannelIdParser.getCurrentTimeMillis());
		
		// round the current minute down to the start of its cache slot
		int min = calendar.get(Calendar.MINUTE);
		// Number of whole slots in an hour: with 15 minutes there are 4, and minute 37 falls in
		// [30,45) and becomes 30. If the length does not divide 60, e.g. 25, the two slots cover
		// 0–49 and minutes 50–59 are kept as they are.
		int maxTimesLoop = 60 / invalidateCacheMinutes;

		for (int i = 0; i < maxTimesLoop; i++)
		{
			int minuteA = i * invalidateCacheMinutes;
			int minuteB = (i+1) * invalidateCacheMinutes;
			if (min >= minuteA && min < minuteB)
			{
				min = minuteA;
				break;
			}
		}
		calendar.set(Calendar.MINUTE,min);
		
		return sdf.format(calendar.getTime());
	}
}

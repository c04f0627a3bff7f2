/*
 * A PidsRequest whose URL is the configured base URL joined with its path and lowercased, with the
 * configuration fetched from the global client on first use. appendKey writes "url=<url>&" for the
 * cache key, and toString adds the same URL. Unlike the cached variant, buildQuery lowercases the
 * whole query string, values included.
 */
package com.melvero.mca.gvpclient.request.paginated;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.melvero.mca.gvpclient.GVPClient;
import com.melvero.mca.gvpclient.GvpConfiguration;
import com.melvero.mca.gvpclient.request.PidsRequest;
import com.melvero.mca.gvpclient.request.PidsSettable;
import com.melvero.mca.gvpclient.util.ChannelIdParser;

import java.util.HashMap;
import java.util.List;

public abstract class ServiceRequest<T> extends PidsRequest<T> implements PidsSettable
{
	@SuppressWarnings("unused")
	private static final String TAG43 = "d";
	
	public ServiceRequest()
	{
		super();
	}
	
	public ServiceRequest( GvpConfiguration pConfiguration, List<String> keys, String url ) 
	{
		super(pConfiguration, keys, url);
	}
	
	@Override
	public String toString() 
	{
		return super.toString() + ", " + "service_url=" + buildUrl();
	}

	@Override
	public final void appendKey( StringBuilder sb )  
	{
		if ( buildUrl() != null )
		{
			sb.append("url");
			sb.append('=');
			sb.append( buildUrl() );
		}
		
		sb.append('&');
	}

	@Override
	public final String buildUrl() 
	{
		// Filled lazily, so a request created without a configuration still resolves its base URL
		// here.
		if ( parentClient == null )
			parentClient = GVPClient.getConfiguration();
		
		return (parentClient.getItaasUrl() + url).toLowerCase();
	}

	@Override
    @VisibleForTesting
    public final String buildQuery()
	{
		// params is copied into a new map before building, then the whole result is lowercased, so
		// a case-sensitive value such as a search term is lowercased too.
		return ChannelIdParser.buildQueryString(new HashMap<String, String>(params)).toLowerCase();
	}

}

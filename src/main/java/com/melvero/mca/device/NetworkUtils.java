/*
 * Reads the active network's type from ConnectivityManager, giving -1 when the context, the
 * service or an active network is missing; isConnected treats only a mobile network as connected.
 */
package com.melvero.mca.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network utilities 
 */
public final class NetworkUtils {
	
	private static final String TAG = "f";
	
	private NetworkUtils() { }
	
	public static boolean isConnected(Context ctxt){
		// only an active mobile data network counts
		switch (getNetworkType(ctxt)) {
		case ConnectivityManager.TYPE_MOBILE:	
			return true;
		// Wi-Fi, ethernet and the -1 for no network all land here.
		default:
			return false;
		}
	}
	
	public static int getNetworkType(Context ctxt){
		if(ctxt==null)
		{
			return -1;
		}
		ConnectivityManager cm = (ConnectivityManager)ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm!=null)
		{
			NetworkInfo n = cm.getActiveNetworkInfo();
			if(n!=null)
			{
				return n.getType();
			}
		}
		return -1;
	}

}

/*
 * Answers connectivity questions about the device: whether a usable network exists, whether it is
 * Wi-Fi or cellular, and what its first non-loopback IPv4 address is. On Marshmallow and later
 * each check inspects the NetworkCapabilities of the active network. On older releases it falls
 * back to the legacy NetworkInfo helpers further down. Both getConnectionType and
 * getConnectionTypeFromCapabilities give Wi-Fi priority over cellular.
 */
package com.melvero.mca.go.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import com.melvero.mca.go.utils.platform.SdkUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtils
{
    private static final String TAG = "g";

    // ****************************************************************************
    // LOCAL IP ADDRESS
    // ****************************************************************************

    public static String getLocalIpAddress()
    { String localIp = ""; // En caso de que ocurriese una excepci√≥n, se retorna cadena vacia

        // A null interface enumeration makes Collections.list throw, and the catch turns that into
        // the empty result.
        try
        { List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : networkInterfaces)
            { List<InetAddress> inetAddresses = Collections.list(networkInterface.getInetAddresses());
                // Interfaces and addresses are scanned in the order the system enumerates them,
                // and the first match wins.
                for (InetAddress inetAddress : inetAddresses)
                { if (!inetAddress.isLoopbackAddress())
                  { String currentLocalIp = inetAddress.getHostAddress();
                      boolean isIPv4 = currentLocalIp.indexOf(':') < 0;

                      if (isIPv4)
                      { localIp = currentLocalIp;
                          return currentLocalIp; } } } } }
        catch (Exception ex) {}

        return localIp; }


    // ****************************************************************************
    // NETWOK INFO
    // ****************************************************************************

    public static boolean isNetworkAvailable(final Context context)
    { final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the capabilities are null, so the result is false.
        if (SdkUtils.isAtLeastMarshmallow())
        { Network currentNetwork = conMgr.getActiveNetwork();
            NetworkCapabilities caps = conMgr.getNetworkCapabilities(currentNetwork);
            return (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)); }
        else
        { return isConnectedOrConnecting(getActiveNetworkInfo(context)); } }


    /**
     * On Marshmallow and later this is the same internet-capability check as isNetworkAvailable.
     * The two differ only on older releases, where this one rejects a network that is still
     * connecting.
     */
    public static boolean isNetworkConnected(final Context context)
    { final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (SdkUtils.isAtLeastMarshmallow())
        { Network currentNetwork = connManager.getActiveNetwork();
            NetworkCapabilities caps = connManager.getNetworkCapabilities(currentNetwork);
            return (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)); }
        else
        { return isConnected(getActiveNetworkInfo(context)); } }


    /**
     * Null, meaning there is no active network, counts as not connected.
     */
    public static boolean isConnected(@Nullable final NetworkInfo ni)
    { return (ni != null && ni.isConnected()); }


    public static boolean isConnectedOrConnecting(@Nullable final NetworkInfo networkInfo)
    { return (networkInfo != null && networkInfo.isConnectedOrConnecting()); }


    // ISWIFI
    public static boolean isWifiConnected(Context context)
    { ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks only the transport, not the internet capability, so a Wi-Fi link without internet
        // still returns true.
        if (SdkUtils.isAtLeastMarshmallow())
        { Network currentNetwork = connManager.getActiveNetwork();
            NetworkCapabilities caps = connManager.getNetworkCapabilities(currentNetwork);
            return (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)); }
        else
        { return isWifi(getActiveNetworkInfo(context)); } }


    // ISMOBILE
    public static boolean isMobileConnected(Context context)
    { ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (SdkUtils.isAtLeastMarshmallow())
        { Network currentNetwork = connManager.getActiveNetwork();
            NetworkCapabilities caps = connManager.getNetworkCapabilities(currentNetwork);
            return (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)); }
        else
        { NetworkInfo ni = getActiveNetworkInfo(context);
            // On legacy releases only the TYPE_MOBILE type code matches.
            return (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE); } }


    /**
     * Null when there is no active network; the legacy branches rely on the null-tolerant helpers
     * that take this value.
     */
    @Nullable
    public static NetworkInfo getActiveNetworkInfo(final Context context)
    { ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connManager.getActiveNetworkInfo()); }


    /**
     * Legacy counterpart of the Wi-Fi transport check.
     */
    public static boolean isWifi(@Nullable final NetworkInfo ni)
    { return (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI); }


    // ****************************************************************************
    // CONNECTION TYPES:
    // ****************************************************************************

    public static ConnectionType getConnectionType(final Context context)
    { return isWifiConnected(context)
             ? ConnectionType.WIFI_CONNECTED_TYPE
             : isMobileConnected(context)
               ? ConnectionType.MOBILE_CONNECTED_TYPE
               : ConnectionType.NO_CONNECTED_TYPE; }


    /**
     * Maps capabilities the caller already holds, without querying the system. A network reporting
     * both Wi-Fi and cellular transports counts as Wi-Fi; null, or any other transport, gives
     * NO_CONNECTED_TYPE.
     */
    public static ConnectionType getConnectionTypeFromCapabilities(@Nullable final NetworkCapabilities nc)
    { if (nc == null)
      { return ConnectionType.NO_CONNECTED_TYPE; }
      if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
      { return ConnectionType.WIFI_CONNECTED_TYPE; }
      if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
      { return ConnectionType.MOBILE_CONNECTED_TYPE; }
      return ConnectionType.NO_CONNECTED_TYPE; }

}

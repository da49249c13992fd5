/*
 * Reports which kind of connected network the device has, as one of the NETWORK_ constants, using
 * ConnectivityManager. isNetworkConnect only checks that getNetworkStatus returned something other
 * than NETWORK_NONE. Below API 23 only the active network is checked. From 23 on, networks are
 * scanned in the order getAllNetworks returns them, and the first connected Wi-Fi, mobile or
 * Ethernet network decides the result.
 */
package com.zalterix.osook.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    public static final int NETWORK_NONE = -1;

    public static final int NETWORK_WIFI = 0;

    public static final int NETWORK_MOBILE = 1;

    public static final int NETWORK_ETHERNET = 2;



    /**
     * check network is connect
     *
     * @param ctx CONTEXT
     * @return IS CONNECT
     */
    public static boolean isNetworkConnect(Context ctx)
    {
        return getNetworkStatus(ctx) != NETWORK_NONE;
    }

    /**
     * int: -1, none

     * int: 0, wifi

     * int: 1, mobile

     * int: 2, ethernet

     * @param ctx CONTEXT
     * @return NETWORK TYPE
     */
    public static int getNetworkStatus(Context ctx) {
        // A null context, a missing service, or no connected Wi-Fi, mobile or Ethernet network all
        // give NETWORK_NONE.
        if (ctx == null)
        {
            return NETWORK_NONE;
        }
        ConnectivityManager connectivityManager = ((ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.d(TAG, "Api 小于23（6.0）");
                NetworkInfo network = connectivityManager.getActiveNetworkInfo();
                if (network != null && network.isConnected()) {
                    if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                        return NETWORK_WIFI;
                    } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return NETWORK_MOBILE;
                    } else if (network.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        return NETWORK_ETHERNET;
                    }
                }
            } else {
                Log.d(TAG, "Api level大于等于 23（6.0）");
                Network[] allNetworks = connectivityManager.getAllNetworks();
                NetworkInfo networkInfo;
                // When several networks are connected, the order of getAllNetworks decides, so
                // Wi-Fi wins over mobile only if it is listed first.
                for (int i = 0; i < allNetworks.length; i++) {
                    networkInfo = connectivityManager.getNetworkInfo(allNetworks[i]);
                    if (networkInfo != null) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                            return NETWORK_WIFI;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                            return NETWORK_MOBILE;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET && networkInfo.isConnected()) {
                            return NETWORK_ETHERNET;
                        }
                    }
                }
            }
        }
        return NETWORK_NONE;
    }

}

/*
 * Holds the privacy-policy address and a connectivity check that treats a missing active network,
 * which getActiveNetworkInfo reports as null, as offline.
 */
package com.telmelix.funny_face.photoeditor.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
    /**
     * Address of the privacy policy that My Photos opens in a browser.
     */
    public static String policy_link = "https://example.com/privacy-policy";

    /**
     * True when the ConnectivityManager reports a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

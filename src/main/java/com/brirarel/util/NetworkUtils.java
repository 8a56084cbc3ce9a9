/*
 * Reports whether the active network is connected, in two variants that differ only in feedback.
 * checkConnectivity shows a long toast naming the reason whenever it returns false, while
 * isConnected stays silent. Both treat a missing ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE or
 * INTERNET permission as offline without asking ConnectivityManager.
 */
package com.brirarel.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.root.bloglinkmaster.R;

public class NetworkUtils {

    public static boolean checkConnectivity(final Context context) {
        // A null context returns false and shows no toast.
        if (context != null) {
            final int message;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                    == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = null;
                // A null ConnectivityManager and a null active network both count as not
                // connected.
                if (cm != null) {
                    activeNetwork = cm.getActiveNetworkInfo();
                }
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (isConnected) {
                    return true;
                } else {
                    message = R.string.no_internet_connection;
                }
            } else {
                // The toast says permission_denied when any of the three permissions is missing,
                // and no_internet_connection when all are granted but nothing is connected.
                message = R.string.permission_denied;
            }
            Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    public static boolean isConnected(Context context) {
        // Uses the same three-permission gate as checkConnectivity, but shows no toast and has no
        // null check on the context.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = null;
            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
            }
            return activeNetwork != null && activeNetwork.isConnected();
        } else {
            return false;
        }
    }
}

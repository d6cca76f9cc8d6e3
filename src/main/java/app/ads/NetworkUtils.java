/*
 * Static helpers shared by the ad managers: a connectivity check for both older and newer Android
 * APIs, a global ad config that both managers read when they set up their helpers, and a factory
 * for download threads.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.model.AdConfig;
import app.download.DownloadCallback;
import app.download.DownloadThread;

public class NetworkUtils {

    /**
     * Each manager reads this only during its first helper setup, so it must be set before init or
     * showVideoAd to reach the helpers.
     */
    public static AdConfig config;


    public static boolean isNetworkAvailable(Context context) {
        if (context == null){
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 23 on, every known network is checked, and any network with the internet
        // capability counts even if it is not the active one. Older releases check only the active
        // network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivity != null) {
                Network[] networks = connectivity.getAllNetworks();
                for (Network network : networks) {
                    NetworkCapabilities networkCapabilities = connectivity.getNetworkCapabilities(network);
                    // Capabilities can be null for a network that disappeared after getAllNetworks
                    // returned.
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                            return true;
                        }
                    }
                }
            }
        } else {
            NetworkInfo info = null;
            if (connectivity != null) {
                info = connectivity.getActiveNetworkInfo();
            }
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    public static Thread createDownloadThread(String url, String savePath, DownloadCallback callback) {
        // The thread is returned without being started; callers must call start.
        return new DownloadThread(url, savePath, callback);
    }

}

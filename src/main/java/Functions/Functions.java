/*
 * Static network helpers for an Activity: one reports whether a network is connected, the other
 * shows a long toast asking the user to connect.
 */
package Functions;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Functions {

    //true when the device has a connected network
    public static boolean getInternetStatus(Activity context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline before isConnected is ever called.
        return info != null && info.isConnected();
    }

    //no internet pop notification message
    public static void noConnectionErrorMeg(Activity context) {
        Toast.makeText(context, "No internet connection. Please connect and try again.", Toast.LENGTH_LONG).show();
    }
}

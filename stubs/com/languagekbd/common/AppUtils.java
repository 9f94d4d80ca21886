// Small working replacement for the shared app utilities: opening screens and checking the network.
package com.languagekbd.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

    /** Shared counter; the splash screen resets it. */
    public static int counter;

    /** The push-messaging registration token, once known. */
    public static String regId;

    /** Starts the activity of the given class from the given activity. */
    public static void openActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /** True when the active network exists and is connected. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

// Small working replacement for the rewarded-ad helper: remembers the locked feature and tells
// the user when no video is available.
package com.languagekbd.common;

import android.app.Activity;
import android.widget.Toast;

public class AdHelper {

    /** The locked feature that asked for a rewarded video ("1", "2", ...). */
    public static String selectedFeature = "";

    /** Called when no rewarded video can be shown. Unlocks nothing. */
    public static void onRewardedVideoUnavailable(Activity activity, boolean showMessage) {
        if (showMessage) {
            Toast.makeText(activity, "No video available now, try again later",
                    Toast.LENGTH_SHORT).show();
        }
    }
}

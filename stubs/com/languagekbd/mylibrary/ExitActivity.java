// Small working replacement for the exit/launch screen: either ends the app or forwards to the
// main screen whose class name is stored in preferences.
package com.languagekbd.mylibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ExitActivity extends Activity {

    /** Placeholder rewarded-ad unit id. */
    public static String rewardedAdUnitId = "rewarded-ad-unit";

    /** Placeholder ads app id. */
    public static String adAppId = "ad-app-id";

    /** 1 when the home screen's back key opened this screen; 0 otherwise. */
    public static int exitSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (exitSource == 1) {
            // Opened alone in a fresh task: finishing it ends the app.
            exitSource = 0;
            finish();
            return;
        }
        String mainClass = getSharedPreferences("X1", MODE_PRIVATE).getString("main_class", null);
        if (mainClass != null) {
            try {
                startActivity(new Intent(this, Class.forName(mainClass)));
            } catch (ClassNotFoundException e) {
                // Unknown class: just finish.
            }
        }
        finish();
    }
}

/*
 * Follows the launch path: after its wait, the splash starts ExitActivity, which forwards to the
 * home screen. Once home is built, send_notyification is set to 1 in the X1 preferences. The
 * second test shows that pressing back during the wait keeps the splash from opening anything.
 */
package com.aldaren.firephotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.languagekbd.mylibrary.ExitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashLeadsThroughExitActivityToHome() throws Exception {
        fire_SplashScreenActivity splash = Robolectric.setupActivity(fire_SplashScreenActivity.class);
        // The test waits 3.3 seconds of real time and then runs the queued main-thread work; only
        // after both does it look for the next screen.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toExit = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), toExit.getComponent().getClassName());
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, toExit).setup().get();
        Intent toHome = shadowOf(exit).getNextStartedActivity();
        assertEquals(fire_MainActivity.class.getName(), toHome.getComponent().getClassName());
        Robolectric.buildActivity(fire_MainActivity.class, toHome).setup();
        assertEquals(1, splash.getSharedPreferences("X1", 0).getInt("send_notyification", 0));
    }

    @Test
    public void backDuringSplashOpensNothing() throws Exception {
        fire_SplashScreenActivity splash = Robolectric.setupActivity(fire_SplashScreenActivity.class);
        // Back is pressed before the wait, so the later idle must find nothing started.
        splash.onBackPressed();
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

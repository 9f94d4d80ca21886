/*
 * Tests the home screen's tiles, the locked tiles that need a watched video, leaving through the
 * exit screen, and push-topic setup. Tiles are pressed by child index in the content layout. Each
 * press is followed by draining main-thread work, so started activities, dialogs and toasts can
 * then be read from the shadows. The broadcast manager, the messaging topics and several library
 * flags are static, so reset clears them before every test; each test then builds its own home
 * screen with start.
 */
package com.aldaren.firephotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.google.firebase.messaging.FirebaseMessaging;
import com.languagekbd.common.AdHelper;
import com.languagekbd.common.AppUtils;
import com.languagekbd.mylibrary.ExitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Child indices of the tiles inside the content view's first child; COLLAGE and PHOTO_EDITOR
     * stay locked until a video is watched.
     */
    private static final int FRAMES = 2;
    private static final int COLLAGE = 3;
    private static final int PHOTO_EDITOR = 6;
    private static final int RATE = 8;

    private ActivityController<fire_MainActivity> controller;
    private fire_MainActivity home;

    @Before
    public void reset() throws Exception {
        // A broadcast manager of this test's own, free of the home screens that earlier tests left.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // Nulling the static instance makes the next getInstance build a new manager.
        broadcasts.set(null, null);
        FirebaseMessaging.getInstance().topics.clear();
        // These static flags survive from one test to the next, so they are put back to their
        // starting values here.
        ExitActivity.exitSource = 0;
        fire_MainActivity.finishOnResume = false;
        AdHelper.selectedFeature = "";
        AppUtils.regId = null;
    }

    private void start() {
        controller = Robolectric.buildActivity(fire_MainActivity.class).setup();
        home = controller.get();
    }

    private void tap(int tile) {
        ViewGroup content = home.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(tile).performClick();
        TestSupport.idle();
    }

    /**
     * Returns the newest dialog and fails unless it is showing with the Watch Video Ad title.
     */
    private AlertDialog prompt() {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Watch Video Ad", shadowOf(prompt).getTitle().toString());
        return prompt;
    }

    private void click(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        TestSupport.idle();
    }

    private String nextStarted() {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void framesTileOpensFrameList() {
        start();
        tap(FRAMES);
        assertEquals(fire_ListFrame.class.getName(), nextStarted());
    }

    @Test
    public void rateTileOpensStorePage() {
        start();
        tap(RATE);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The rate tile must open the app's store page with ACTION_VIEW.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.aldaren.firephotoeffect"),
                intent.getData());
    }

    @Test
    public void lockedTilePromptCancelCloses() {
        start();
        tap(COLLAGE);
        AlertDialog prompt = prompt();
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        // Cancel must close the prompt without opening the locked screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void watchWithoutNetworkToasts() {
        start();
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A disconnected Wi-Fi network leaves no connection, so Watch must show a toast and close
        // the prompt instead of playing anything.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        tap(PHOTO_EDITOR);
        AlertDialog prompt = prompt();
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Internet Not Connected...", ShadowToast.getTextOfLatestToast());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void watchWithNoAdReadyStaysLocked() {
        start();
        tap(COLLAGE);
        AlertDialog first = prompt();
        click(first, AlertDialog.BUTTON_POSITIVE);
        // With no video ready, Watch shows a toast and leaves videoloaded1 at 0. A second tap
        // therefore shows a new prompt and still opens nothing.
        assertEquals("No video available now, try again later", ShadowToast.getTextOfLatestToast());
        assertEquals(0, home.getSharedPreferences("lock_video", 0).getInt("videoloaded1", 0));
        tap(COLLAGE);
        assertNotSame(first, prompt());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void watchedAdUnlocksEachTile() {
        start();
        int[] tiles = {COLLAGE, PHOTO_EDITOR};
        Class<?>[] screens = {fire_FreeCollage.class, fire_PhotoEditor.class};
        for (int i = 0; i < 2; i++) {
            tap(tiles[i]);
            // After readyForTest and Watch, videoloaded(i + 1) must hold 11, which is key 1 for
            // the collage and key 2 for the photo editor. Watching itself opens nothing; only the
            // next tap on the tile opens its screen.
            fire_MainActivity.rewardedVideoAd.readyForTest();
            click(prompt(), AlertDialog.BUTTON_POSITIVE);
            assertEquals(11, home.getSharedPreferences("lock_video", 0).getInt("videoloaded" + (i + 1), 0));
            assertNull(shadowOf(home).getNextStartedActivity());
            tap(tiles[i]);
            assertEquals(screens[i].getName(), nextStarted());
        }
    }

    @Test
    public void backLeavesThroughExitActivityAndEndsApp() {
        start();
        // Back must start ExitActivity in a new, cleared task with exitSource 1, and that exit
        // screen must finish without starting anything else.
        home.onBackPressed();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals(1, ExitActivity.exitSource);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    @Test
    public void storedRegIdAndRegistrationBroadcastSubscribeTopics() {
        Context app = RuntimeEnvironment.getApplication();
        // A token stored under regId in ah_firebase is enough for start to subscribe to
        // application and copy the token to AppUtils.regId. The global topic waits for the
        // registrationComplete broadcast.
        app.getSharedPreferences("ah_firebase", 0).edit().putString("regId", "token-1").commit();
        start();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("application"));
        assertEquals("token-1", AppUtils.regId);
        assertFalse(FirebaseMessaging.getInstance().topics.contains("global"));
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("registrationComplete"));
        TestSupport.idle();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("global"));

        FirebaseMessaging.getInstance().topics.clear();
        // After pause the same broadcast must no longer subscribe to global, so it only has an
        // effect while the screen is resumed.
        controller.pause();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("registrationComplete"));
        TestSupport.idle();
        assertFalse(FirebaseMessaging.getInstance().topics.contains("global"));
    }

    @Test
    public void resumeClearsNotifications() {
        start();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        manager.notify(7, new Notification.Builder(home, "push").setContentTitle("news").build());
        assertEquals(1, shadowOf(manager).size());
        // A pause and resume must cancel every posted notification, including the one with id 7.
        controller.pause().resume();
        assertEquals(0, shadowOf(manager).size());
    }
}

/*
 * Builds the main menu in code: a full-screen dark root that holds an intro board and four white
 * tiles, each with a button image sized from the display. The frame tile opens its screen at once.
 * The collage and photo editor tiles stay locked until a rewarded video ad pays out: a tap notes
 * the feature in AdHelper.selectedFeature, the ad callback writes an unlock flag to the lock_video
 * preferences, and later taps read that flag. Ad loading, a local broadcast receiver for messaging
 * registration and topic subscription follow the activity's create, resume, pause and destroy
 * calls.
 */
package com.aldaren.firephotoeffect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldaren.firephotoeffect.dialog.DialogAnimation;
import com.aldaren.firephotoeffect.dialog.DialogListener;
import com.aldaren.firephotoeffect.dialog.IconVisibility;
import com.aldaren.firephotoeffect.firebase.MyFirebaseMessagingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.languagekbd.common.AdHelper;
import com.languagekbd.common.AppUtils;
import com.languagekbd.mylibrary.ExitActivity;

public class fire_MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * These are static so other screens, such as FrameGridAdapter, can size views from them. They
     * hold 0 until this activity's onCreate assigns them after setContentView.
     */
    public static int screenWidth;
    public static int screenHeight;
    private Dialog dialog;
    /**
     * This ad object is static and shared. onResume, onPause and onDestroy pass lifecycle calls to
     * it, and every load request goes through loadRewardedAd.
     */
    public static RewardedVideoAd rewardedVideoAd;
    private RegistrationReceiver registrationReceiver;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout bottomLeftPanel;
    private LinearLayout bottomRightPanel;

    private LinearLayout leftPanel;
    private LinearLayout secondButtonLayout;
    private LinearLayout collageTile;
    private LinearLayout photoEditorButton;
    private LinearLayout frameButton;
    private LinearLayout rateButton;
    private LinearLayout introLayout;
    private RelativeLayout rootLayout;
    private LinearLayout babyTextLayout;

    /**
     * If this is true at resume, the activity finishes. onResume resets it to false each time, so
     * one setting causes one finish.
     */
    public static boolean finishOnResume;

    /**
     * Releases the ad, then cancels the prompt if it is still on screen so it does not outlive the
     * activity window.
     */
    public void onDestroy() {
        super.onDestroy();
        rewardedVideoAd.destroy(this);
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
    }


    class FrameListClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppUtils.openActivity(fire_MainActivity.this, fire_ListFrame.class);
        }
    }


    /**
     * Only introLayout uses this listener. Having a listener makes that view clickable, so taps on
     * it are taken and do nothing.
     */
    class EmptyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }


    class FreeCollageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // This must be set before the prompt appears so that onRewarded knows which unlock
            // flag to write when the ad pays out.
            AdHelper.selectedFeature = "1";
            // The collage stays locked while videoloaded1 has its default of 0. onRewarded sets it
            // to 11 after feature "1" was chosen, so from then on taps open the collage screen
            // directly, also after a restart, because the value lives in preferences.
            if (prefs.getInt("videoloaded1", 0) == 0) {
                showWatchAdDialog();
            } else {
                AppUtils.openActivity(fire_MainActivity.this, fire_FreeCollage.class);
            }
        }

    }

    /**
     * Each call replaces the dialog field with a new prompt. On the positive button: with no
     * network the prompt closes and shows a toast; with network but no loaded ad it closes and
     * leaves the message to AdHelper; with a loaded ad it shows the video and stays open until
     * onRewarded dismisses it. The negative button only closes it.
     */
    public void showWatchAdDialog(){
        final com.aldaren.firephotoeffect.dialog.PromptDialog.Builder alert = new com.aldaren
                .firephotoeffect.dialog.PromptDialog.Builder(this);

        dialog = alert.setTitle("Watch Video Ad")
                .setMessage("Watch a Short Video to Unlock this Feature as Reward. Do You Want to Continue?")
                .setNegativeText("Cancel")
                .setPositiveText("Watch Ad !")
                .setAnimation(DialogAnimation.POP)
                .setCancelable(false)
                .setIcon(R.drawable.lock, IconVisibility.Visible)

                .setPositiveListener(new DialogListener() {
                    @Override
                    public void onClick() {

                        if (AppUtils.isNetworkAvailable(getApplication())) {
                            if (rewardedVideoAd.isLoaded()) {
                                rewardedVideoAd.show();
                            } else {
                                dialog.dismiss();
                                AdHelper.onRewardedVideoUnavailable(fire_MainActivity.this, true);

                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Internet Not Connected...",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .setNegativeListener(new DialogListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                })
                .build();

        dialog.show();


    }

    class PhotoEditorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AdHelper.selectedFeature = "2";
            // This is the same gate as the collage tile, keyed on feature "2" and videoloaded2.
            if (prefs.getInt("videoloaded2", 0) == 0) {
                showWatchAdDialog();
            } else {
                AppUtils.openActivity(fire_MainActivity.this, fire_PhotoEditor.class);
            }
        }

    }



    class RateAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.aldaren.firephotoeffect"));
            fire_MainActivity.this.startActivity(intent);
        }

    }

    /**
     * Requests the next rewarded ad with the shared ad unit ID. It runs at start and again after
     * an ad closes, completes or fails to load, so each finished or failed ad is followed by a new
     * request.
     */
    private void loadRewardedAd() {

        rewardedVideoAd.loadAd(ExitActivity.rewardedAdUnitId,
                new AdRequest.Builder().build());
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before setContentView, which they must.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootLayout = new RelativeLayout(this);
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        prefs = getSharedPreferences("lock_video", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // An empty Dialog is created here so that dialog is not null before showWatchAdDialog
        // first runs. onRewarded dismisses it and onDestroy checks it.
        dialog = new Dialog(this);


        // The ad instance is fetched even when offline. SDK setup, the listener and the first load
        // happen only when the network is up, and setup exceptions are ignored. Without them
        // isLoaded stays false, so the prompt reports that no ad is available.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);


        if (AppUtils.isNetworkAvailable(getApplication())) {
            try {
                MobileAds.initialize(
                        this, ExitActivity.adAppId
                );
                rewardedVideoAd.setRewardedVideoAdListener(this);
                loadRewardedAd();
            } catch (Exception ignored) {
            }
        }

        // These locals shadow the static fields for the rest of onCreate. The statics are filled
        // in only at the end.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // Intro
        introLayout = new LinearLayout(this);


        // The intro board is 82% of the width with an 800:1120 aspect. At 1080×1920: d = 885.6,
        // width 885, height (int)(885.6 × 1120) / 800 = 991872 / 800 = 1239. It sits 1920 / 40 =
        // 48 down and (1080 − 885) / 2 = 97 in.
        double d = (double) screenWidth * 0.82;
        int introBoardWidth = (int) d;
        int introBoardHeight = (int) (d * 1120.0) / 800;
        android.app.
                ActionBar.LayoutParams params = new android.app.
                ActionBar.LayoutParams(introBoardWidth, introBoardHeight);
        introLayout.setY((float) (screenHeight / 40));
        introLayout.
                setX((float) ((screenWidth - introBoardWidth) / 2));
        introLayout.setLayoutParams(params);
        introLayout.setBackgroundResource(R.
                drawable.intro);
        introLayout.setOnClickListener(new EmptyClickListener());

        // This layout is never added to rootLayout. Only its height, width × 1000 / 800 (1350 at
        // 1080 wide), is used, as the top edge of the tile grid.
        babyTextLayout = new LinearLayout(this);
        babyTextLayout.setLayoutParams(new android.app.
                ActionBar.LayoutParams(screenWidth, (screenWidth * 1000) / 800));
        babyTextLayout.setBackgroundResource(R.
                drawable.intro_baby_text);

        leftPanel = new LinearLayout(this);
        // Each top tile is half the width and half of the height left below that edge: (1920 −
        // 1350) / 2 = 285 at 1080×1920. On a screen shorter than 1.25 times its width, this comes
        // out zero or negative.
        android.app.ActionBar.LayoutParams params2 = new android.app.ActionBar.LayoutParams(
                screenWidth / 2, (screenHeight - babyTextLayout.getLayoutParams().height) / 2);
        leftPanel.setX(0.0f);
        leftPanel.setY((float) babyTextLayout.getLayoutParams().height);
        leftPanel.setLayoutParams(params2);
        leftPanel.setBackgroundColor(Color.parseColor("#ffffff"));


        // Button images keep a 400:228 ratio at the tile's full height: 285 × 400 / 228 = 500
        // wide. They are centred in a 540-wide tile at (540 − 500) / 2 = 20.
        android.app.ActionBar.LayoutParams butParam2 = new android.app.ActionBar.
                LayoutParams((leftPanel.getLayoutParams().height * 400) / 228, leftPanel.getLayoutParams().height);
        frameButton = new LinearLayout(this);
        frameButton.setX((float) ((leftPanel.getLayoutParams().width - butParam2.width) / 2));
        frameButton.setY((float) babyTextLayout.getLayoutParams().height);
        frameButton.setLayoutParams(butParam2);
        frameButton.setBackgroundResource(R.drawable.button1);
        frameButton.setOnClickListener(new FrameListClickListener());
        collageTile = new LinearLayout(this);
        android.app.ActionBar.LayoutParams topRightParams = new android.app.ActionBar.
                LayoutParams(screenWidth / 2, (screenHeight - babyTextLayout.getLayoutParams().height) / 2);
        collageTile.setX((float) (screenWidth / 2));
        collageTile.setY((float) babyTextLayout.getLayoutParams().height);
        collageTile.setLayoutParams(topRightParams);
        collageTile.setBackgroundColor(Color.parseColor("#ffffff"));

        collageTile.setOnClickListener(new FreeCollageClickListener());

        // This button has no listener of its own. It lies over collageTile, which carries the
        // collage listener.
        secondButtonLayout = new LinearLayout(this);
        secondButtonLayout.setX((float) ((leftPanel.getLayoutParams().width - frameButton.getLayoutParams().width) / 2 + (screenWidth / 2)));
        secondButtonLayout.setY((float) babyTextLayout.getLayoutParams().height);
        secondButtonLayout.setLayoutParams(butParam2);
        secondButtonLayout.setBackgroundResource(R.drawable.button2);

        bottomLeftPanel = new LinearLayout(this);
        // Bottom tiles are 5 px taller than the top ones (290 at 1080×1920) and start at 1350 +
        // 285 = 1635.
        android.app.ActionBar.LayoutParams params3 = new android.app.ActionBar.
                LayoutParams(screenWidth / 2, (5 + ((screenHeight - babyTextLayout.getLayoutParams().height) / 2)));
        bottomLeftPanel.setX(0.0f);
        bottomLeftPanel.setY((float) (babyTextLayout.getLayoutParams().height + leftPanel.getLayoutParams().height));
        bottomLeftPanel.setLayoutParams(params3);
        bottomLeftPanel.setBackgroundColor(Color.parseColor("#ffffff"));
        photoEditorButton = new LinearLayout(this);
        photoEditorButton.setX((float) ((leftPanel.getLayoutParams().width - frameButton.getLayoutParams().width) / 2));
        photoEditorButton.setY((float) (babyTextLayout.getLayoutParams().height + leftPanel.getLayoutParams().height));
        photoEditorButton.setLayoutParams(butParam2);
        photoEditorButton.setBackgroundResource(R.drawable.button3);
        photoEditorButton.setOnClickListener(new PhotoEditorClickListener());

        bottomRightPanel = new LinearLayout(this);
        android.app.ActionBar.LayoutParams bottomRightParams = new android.app.ActionBar.
                LayoutParams(screenWidth / 2, bottomLeftPanel.getLayoutParams().height);
        bottomRightPanel.setX((float) (screenWidth / 2));
        bottomRightPanel.setY((float) (babyTextLayout.getLayoutParams().height + leftPanel.getLayoutParams().height));
        bottomRightPanel.setLayoutParams(bottomRightParams);
        bottomRightPanel.setBackgroundColor(Color.parseColor("#ffffff"));


        rateButton = new LinearLayout(this);
        rateButton.setX((float) ((leftPanel.getLayoutParams().width -
                frameButton.getLayoutParams().width) / 2 +
                (screenWidth / 2)));
        rateButton.setY((float) (babyTextLayout.getLayoutParams().height +
                leftPanel.getLayoutParams().height));
        rateButton.setLayoutParams(butParam2);
        rateButton.setBackgroundResource(R.drawable.button4);
        rateButton.setOnClickListener(new RateAppClickListener());

        // Views are added back to front: the intro board first, then each tile before its button,
        // so each button draws over its white tile.
        rootLayout.addView(introLayout);

        rootLayout.addView(leftPanel);

        rootLayout.addView(frameButton);


        rootLayout.addView(collageTile);

        rootLayout.addView(secondButtonLayout);
        rootLayout.addView(bottomLeftPanel);

        rootLayout.addView(photoEditorButton);


        rootLayout.addView(bottomRightPanel);

        rootLayout.addView(rateButton);



        rootLayout.setBackgroundColor(Color.parseColor("#282828"));
        setContentView(rootLayout);
        fire_MainActivity.screenWidth = display.getWidth();
        fire_MainActivity.screenHeight = display.getHeight();

        registrationReceiver = new RegistrationReceiver();
        // Subscribes now if a registration ID was saved earlier. Otherwise the
        // registrationComplete broadcast triggers the attempt again.
        subscribeFcmTopic();
    }

    /**
     * Registered for two actions in onResume and removed in onPause, so it only gets broadcasts
     * while the activity is in front. On registrationComplete it subscribes to the global topic
     * and tries the application topic again.
     */
    class RegistrationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("registrationComplete")) {
                FirebaseMessaging.getInstance().subscribeToTopic("global");
                subscribeFcmTopic();
                subscribeFcmTopic();
            } else if (intent.getAction().equals("pushNotification")) {
                intent.getStringExtra("message");
            }
        }
    }

    /**
     * Reads the registration ID from the ah_firebase preferences. If it is null or empty, nothing
     * happens. Otherwise the ID is copied to AppUtils.regId and the application topic is
     * subscribed.
     */
    private void subscribeFcmTopic() {
        String regId = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", null);
        if (!TextUtils.isEmpty(regId)) {
            AppUtils.regId = regId;
            FirebaseMessaging.getInstance().subscribeToTopic("application");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        rewardedVideoAd.resume(this);
        if (finishOnResume) {
            finish();
        }
        finishOnResume = false;

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(registrationReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(registrationReceiver, new IntentFilter("pushNotification"));
        MyFirebaseMessagingService.clearNotifications(getApplicationContext());
    }

    @Override
    public void onPause() {

        rewardedVideoAd.pause(this);
        // onResume registers the receiver again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        super.onPause();
    }


    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Writes the unlock flag for the feature set by the last tile tap. Any other value writes
        // nothing, and the prompt is closed in every case.
        if (AdHelper.selectedFeature.equals("1")) {
            Log.w("sbgsbgsbg", "btn_sticker");
            prefsEditor.putInt("videoloaded1", 11);
        } else if (AdHelper.selectedFeature.equals("2")) {
            Log.w("sbgsbgsbg", "btn_sticker");
            prefsEditor.putInt("videoloaded2", 11);
        }
        prefsEditor.commit();
        prefsEditor.apply();
        dialog.dismiss();

    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        loadRewardedAd();
    }

    @SuppressLint({"WrongConstant"})
    public void onBackPressed() {
        // Default handling finishes this activity first. ExitActivity is then started with
        // exitSource set to 1.
        super.onBackPressed();
        ExitActivity.exitSource = 1;
        Intent intent = new Intent(getApplicationContext(), ExitActivity.class);
        // ExitActivity is left alone in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

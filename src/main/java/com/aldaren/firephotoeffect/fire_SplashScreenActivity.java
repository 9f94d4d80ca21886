/*
 * Shows the splash layout full screen and records this launch in the X1 preferences. A 3-second
 * timer then opens ExitActivity and finishes the splash.
 */
package com.aldaren.firephotoeffect;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.languagekbd.common.AppUtils;
import com.languagekbd.mylibrary.ExitActivity;

import java.util.Timer;
import java.util.TimerTask;

public class fire_SplashScreenActivity extends Activity
{
	private int launchCount;
	boolean backPressed;
	String mainClassName = "com.aldaren.firephotoeffect.fire_MainActivity";
	private Timer timer;



	public void onBackPressed()
	{
		// The timer task reads this flag. It is set before the default handling finishes the
		// activity.
		backPressed = true;
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fire_activity_splash_screen);
		AppUtils.counter = 0;
		SharedPreferences prefs = getSharedPreferences("X1", MODE_PRIVATE);
		// The launch count is the stored value, 0 when absent, plus one, so the first launch
		// stores 1.
		this.launchCount = prefs.getInt("send_notyification", 0);
		this.launchCount++;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("main_class", mainClassName);
		editor.putInt("send_notyification", this.launchCount);
		editor.putString("virsioncode", String.valueOf(2));
		editor.putString("splash_not", "splesh");
		editor.commit();
		editor.apply();
		// After 3000 ms, openNextScreen runs on the Timer thread, not the UI thread, unless back
		// was pressed first. The timer is cancelled when the splash is destroyed.
		timer = new Timer();
		timer.schedule(new SplashTimerTask(), 3000);
	}

	protected void onDestroy()
	{
		timer.cancel();
		super.onDestroy();
	}

	class SplashTimerTask extends TimerTask {
		public void run() {
			if (!backPressed) {
				openNextScreen();
			}
		}
	}
	private void openNextScreen()
	{
		Intent i;
		// Both branches open ExitActivity. The startTheme extra only decides whether the
		// application context or this activity builds the intent.
		if (getIntent().getBooleanExtra("startTheme", false))
		{
			i = new Intent(getApplicationContext(), ExitActivity.class);
		}
		else
		{
			i = new Intent(this, ExitActivity.class);
		}
		startActivity(i);
		finish();
	}
}

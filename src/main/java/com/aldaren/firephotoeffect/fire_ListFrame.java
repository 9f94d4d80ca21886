/*
 * Shows a grid of frame images and opens the single-frame screen for the tapped one, passing its
 * 1-based number. That screen is started for a result, and when it reports back with the agreed
 * codes this list closes as well. A banner fragment is added on the first creation only.
 */
package com.aldaren.firephotoeffect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.languagekbd.ads.AdFragment;

public class fire_ListFrame extends AppCompatActivity {

	private RelativeLayout rootLayout;
	public static int screenWidth ;
	public static int screenHeight ;
	
	public String[] frameNames = {
			 "ti1_0.jpg","ti1_1.jpg","ti1_2.jpg", "ti1_3.jpg", "ti1_4.jpg", "ti1_5.jpg",
			 "ti1_6.jpg", "ti1_7.jpg", "ti1_8.jpg", "ti1_9.jpg", "ti1_10.jpg", "ti1_11.jpg",
			 "ti1_12.jpg", "ti1_13.jpg", "ti1_14.jpg", "ti1_15.jpg", "ti1_16.jpg", 
			 "ti1_17.jpg", "ti1_18.jpg", "ti1_19.jpg", "ti1_20.jpg", "ti1_21.jpg", 
			 "ti1_22.jpg","ti1_23.jpg","ti1_24.jpg","ti1_25.jpg" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#383330"));
		setContentView(R.layout.fire_choice_frame);
		Display display=getWindowManager().getDefaultDisplay();
		screenWidth=display.getWidth();
		screenHeight=display.getHeight();
		GridView gview = (GridView) findViewById(R.id.gridView1);
		gview.setBackgroundColor(Color.parseColor("#ffffff"));
		gview.setAdapter(new FrameListAdapter(this, frameNames));
		gview.setOnItemClickListener(new FrameClickListener());
		AdFragment adFragment1 = new AdFragment();
		// A recreated list gets its banner back from the saved state.
		if (savedInstanceState == null) {
			showAdFragment(adFragment1);
		}
	}

	// Adds the banner fragment to its container
	private void showAdFragment(Fragment adFragment) {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.myContainer_fbBanner, adFragment).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match: 2000 is the request code used when opening the frame screen, and
		// 4000 is the result that screen must set for this list to close. Any other result,
		// including a cancel, leaves the list open.
		if (resultCode == 4000 && requestCode == 2000) {
			finish();

		}
	}

	class FrameClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
								long id) {
			Intent frameProcess = new Intent(fire_ListFrame.this, fire_OneFrame.class);
			// Grid positions start at 0 but the extra is 1-based, so the third tile (position 2)
			// sends number_frame 3.
			frameProcess.putExtra("number_frame", position + 1);
			startActivityForResult(frameProcess, 2000);

		}

	}
}

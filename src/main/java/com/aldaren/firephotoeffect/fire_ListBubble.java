/*
 * Lets the user pick one bubble image and one font image from two grids, storing each chosen
 * position in the default SharedPreferences. The two item listeners and the DONE label share the
 * bubbleSelected and fontSelected flags. Each tap sets its own flag and writes its position, and
 * the activity closes once both flags are true. When the screen opens, the bubble grid scrolls to
 * the last stored bubble position.
 */
package com.aldaren.firephotoeffect;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class fire_ListBubble extends AppCompatActivity  {

	private RelativeLayout rootLayout;
	/**
	 * Static, so the size read in onCreate is shared by every instance and stays after this
	 * activity closes.
	 */
	public static int screenWidth ;
	public static int screenHeight ;
	/**
	 * Set only by the grid taps and never reset, so once true it stays true; a recreated activity
	 * starts with both false again.
	 */
	private boolean bubbleSelected=false,fontSelected=false;
	public String[] bubbleNames = {
			"bubble_0.png", "bubble_1.png", "bubble_2.png", "bubble_3.png",
			"bubble_4.png", "bubble_5.png", "bubble_6.png", "bubble_7.png",
			"bubble_8.png", "bubble_9.png", "bubble_10.png", "bubble_11.png",
			"bubble_12.png", "bubble_13.png", "bubble_14.png",
			"bubble_15.png", "bubble_16.png", "bubble_17.png",
			"bubble_18.png", "bubble_19.png", "bubble_20.png",
			"bubble_21.png", "bubble_22.png", "bubble_23.png",
			"bubble_24.png", "bubble_25.png", "bubble_26.png",
			"bubble_27.png", "bubble_28.png", "bubble_29.png",
			"bubble_30.png", "bubble_31.png", "bubble_32.png",
			"bubble_33.png", "bubble_34.png", "bubble_35.png",
			"bubble_36.png", "bubble_37.png", "bubble_38.png",
			"bubble_39.png", "bubble_40.png", "bubble_41.png",
			"bubble_42.png", "bubble_43.png", "bubble_44.png",
			"bubble_45.png", "bubble_46.png", "bubble_47.png",
			"bubble_48.png", "bubble_49.png", "bubble_50.png"
	};
	public String[] fontNames = {
			"font_0.png","font_1.png","font_2.png"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise the call throws, so
		// this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#383330"));
		setContentView(R.layout.fire_choice_bubble_font);
		TextView txtTit=(TextView)findViewById(R.id.txt_tit);
		txtTit.setText("DONE");
		txtTit.setOnClickListener(new DoneClickListener());
		Display display=getWindowManager().getDefaultDisplay();
		screenWidth=display.getWidth();
		screenHeight=display.getHeight();
		GridView gview = (GridView) findViewById(R.id.gridView1);
		gview.setBackgroundColor(Color.parseColor("#ffffff"));
		gview.setAdapter(new FrameGridAdapter(this, bubbleNames));
		gview.setOnItemClickListener(new BubbleClickListener());
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Falls back to position 1 when no bubble has been stored yet, so a first visit scrolls to
		// the second tile.
		int currentBubble = settings.getInt("com.vt.ringpattern.bubble_id",
				1);
		gview.setSelection(currentBubble);
		GridView gview_font = (GridView) findViewById(R.id.gridView);
		gview_font.setBackgroundColor(Color.parseColor("#ffffff"));
		gview_font.setAdapter(new FrameGridAdapter(this, fontNames));
		gview_font.setOnItemClickListener(new FontClickListener());
		Toast.makeText(this, "Sroll to show more Bubble", Toast.LENGTH_SHORT).show();
	}

	class BubbleClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
								long id) {
			bubbleSelected=true;
			if(fontSelected)
				finish();
			// finish() above only schedules the close and execution continues, so the tapped
			// position is still written before the screen goes away.
			SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(fire_ListBubble.this).edit();
			settings.putInt("com.vt.ringpattern.bubble_id", position);
			// The font listener writes this same key, so it is 1 after either kind of pick.
			settings.putInt("com.vt.ringpattern.bubble_id.true", 1);
			settings.apply();

		}

	}class FontClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
								long id) {
			fontSelected=true;
			if(bubbleSelected)
				finish();
			SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(fire_ListBubble.this).edit();
			settings.putInt("com.vt.ringpattern.font_id", position);
			settings.putInt("com.vt.ringpattern.bubble_id.true", 1);
			settings.apply();

		}

	}
	class DoneClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Example: with only a font picked, fontSelected is true and bubbleSelected is false,
			// so the inner branch shows the bubble prompt; with neither picked, the combined
			// prompt shows instead.
			if(bubbleSelected && fontSelected)
				finish();
			else{
				if(!fontSelected && !bubbleSelected)
					Toast.makeText(fire_ListBubble.this,"Please choose bubble and font!", Toast.LENGTH_SHORT).show();
				else{
					if(fontSelected)
						Toast.makeText(fire_ListBubble.this,"Please choose bubble!", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(fire_ListBubble.this,"Please choose font!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}

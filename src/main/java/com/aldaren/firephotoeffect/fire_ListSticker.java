/*
 * Full-screen sticker picker that shows the names in stickerNames in a white GridView through
 * FrameGridAdapter. A tap writes two ints to the default shared preferences, the tapped position
 * and a flag of 1, applies them, and finishes; the editor that started it reads them when it
 * resumes.
 */
package com.aldaren.firephotoeffect;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The sticker picker the editors start. A tap stores the sticker's position and a pending flag in
 * the default preferences, where the editor's onResume picks them up, and closes the screen.
 */
public class fire_ListSticker extends AppCompatActivity {

	public String[] stickerNames = {
			"sticker_0.png", "sticker_1.png", "sticker_2.png", "sticker_3.png",
			"sticker_4.png", "sticker_5.png", "sticker_6.png", "sticker_7.png",
			"sticker_8.png", "sticker_9.png", "sticker_10.png", "sticker_11.png"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features and flags are set before super.onCreate and setContentView, since a
		// window feature must be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fire_choice_sticker);
		GridView gview = (GridView) findViewById(R.id.gridView1);
		gview.setBackgroundColor(Color.parseColor("#ffffff"));
		gview.setAdapter(new FrameGridAdapter(this, stickerNames));
		gview.setOnItemClickListener(new StickerClickListener());
	}

	class StickerClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The position indexes stickerNames, and Sticker/sticker_<position>.png is the
			// picture the editor adds.
			PreferenceManager.getDefaultSharedPreferences(fire_ListSticker.this).edit()
					.putInt("com.vt.ringpattern.sticker_id", position)
					.putInt("com.vt.ringpattern.sticker_id.true", 1)
					.apply();
			// apply writes to disk in the background but updates the in-memory preferences at
			// once, so the editor's onResume sees the new values.
			finish();
		}
	}
}

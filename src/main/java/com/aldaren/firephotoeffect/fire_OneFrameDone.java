/*
 * Done screen: decodes the file at the path in extra link_photo_es into img_done, and wires
 * btn_new and btn_home to a listener that sets its result code and finishes.
 */
package com.aldaren.firephotoeffect;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picture an editor has just saved, whose path comes in extra "link_photo_es". "Make
 * another" answers 2000, which closes the editor; "Home" answers 4000, which closes the editor and
 * the frame list. The back key leaves the editor as it was.
 */
public class fire_OneFrameDone extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fire_activity_done);
        ImageView savedImage = (ImageView) findViewById(R.id.img_done);
        // decodeFile returns null for a missing or unreadable file, which leaves the view empty.
        savedImage.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("link_photo_es")));
        findViewById(R.id.btn_new).setOnClickListener(new ResultClickListener(2000));
        findViewById(R.id.btn_home).setOnClickListener(new ResultClickListener(4000));
    }

    class ResultClickListener implements View.OnClickListener {
        /**
         * One listener class serves both buttons; only the stored code differs.
         */
        private final int resultCode;

        ResultClickListener(int resultCode) {
            this.resultCode = resultCode;
        }

        @Override
        public void onClick(View v) {
            // The result must be set before finish for it to reach the editor's onActivityResult.
            setResult(resultCode);
            finish();
        }
    }
}

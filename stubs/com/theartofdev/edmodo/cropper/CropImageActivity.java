// Small working replacement for the image cropper's screen: with no UI, it cuts the largest
// centred rectangle of the asked aspect ratio from the source image and returns it as a JPEG.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        Uri source = data.getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        int aspectX = data.getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int aspectY = data.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        Intent result = new Intent();
        try {
            // Crops at once, with no screen, where the library waits for the user to adjust and
            // confirm the crop.
            File out = crop(source, aspectX, aspectY);
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    /** Decodes the source, crops it and writes the crop to a new JPEG file in the cache dir. */
    private File crop(Uri source, int aspectX, int aspectY) throws IOException {
        if (source == null) {
            throw new IOException("No image to crop");
        }
        Bitmap bitmap;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        int[] rect = centredRect(bitmap.getWidth(), bitmap.getHeight(), aspectX, aspectY);
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect[0], rect[1], rect[2], rect[3]);
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                throw new IOException("Cannot write " + out);
            }
        } finally {
            os.close();
        }
        return out;
    }

    /**
     * The largest centred rectangle of aspect ax:ay inside a w x h image, as {x, y, width, height}.
     * A missing aspect (0 or less) keeps the whole image.
     */
    static int[] centredRect(int w, int h, int ax, int ay) {
        int cw = w;
        int ch = h;
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) {
                cw = (int) ((long) h * ax / ay);
            } else {
                ch = (int) ((long) w * ay / ax);
            }
        }
        return new int[] {(w - cw) / 2, (h - ch) / 2, cw, ch};
    }
}

package com.aldaren.firephotoeffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows asset pictures in image views, decoded no larger than the view needs.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * One loader serves the application; a new application (a new process) gets a new one.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Decodes the asset at the largest power-of-two step down that still keeps both sides at least
     * size pixels, and shows it. A missing asset leaves the view empty.
     */
    public void load(String assetPath, ImageView imageView, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(assetPath, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        imageView.setImageBitmap(decode(assetPath, options));
    }

    private Bitmap decode(String assetPath, BitmapFactory.Options options) {
        try (InputStream inputStream = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}

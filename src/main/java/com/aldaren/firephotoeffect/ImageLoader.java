/*
 * Shared loader that decodes pictures from the app's assets straight into an ImageView. load reads
 * the asset twice through the view's own AssetManager: first for its bounds only, to choose a
 * sample size, and then for the real bitmap, which it sets on the view on the calling thread.
 */
package com.aldaren.firephotoeffect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows asset pictures in image views, decoded no larger than the view needs.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    /**
     * One loader serves every screen; it reads the assets through the view it loads into.
     */
    public static ImageLoader getInstance(Context context) {
        return instance;
    }

    /**
     * Decodes the asset at the largest power-of-two step down that still keeps both sides at least
     * size pixels, and shows it. A missing asset leaves the view empty.
     */
    public void load(String assetPath, ImageView imageView, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        AssetManager assets = imageView.getContext().getAssets();
        decode(assets, assetPath, options);
        // Example: a 1200 by 900 asset with size 300 doubles once to 2, since 600 and 450 both
        // reach 300, then stops because 900/4 is 225, so it decodes at about 600 by 450.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        imageView.setImageBitmap(decode(assets, assetPath, options));
    }

    private static Bitmap decode(AssetManager assets, String assetPath, BitmapFactory.Options options) {
        try (InputStream inputStream = assets.open(assetPath)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}

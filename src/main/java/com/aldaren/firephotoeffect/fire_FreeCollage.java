/*
 * Runs a collage editor: a 3:4 container holds a frame or backdrop image under photo, sticker and
 * text-bubble overlays, and is rendered to a JPEG to save or share. Buttons built in onCreate
 * launch pickers and the camera with request codes 2, 3 and 4, and onActivityResult decodes and
 * scales each result before setting frameView or backgroundView or calling addImageOverlay.
 * Stickers and bubbles chosen on other screens arrive through SharedPreferences flags that
 * onResume reads and resets. Saving clears edit mode, captures the container and passes it to
 * SaveTask, which writes off the UI thread, then shares or opens the done screen.
 */
package com.aldaren.firephotoeffect;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

public class fire_FreeCollage extends AppCompatActivity {
    private static String[] demoImages = {"demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png",
            "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png",
            "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png",
            "demo1.png", "demo1.png"};
    /**
     * Fixed 3:4 area that holds frameView first and then every overlay in the order it was added;
     * captureView renders this view, so whatever it contains is what gets saved or shared.
     */
    private FrameLayout layoutContainer;
    /**
     * Overlays in the order they were added, text and image alike; each delete callback removes an
     * overlay from this list and from layoutContainer together, and each move-to-top callback
     * sends it to the end of the list.
     */
    private ArrayList<View> layers;
    /**
     * The overlay currently in edit mode; being static, it is shared by every instance of this
     * activity and outlives any one of them, and selectImage and selectText clear both fields'
     * edit state before setting one.
     */
    public static ImageOverlayView selectedImage;
    public static TextOverlayView selectedText;
    /**
     * Created once in onCreate and reused by every text overlay's onEdit callback; its text
     * callback writes the edited string back into the overlay it was given.
     */
    private ItemOptionsDialog optionsDialog;

    /**
     * Bottom layer of layoutContainer: it shows a frame asset, a gallery background, a blurred
     * photo or a plain picked color, and a tap on it clears every overlay's edit mode.
     */
    private ImageView frameView;
    /**
     * Found in the layout rather than built here; the request code 1 result gives it a bitmap and
     * the four rotate buttons pass -1 or 1 to its rotation methods.
     */
    private fire_ViewCustom backgroundView;
    private RelativeLayout tempLayout;
    private RelativeLayout rootLayout;
    private Button galleryButton;
    private Button cameraButton;
    private Button saveButton;
    private Button shareButton;
    ProgressDialog progressDialog;
    private File cameraFile;
    private Button stickerButton;
    private Button imageButton;
    private Button colorButton;
    private Button bubbleButton;
    private Button leftRotateButton;
    private Button leftNudgeButton;
    private Button rightNudgeButton;
    private Button rightRotateButton;
    /**
     * Working values for blur; kept as fields rather than locals, so they hold the last call's
     * numbers afterwards and are reset at the start of each column.
     */
    private int pixel;
    private int blueSum;
    private int greenSum;
    private int redSum;
    private int blueOutSum;
    private int greenOutSum;
    private int redOutSum;
    private int blueInSum;
    private int greenInSum;
    private int redInSum;
    private int weight;
    private int stackIndex;
    private int[] stackPixel;
    private AlertDialog permissionDialog;
    private LinearLayout bottomBar;
    private LinearLayout topBar;
    /**
     * Filesystem path of the last gallery pick, set from getPathFromUri; null when the content
     * provider gave no path.
     */
    private String selectedPath;
    /**
     * Path written by the last SaveTask, or "" when saveBitmap failed; onPostExecute branches on
     * it.
     */
    private String savedPath = "";
    private boolean enabled = true;
    /**
     * Starting color of the color picker, replaced by each color confirmed with OK, so the dialog
     * reopens on the last choice.
     */
    int pickerColor = 0xffac3342;
    /**
     * Screen size in pixels, set in onCreate and read by onActivityResult to cap picked images to
     * the screen width; static, so the last activity to run onCreate sets it.
     */
    static int screenWidth;
    static int screenHeight;

    /**
     * Returns null when the asset cannot be opened or its bytes do not decode as an image; callers
     * pass the result straight to setImageBitmap or an overlay.
     */
    public static Bitmap loadAsset(Context context, String filePath) {
        InputStream istr;
        Bitmap bm = null;

        try {
            istr = context.getAssets().open(filePath);
            bm = BitmapFactory.decodeStream(istr);
            // Closed only on the success path; an IOException from open or close leaves bm as it
            // was and is swallowed.
            istr.close();
        } catch (IOException e) {
        }

        return bm;
    }

    /**
     * The view must already be laid out, since Bitmap.createBitmap rejects a zero width or height;
     * the bitmap matches the view's current size in pixels.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        // The background is painted first so the view's own drawing lands on top of it, matching
        // what the screen shows.
        if (background != null) {
            background.draw(canvas);
        } else {
            //white background
            canvas.drawColor(Color.WHITE);
        }
        // draw renders the view and all its children, so every overlay in the container ends up in
        // the bitmap.
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Returns a bitmap scaled down by a whole-number factor so that it roughly fits reqWidth by
     * reqHeight, or null when the file does not decode.
     */
    public static Bitmap decodeSampled(String path,int reqWidth,int reqHeight){
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, BitmapFactory fills in outWidth and outHeight without
        // allocating pixels; for an unreadable file both are -1 and the factor stays 1.
        BitmapFactory.decodeFile(path,options);

        // Calculate inSampleSize
        int height = options.outHeight;
        int width = options.outWidth;
        // RGB_565 uses two bytes per pixel instead of four and drops alpha, halving memory for
        // large camera photos.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;
        // The height picks the factor first: a 4000x3000 photo with reqHeight 700 gives
        // round(3000/700) = 4.
        if (height > reqHeight) inSampleSize = Math.round((float) height / (float) reqHeight);
        int expectedWidth = width / inSampleSize;
        // The width can raise the factor: in the example 4000/4 = 1000 is not above reqWidth 1000,
        // so 4 stands; a 6000x3000 photo would get round(6000/1000) = 6 instead.
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        // The decoder may round this down to a power of two, so the result can come out larger
        // than the requested size.
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path,options);
    }


    /** Adds a bubble bitmap with the given font as a text overlay to the editor. */
    private void addTextOverlay(Bitmap text,
                                Typeface typeface) {

        final TextOverlayView textOverlay = new TextOverlayView(this, 0xFFFFFFFF,0);
        textOverlay.setFont(typeface);
        textOverlay.setImageBitmap(text);

        // The listener closes over textOverlay, so each callback acts on the overlay it was
        // created for.
        textOverlay.setOperationListener(new TextOverlayView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removing from both the list and the container keeps the two in step; an overlay
                // left in only one of them would still be drawn or still be reordered.
                layers.remove(textOverlay);
                layoutContainer.removeView(textOverlay);
            }

            @Override
            public void onEdit(TextOverlayView textOverlay) {
                // The dialog gets the overlay before it is shown, so its text callback from
                // onCreate writes back into this overlay.
                optionsDialog.setEditingView(textOverlay);
                optionsDialog.show();
            }

            @Override
            public void onSelect(TextOverlayView textOverlay) {
                // Clears the image selection and the previous text selection, then puts the tapped
                // overlay in edit mode.
                if (selectedImage != null) {
                    selectedImage.setInEdit(false);
                }

                selectedText.setInEdit(false);
                selectedText = textOverlay;
                selectedText.setInEdit(true);
            }

            @Override
            public void onMoveToTop(TextOverlayView textOverlay) {
                // An overlay already last stays put; otherwise it is removed and appended, e.g.
                // with layers [a, b, c], moving a gives [b, c, a].
                int index = layers.indexOf(textOverlay);
                if (index != layers.size() - 1) {
                    // The element at index is this same overlay, so the cast to TextOverlayView
                    // holds even though layers mixes text and image overlays.
                    TextOverlayView view = (TextOverlayView) layers.remove(index);
                    layers.add(layers.size(), view);
                }
            }

        });

        // Overlays fill the whole container, so each one can be moved anywhere inside it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        layoutContainer.addView(textOverlay, lp);
        layers.add(textOverlay);

        // A new bubble goes straight into edit mode and takes the selection from any other
        // overlay.
        selectText(textOverlay);
    }

    /**
     * Clears edit mode on whichever image and text overlays were selected, so exactly one overlay,
     * the given one, ends in edit mode.
     */
    private void selectText(TextOverlayView view) {
        if (selectedImage != null) {
            selectedImage.setInEdit(false);
        }

        if (selectedText != null) {
            selectedText.setInEdit(false);
        }

        selectedText = view;
        selectedText.setInEdit(true);
    }

    /**
     * Same as selectText but for image overlays; view must not be null, since it is put into edit
     * mode right away.
     */
    private void selectImage(ImageOverlayView view) {
        if (selectedImage != null) {
            selectedImage.setInEdit(false);
        }
        if (selectedText != null) {
            selectedText.setInEdit(false);
        }

        selectedImage = view;
        selectedImage.setInEdit(true);
    }

    /**
     * Feeds the horizontal list with ten thumbnails; item clicks are handled by
     * BackgroundItemClickListener, which loads the full background with the same index.
     */
    private BaseAdapter frameAdapter = new BaseAdapter() {
        private View.OnClickListener frameClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameView.setImageBitmap(loadAsset(fire_FreeCollage.this,"Frame/f1_"+(view.getId())+".png"));
            }
        };

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            View v;
            LayoutInflater layoutInflater=LayoutInflater.from(arg2.getContext());
            // A new row is inflated for each position, and the thumbnail is loaded from assets at
            // that moment.
            v=layoutInflater.inflate(R.layout.fire_viewitem,null);
            ImageView textImageView=(ImageView)v.findViewById(R.id.imageFrame);
            // Position n shows ThumbFrameSmall/background_thumb_n.png, matching
            // Background/background_n.png loaded on click.
            textImageView.setImageBitmap(loadAsset(fire_FreeCollage.this,"ThumbFrameSmall/background_thumb_"+(position)+".png"));
            // The view id is set to the position, so the id can be read back as the index later.
            textImageView.setId(position);

            return v;
        }

        @Override
        public long getItemId(int position) {
            // Ids and items are unused by the click handler, which works from position alone.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {

            // Ten entries give positions 0 to 9, so thumbnails and backgrounds 0 through 9 must
            // exist in assets.
            return 10;
        }
    };


    /**
     * Wraps a bitmap in an overlay, wires its delete, select and move callbacks, adds it on top of
     * the container and selects it; used for camera and gallery photos and for stickers.
     */
    private void addImageOverlay(Bitmap image) {


        final ImageOverlayView imageOverlay = new ImageOverlayView(this);
        imageOverlay.setImageBitmap(image);
        imageOverlay.setOperationListener(new ImageOverlayView.ImageItemListener() {
            @Override
            public void onDeleteClick() {
                layers.remove(imageOverlay);
                layoutContainer.removeView(imageOverlay);
            }

            @Override
            public void onSelect(ImageOverlayView imageOverlay) {
                if (selectedText != null) {
                    selectedText.setInEdit(false);
                }
                // Unlike selectImage, this assumes an image overlay is already selected, which
                // holds when the tap comes from an existing overlay after addImageOverlay selected
                // one.
                selectedImage.setInEdit(false);
                selectedImage = imageOverlay;

                selectedImage.setInEdit(true);
            }

            @Override
            public void onMoveToTop(ImageOverlayView imageOverlay) {
                // Same reordering as for text overlays: an overlay that is not last is removed
                // from layers and appended.
                int index = layers.indexOf(imageOverlay);
                if (index != layers.size() - 1) {
                    ImageOverlayView view = (ImageOverlayView) layers.remove(index);
                    layers.add(layers.size(), view);
                }
            }

        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        // Added after frameView and earlier overlays, so it draws on top of them.
        layoutContainer.addView(imageOverlay, lp);

        layers.add(imageOverlay);


        selectImage(imageOverlay);
    }


    /**
     * Blurs a scaled copy with a triangle-weighted box ("stack") blur: a horizontal pass into r, g
     * and b arrays, then a vertical pass back into pix, each keeping running sums so each pixel
     * costs constant work whatever the radius.
     */
    public Bitmap blur(Bitmap sentBitmap, float scale, int radius) {

        int width = Math.round(sentBitmap.getWidth() * scale);
        int height = Math.round(sentBitmap.getHeight() * scale);
        // scale resizes before blurring without filtering; a scale of 1.0 keeps the size, and
        // smaller values make the blur cheaper and relatively wider.
        sentBitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, false);

        // The copy is mutable, which setPixels at the end needs.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);

        // A radius below 1 returns null instead of a bitmap, after the scaling work has been done.
        if (radius < 1) {
            return (null);
        }

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        // One int per pixel; for the 900x1200 image from request code 3 that is 1,080,000 entries,
        // and r, g and b need as many again each.
        int[] pix = new int[width * height];
        Log.e("pix", width + " " + height + " " + pix.length);
        bitmap.getPixels(pix, 0, width, 0, 0, width, height);

        int wm = width - 1;
        int hm = height - 1;
        int wh = width * height;
        // Window width in pixels: radius 40 gives 81 entries per row or column.
        int div = radius + radius + 1;
        int r[] = new int[wh];
        int g[] = new int[wh];
        int b[] = new int[wh];

        // Reused by both passes: horizontal clamped column indices, then vertical row offsets, so
        // it must cover the longer side.
        int vmin[] = new int[Math.max(width, height)];

        // Equals (radius + 1) squared, the sum of all weights in the window; with radius 2 the
        // weights 1, 2, 3, 2, 1 sum to 9.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        // Lookup table replacing division: dv[sum] = sum / divsum. The largest weighted sum is 255
        // * divsum, which stays below 256 * divsum; radius 40 gives 1681 * 256 = 430,336 entries.
        int dv[] = new int[256 * divsum];
        for (int i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        int yw = 0;
        int yi = 0;

        // Circular buffer holding the red, green and blue values of each pixel currently in the
        // window.
        int[][] stack = new int[div][3];

        // Weight of the center pixel; offsets further out get r1 minus their distance.
        int r1 = radius + 1;

        // Horizontal pass
        for (int y = 0; y < height; y++) {
            int rsum = 0, gsum = 0, bsum = 0;
            int rinsum = 0, ginsum = 0, binsum = 0;
            int routsum = 0, goutsum = 0, boutsum = 0;
            // Fills the window for the first pixel of the row; offsets left of the edge all read
            // the row's first pixel, and Math.min keeps rows shorter than the radius inside the
            // row.
            for (int i = -radius; i <= radius; i++) {
                int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                int[] entry = stack[i + radius];
                entry[0] = (p & 0xff0000) >> 16;
                entry[1] = (p & 0x00ff00) >> 8;
                entry[2] = (p & 0x0000ff);
                // Triangle weight: with radius 2, offsets -2..2 get 1, 2, 3, 2, 1.
                int rbs = r1 - Math.abs(i);
                rsum += entry[0] * rbs;
                gsum += entry[1] * rbs;
                bsum += entry[2] * rbs;
                // Out-sums track the center and left half, in-sums the right half; sliding right
                // drops the out-sum from the total and adds the in-sum, shifting every weight by
                // one.
                if (i > 0) {
                    rinsum += entry[0];
                    ginsum += entry[1];
                    binsum += entry[2];
                } else {
                    routsum += entry[0];
                    goutsum += entry[1];
                    boutsum += entry[2];
                }
            }
            // The buffer slot for the current center starts at index radius.
            int stackpointer = radius;

            for (int x = 0; x < width; x++) {

                // The output is written before sliding, so it is the weighted average centered on
                // this x.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Subtracting every left-half value lowers each remaining weight by one as the
                // window moves right.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                // Oldest slot: the pixel leaving the window on the left, dropped from the out-sum
                // and then overwritten in place by the incoming pixel.
                int stackStart = stackpointer - radius + div;
                stackPixel = stack[stackStart % div];

                routsum -= stackPixel[0];
                goutsum -= stackPixel[1];
                boutsum -= stackPixel[2];

                // Clamped source columns depend only on x, so they are computed on the first row
                // and reused for the rest; e.g. width 100, radius 40, x 70 gives min(111, 99) =
                // 99.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                // yw is the start of the current row in pix, so this reads the pixel entering on
                // the right, repeating the last column past the edge.
                pixel = pix[yw + vmin[x]];

                stackPixel[0] = (pixel & 0xff0000) >> 16;
                stackPixel[1] = (pixel & 0x00ff00) >> 8;
                stackPixel[2] = (pixel & 0x0000ff);

                rinsum += stackPixel[0];
                ginsum += stackPixel[1];
                binsum += stackPixel[2];

                // Adding the updated in-sum raises the weight of each right-half pixel, including
                // the new one at weight 1.
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // The pixel that becomes the new center moves from the in-sum to the out-sum.
                stackpointer = (stackpointer + 1) % div;
                stackPixel = stack[(stackpointer) % div];

                routsum += stackPixel[0];
                goutsum += stackPixel[1];
                boutsum += stackPixel[2];

                rinsum -= stackPixel[0];
                ginsum -= stackPixel[1];
                binsum -= stackPixel[2];

                // yi walks through the r, g and b arrays row by row, in step with x.
                yi++;
            }
            // Advances to the next row's first pixel in pix.
            yw += width;
        }
        // Vertical pass
        for (int x = 0; x < width; x++) {
            // Each column starts from zero sums, so nothing carries over from the previous column.
            blueSum = 0;
            greenSum = 0;
            redSum = 0;
            blueOutSum = 0;
            greenOutSum = 0;
            redOutSum = 0;
            blueInSum = 0;
            greenInSum = 0;
            redInSum = 0;
            int i = -radius;
            // yp starts radius rows above the top; Math.max(0, yp) maps those rows to row 0,
            // repeating the top edge like the horizontal pass repeats the left edge.
            int yp = i * width;
            for (; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                stackPixel = stack[i + radius];

                stackPixel[0] = r[yi];
                stackPixel[1] = g[yi];
                stackPixel[2] = b[yi];

                // Same triangle weights as the horizontal pass, applied to the horizontally
                // blurred values.
                weight = r1 - Math.abs(i);

                redSum += r[yi] * weight;
                greenSum += g[yi] * weight;
                blueSum += b[yi] * weight;

                if (i > 0) {
                    redInSum += stackPixel[0];
                    greenInSum += stackPixel[1];
                    blueInSum += stackPixel[2];
                } else {
                    redOutSum += stackPixel[0];
                    greenOutSum += stackPixel[1];
                    blueOutSum += stackPixel[2];
                }

                // yp stops advancing at the last row, so a window taller than the image repeats
                // the bottom row instead of indexing past the arrays.
                if (i < hm) {
                    yp += width;
                }
            }
            stackIndex = radius;
            // yi now walks down column x, one row of width pixels per step.
            yi = x;
            for (int y = 0; y < height; y++) {
                // Preserve alpha channel: ( 0xff000000 & pix[yi] )
                pix[yi] = ( 0xff000000 & pix[yi] ) | ( dv[redSum] << 16 ) | ( dv[greenSum] << 8 ) | dv[blueSum];

                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;

                // Oldest slot in the column window, dropped from the out-sum before being reused.
                stackPixel = stack[(stackIndex - radius + div) % div];

                redOutSum -= stackPixel[0];
                greenOutSum -= stackPixel[1];
                blueOutSum -= stackPixel[2];

                // Row offsets depend only on y, so they are computed for the first column and
                // reused; the value is already multiplied by width.
                if (x == 0) {
                    vmin[y] = Math.min(y + r1, hm) * width;
                }
                // Index of the pixel entering at the bottom, repeating the last row past the edge.
                pixel = vmin[y] + x;

                stackPixel[0] = r[pixel];
                stackPixel[1] = g[pixel];
                stackPixel[2] = b[pixel];

                redInSum += stackPixel[0];
                greenInSum += stackPixel[1];
                blueInSum += stackPixel[2];

                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;

                // The new center moves from the in-sum to the out-sum, as in the horizontal pass.
                stackIndex = (stackIndex + 1) % div;
                stackPixel = stack[stackIndex];

                redOutSum += stackPixel[0];
                greenOutSum += stackPixel[1];
                blueOutSum += stackPixel[2];

                redInSum -= stackPixel[0];
                greenInSum -= stackPixel[1];
                blueInSum -= stackPixel[2];

                // Moves one row down in the same column.
                yi += width;
            }
        }

        Log.e("pix", width + " " + height + " " + pix.length);
        // Writes the blurred pixels into the mutable copy, leaving the input bitmap untouched.
        bitmap.setPixels(pix, 0, width, 0, 0, width, height);

        return (bitmap);
    }


    /**
     * Scales so the shorter side becomes 500 pixels, then frames it with border pixels of white on
     * every side. Example: 1000x750 becomes 500x375, then 666x500, then 706x540 with border 20;
     * 600x900 becomes 500x750, then 540x790.
     */
    public Bitmap addBorder(Bitmap bmp,int border) {
        // The first scale fixes the width at 500 and keeps the aspect ratio through integer
        // arithmetic.
        Bitmap bmpScaled=Bitmap.createScaledBitmap(bmp, 500, bmp.getHeight() * 500 / bmp.getWidth(), false);

        // A portrait result is rescaled to the same width, a landscape one so that its height is
        // 500; a square stays 500x500.
        if(bmpScaled.getWidth()<bmpScaled.getHeight()){
            bmpScaled=Bitmap.createScaledBitmap(bmpScaled, 500, bmpScaled.getHeight() * 500 / bmpScaled.getWidth(), false);
        }else if(bmpScaled.getWidth()>bmpScaled.getHeight()){
            bmpScaled=Bitmap.createScaledBitmap(bmpScaled, bmpScaled.getWidth() * 500 / bmpScaled.getHeight(),500, false);
        }
        // Keeps the scaled bitmap's config, so an RGB_565 input from decodeSampled stays RGB_565.
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmpScaled.getWidth()+ border *2, bmpScaled.getHeight() + border *2, bmpScaled.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        // The white fill is what remains visible as the border around the drawn photo.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmpScaled, border, border, null);
        Log.d("bmp",""+bmpScaled.getWidth());
        return bmpWithBorder;
    }

    /**
     * Writes a JPEG at quality 100 into a folder on external storage, asks the media scanner to
     * index it, and returns its path, or "" when opening or writing fails; called from SaveTask's
     * background thread.
     */
    public String saveBitmap(Bitmap bmp) {
        File ImagesFolder = new File(Environment.getExternalStorageDirectory(), "Fire Text Photo Frame folder");
        // The result of mkdir is not checked; if the folder cannot be made, opening the stream
        // fails and the outer catch returns "".
        ImagesFolder.mkdir();
        Calendar c = Calendar.getInstance();

        // The name joins the date and time fields, each at least two digits, without separators.
        // Calendar.MONTH counts from zero.
        String name = intToString(c.get(Calendar.MONTH)) + intToString(c.get(Calendar.DAY_OF_MONTH)) + intToString(c.get(Calendar.YEAR)) + intToString(c.get(Calendar.HOUR_OF_DAY)) + intToString(c.get(Calendar.MINUTE)) + intToString(c.get(Calendar.SECOND));
        name += ".jpg";
        File file = new File(ImagesFolder, name);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // Indexing starts only after the stream is flushed and closed, so the scanner
                // reads the complete file.
                scanFile(file.toString());
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // The inner catch closes the stream and falls through to return "", so a failed
                // compress reports failure rather than a partial path.
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Looks up the file path stored in the media provider's DATA column; returns the URI's own
     * path when the query returns no cursor, and null when there is no row or no such column.
     */
    public String getPathFromUri(Uri contentUri){
        Cursor cursor = getContentResolver().query(contentUri, new String [] {MediaStore.Images.Media.DATA}, null, null, null);
        if(cursor == null)
            return contentUri.getPath();
        int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // A null result is treated by onActivityResult as a picture it cannot load, and nothing is
        // added.
        String path = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
        cursor.close();
        return path;
    }

    /**
     * Order matters in onRequestPermissionsResult: grantResults[0] is the answer for the first
     * entry, read access.
     */
    private static String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Checks only the write permission but requests both; request code 1 sends the answer to
     * onRequestPermissionsResult.
     */
    public void requestStoragePermission(Activity activity) {
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){

            ActivityCompat.requestPermissions(activity, permissions,1);
        }
    }

    /**
     * Held in a field so the anonymous client can reach the connection from its callbacks; each
     * call to scanFile replaces it.
     */
    MediaScannerConnection scanner;
    /**
     * Connects, scans path once connected, and disconnects when the scan completes; the steps run
     * in that order through the client callbacks.
     */
    public void scanFile(String path) {
        scanner = new MediaScannerConnection (this, new MediaScannerConnection.MediaScannerConnectionClient () {
            @Override
            public void onMediaScannerConnected() {
                scanner.scanFile(path, null);
                Log.i("msClient obj", "connection established");
            }
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Disconnecting in the completion callback ends the connection only after the scan
                // has finished.
                scanner.disconnect();
                Log.i("msClient obj", "scan completed");
            }
        });
        scanner.connect();
    }

    /**
     * supportsAlpha is passed to the dialog; the color button passes false.
     */
    void openColorPicker(boolean supportsAlpha) {
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this,  pickerColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {

            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                pickerColor = color;
                // Formatting as #aarrggbb and parsing back gives the same ARGB int that was
                // picked.
                String hex = String.format("#%08x", color);
                // The image is cleared so the plain color background shows over the whole frame
                // view.
                frameView.setImageDrawable(null);
                frameView.setBackgroundColor(Color.parseColor(hex));

            }
        });
        ambilWarnaDialog.show();
    }

    /**
     * Pads values below 10 with one leading zero, e.g. 5 becomes "05" while 45 stays "45"; larger
     * numbers are returned unchanged.
     */
    public String intToString(int number) {
        return (number < 10 ? "0" : "") + number;
    }

    /**
     * Routes each returned activity by request code: 2000 is the done screen, 1 sets
     * backgroundView, 2 is the camera photo, 3 a blurred backdrop for frameView, 4 a gallery photo
     * overlay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The done screen returning 2000 closes this editor too.
        if (resultCode== 2000 && requestCode== 2000) {

            finish();
        }
        // A 4000 result is passed on to this activity's own caller before closing.
        if (resultCode== 4000 && requestCode== 2000) {
            setResult(4000);
            finish();
        }
        if (resultCode == RESULT_OK) {
            // Codes 1 and 2 are tested by separate ifs and 3 and 4 by an if-else; only one can
            // match a given code.
            if (requestCode == 1) {
                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
                // The picked URI is turned into a file path because the images are decoded with
                // BitmapFactory.decodeFile.
                selectedPath = getPathFromUri(selectedImageUri);

                if (selectedPath == null) {
                    System.out.println("picasa image!");
                } else {
                    Bitmap bmp = BitmapFactory.decodeFile(selectedPath);
                    if (bmp == null) {
                        return; // not a picture that decodes
                    }
                    int w = bmp.getWidth();
                    int h = bmp.getHeight();
                    float aspect = (float) w / h;

                    // Only images wider than the screen are shrunk, keeping aspect: with
                    // screenWidth 1080, 3000x2000 has aspect 1.5 and becomes 1080x720.
                    if (w > screenWidth) {
                        bmp = Bitmap.createScaledBitmap(bmp, screenWidth, (int) (screenWidth / aspect), false);
                    }

                    backgroundView.setBitmap(bmp);

                    System.out.println("local image");
                }
            }if (requestCode == 2) {
                // Same file name and folder that CameraClickListener gives the camera as its
                // output, so the two must stay in step.
                String fileName = "image.jpg";

                File imgFile = new File(Environment.getExternalStorageDirectory()+File.separator +fileName);
                // Sampling keeps full-resolution camera photos from taking too much memory; the
                // result goes through addBorder, which rescales the shorter side to 500 anyway.
                Bitmap result = decodeSampled(imgFile.getAbsolutePath(),1000,700);

                // The 20-pixel white border and 500-pixel shorter side make the photo an overlay
                // ready to place.
                result=addBorder(result,20);
                addImageOverlay(result);
            } if (requestCode == 3) {
                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
                selectedPath = getPathFromUri(selectedImageUri);

                if (selectedPath == null) {
                    System.out.println("picasa image!");
                } else {
                    Bitmap bmp = BitmapFactory.decodeFile(selectedPath);
                    if (bmp == null) {
                        return; // not a picture that decodes
                    }
                    // Stretched to a fixed 900x1200 (3:4, like the container) whatever the source
                    // aspect, so the blur cost is the same for every pick.
                    bmp = Bitmap.createScaledBitmap(bmp, 900, 1200, false);

                    // Radius 40 at scale 1.0 yields a heavily blurred 900x1200 backdrop that
                    // replaces the frame image.
                    bmp=this.blur(bmp, 1.0f, 40);
                    frameView.setImageBitmap(bmp);

                    System.out.println("local image");
                }
            }else if (requestCode == 4) {
                // Same path lookup and width cap as code 1, but the result becomes a bordered
                // overlay instead of the background.
                Uri selectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
                selectedPath = getPathFromUri(selectedImageUri);

                if (selectedPath == null) {
                    System.out.println("picasa image!");
                } else {
                    Bitmap bmp = BitmapFactory.decodeFile(selectedPath);
                    if (bmp == null) {
                        return; // not a picture that decodes
                    }
                    int w = bmp.getWidth();
                    int h = bmp.getHeight();
                    float aspect = (float) w / h;

                    if (w > screenWidth) {
                        bmp = Bitmap.createScaledBitmap(bmp, screenWidth, (int) (screenWidth / aspect), false);
                    }
                    bmp=addBorder(bmp,20);
                    addImageOverlay(bmp);

                    System.out.println("local image");
                }

            }

        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this and the fullscreen flag
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        tempLayout =new RelativeLayout(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fire_activity_one_frame_free);
        // The permission answer arrives in onRequestPermissionsResult, which opens the gallery
        // picker once access is granted.
        requestStoragePermission(this);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        Intent intent = getIntent();
        // Chooses the starting frame; 0, when the extra is missing, and values outside 1 to 51
        // keep background_0.
        int num_frame = intent.getIntExtra("number_frame", 0);
        frameView=new ImageView(this);
        frameView.setImageBitmap(loadAsset(this,"Background/background_0.png"));
        Display display = getWindowManager().getDefaultDisplay();
        // Sizes come from the default display in pixels and drive every position and size computed
        // below.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        topBar= new LinearLayout(this);
        ActionBar.LayoutParams param;
        param = new ActionBar.LayoutParams(screenWidth, screenWidth*16/12);
        topBar.setX(0);
        topBar.setY(screenHeight/5);
        topBar.setLayoutParams(param);
        topBar.setBackgroundColor(Color.parseColor("#ffffff"));

        // Values 1 and 2 both load f1_1; every later value n up to 51 loads f1_(n-1), e.g. 10
        // gives f1_9.
        switch (num_frame)
        {
            case 1:
            case 2:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_1.png"));
                break;
            case 3:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_2.png"));
                break;
            case 4:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_3.png"));
                break;
            case 5:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_4.png"));
                break;
            case 6:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_5.png"));
                break;
            case 7:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_6.png"));
                break;
            case 8:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_7.png"));
                break;
            case 9:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_8.png"));
                break;
            case 10:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_9.png"));

                break;
            case 11:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_10.png"));
                break;
            case 12:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_11.png"));
                break;
            case 13:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_12.png"));
                break;
            case 14:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_13.png"));
                break;
            case 15:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_14.png"));
                break;
            case 16:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_15.png"));
                break;
            case 17:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_16.png"));
                break;
            case 18:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_17.png"));
                break;
            case 19:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_18.png"));
                break;
            case 20:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_19.png"));
                break;
            case 21:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_20.png"));
                break;
            case 22:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_21.png"));
                break;
            case 23:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_22.png"));
                break;
            case 24:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_23.png"));
                break;
            case 25:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_24.png"));
                break;
            case 26:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_25.png"));
                break;
            case 27:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_26.png"));
                break;
            case 28:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_27.png"));
                break;
            case 29:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_28.png"));
                break;
            case 30:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_29.png"));
                break;
            case 31:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_30.png"));
                break;
            case 32:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_31.png"));
                break;
            case 33:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_32.png"));
                break;
            case 34:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_33.png"));
                break;
            case 35:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_34.png"));
                break;
            case 36:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_35.png"));
                break;
            case 37:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_36.png"));
                break;
            case 38:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_37.png"));
                break;
            case 39:

                frameView.setImageBitmap(loadAsset(this,"Frame/f1_38.png"));
                break;
            case 40:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_39.png"));
                break;
            case 41:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_40.png"));
                break;
            case 42:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_41.png"));
                break;
            case 43:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_42.png"));
                break;
            case 44:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_43.png"));
                break;
            case 45:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_44.png"));
                break;
            case 46:

                frameView.setImageBitmap(loadAsset(this,"Frame/f1_45.png"));
                break;
            case 47:

                frameView.setImageBitmap(loadAsset(this,"Frame/f1_46.png"));
                break;
            case 48:

                frameView.setImageBitmap(loadAsset(this,"Frame/f1_47.png"));
                break;
            case 49:

                frameView.setImageBitmap(loadAsset(this,"Frame/f1_48.png"));
                break;
            case 50:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_49.png"));
                break;
            case 51:
                frameView.setImageBitmap(loadAsset(this,"Frame/f1_50.png"));
                break;
        }



        backgroundView=(fire_ViewCustom)findViewById(R.id.bk1);

        bottomBar= new LinearLayout(this);
        param = new ActionBar.LayoutParams(screenWidth, screenWidth*16/12);
        bottomBar.setX(0);
        bottomBar.setY(0);
        bottomBar.setLayoutParams(param);
        bottomBar.setBackgroundColor(Color.parseColor("#98cfaf"));
        // The container is 0.88 of the screen width, centered, with height width times 16/12. With
        // screenWidth 1080: width 950, x (int)129.6/2 = 64, height 1267, top at screenHeight/13.
        layoutContainer=(FrameLayout)findViewById(R.id.layout_view);
        layoutContainer.setY(screenHeight / 13);
        layoutContainer.setX((int) (screenWidth - 0.88 * screenWidth) / 2);
        layoutContainer.getLayoutParams().width= (int) (0.88 * screenWidth) ;
        layoutContainer.getLayoutParams().height= (int) (screenWidth * 0.88 * 16.0 / 12.0) ;
        // Tapping the backdrop clears edit mode on both selected overlays.
        frameView.setOnClickListener(new ClearSelectionListener());
        // Added first, so every overlay added later draws above it.
        layoutContainer.addView(frameView);
        galleryButton = new Button(this);
        // Top-row buttons are screenHeight/12 tall with width to height kept at 400:237; with
        // screenHeight 1920 that is 160 tall and 160*400/237 = 270 wide, integer division applied
        // left to right.
        param = new ActionBar.LayoutParams(screenHeight/12*400/237, screenHeight/12);
        // Each top button is centered in one quarter of the screen width; the gallery takes
        // quarter 0, camera 1, save 2, share 3.
        galleryButton.setX((screenWidth/4-screenHeight/12*400/237)/2);
        galleryButton.setY(0);
        galleryButton.setLayoutParams(param);
        galleryButton.setBackgroundResource(R.drawable.btn1);

        galleryButton.setOnClickListener(new GalleryClickListener());

        cameraButton = new Button(this);
        cameraButton.setX(screenWidth/4+(screenWidth/4-screenHeight/12*400/237)/2);
        cameraButton.setY(0);
        cameraButton.setLayoutParams(param);
        cameraButton.setBackgroundResource(R.drawable.btn2);

        cameraButton.setOnClickListener(new CameraClickListener());

        saveButton = new Button(this);
        saveButton.setX(screenWidth/2+(screenWidth/4-screenHeight/12*400/237)/2);
        saveButton.setY(0);
        saveButton.setLayoutParams(param);
        saveButton.setBackgroundResource(R.drawable.btn3);

        saveButton.setOnClickListener(new SaveClickListener());

        shareButton = new Button(this);
        shareButton.setX(screenWidth*3/4+(screenWidth/4-screenHeight/12*400/237)/2);
        shareButton.setY(0);
        shareButton.setLayoutParams(param);
        shareButton.setBackgroundResource(R.drawable.btn4);

        shareButton.setOnClickListener(new ShareClickListener());

        stickerButton = new Button(this);
        // Bottom-row buttons are screenHeight/13 tall with width to height kept at 400:218; with
        // screenHeight 1920 that is 147 by 269.
        param = new ActionBar.LayoutParams(screenHeight/13*400/218, screenHeight/13);
        stickerButton.setX(screenWidth*1/4+(screenWidth*1/4-screenHeight/13*400/218)/2);
        // The bottom row starts screenHeight/12 above the bottom edge, e.g. 1920 - 160 = 1760; the
        // color button takes quarter 0, sticker 1, image 2, bubble 3.
        stickerButton.setY(screenHeight-screenHeight/12);
        stickerButton.setLayoutParams(param);
        stickerButton.setBackgroundResource(R.drawable.btn9);

        stickerButton.setOnClickListener(new StickerClickListener());
        imageButton = new Button(this);
        imageButton.setX(screenWidth*2/4+(screenWidth*1/4-screenHeight/13*400/218)/2);
        imageButton.setY(screenHeight-screenHeight/12);
        imageButton.setLayoutParams(param);
        imageButton.setBackgroundResource(R.drawable.btn15);

        imageButton.setOnClickListener(new PickImageListener());
        bubbleButton = new Button(this);
        bubbleButton.setX(screenWidth*3/4+(screenWidth*1/4-screenHeight/13*400/218)/2);
        bubbleButton.setY(screenHeight-screenHeight/12);
        bubbleButton.setLayoutParams(param);
        bubbleButton.setBackgroundResource(R.drawable.btn11);
        bubbleButton.setOnClickListener(new BubbleClickListener());


        fire_HorizontalListView listView = (fire_HorizontalListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new BackgroundItemClickListener());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // screenHeight divided by this is about the display density when both heights agree, so
        // the list and rotate row sit 60 and 75 density-independent pixels above the bottom row.
        float heightScreenDIP = metrics.heightPixels / metrics.density;

        listView.setAdapter(frameAdapter);
        listView.setBackgroundColor(Color.parseColor("#ffffff"));

        // With density 3, screenHeight/heightScreenDIP is 3 and the list sits 180 pixels above the
        // bottom row.
        listView.setY(screenHeight - screenHeight / 13-screenHeight/heightScreenDIP*60);

        leftRotateButton = new Button(this);
        leftRotateButton.setX(screenWidth*0/4+(screenWidth*1/4-screenHeight/13*400/218)/2);
        leftRotateButton.setY(screenHeight-screenHeight/13-screenHeight/heightScreenDIP*75);
        // The rotate and nudge buttons reuse the bottom row's size params.
        leftRotateButton.setLayoutParams(param);
        leftRotateButton.setBackgroundResource(R.drawable.btn8);

        leftRotateButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Quarter turns pass -1 or 1 to rotateQuarter, nudges pass -1 or 1 to
                // nudgeRotation, all on backgroundView.
                backgroundView.rotateQuarter(-1);
            }
        });


        leftNudgeButton = new Button(this);
        leftNudgeButton.setX(screenWidth*1/4+(screenWidth*1/4-screenHeight/13*400/218)/2);
        leftNudgeButton.setY(screenHeight-screenHeight/13-screenHeight/heightScreenDIP*75);
        leftNudgeButton.setLayoutParams(param);
        leftNudgeButton.setBackgroundResource(R.drawable.btn5);

        leftNudgeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                backgroundView.nudgeRotation(-1);
            }
        });

        rightNudgeButton = new Button(this);
        rightNudgeButton.setX(screenWidth*2/4+(screenWidth*1/4-screenHeight/13*400/218)/2);
        rightNudgeButton.setY(screenHeight-screenHeight/13-screenHeight/heightScreenDIP*75);
        rightNudgeButton.setLayoutParams(param);
        rightNudgeButton.setBackgroundResource(R.drawable.btn6);

        rightNudgeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                backgroundView.nudgeRotation(1);
            }
        });

        rightRotateButton = new Button(this);
        rightRotateButton.setX(screenWidth*3/4+(screenWidth*1/4-screenHeight/13*400/218)/2);
        rightRotateButton.setY(screenHeight-screenHeight/13-screenHeight/heightScreenDIP*75);
        rightRotateButton.setLayoutParams(param);
        rightRotateButton.setBackgroundResource(R.drawable.btn7);

        rightRotateButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                backgroundView.rotateQuarter(1);
            }
        });
        colorButton = new Button(this);
        colorButton.setX(screenWidth*0/4+(screenWidth*1/4-screenHeight/13*400/218)/2);
        colorButton.setY(screenHeight-screenHeight/12);
        colorButton.setLayoutParams(param);
        colorButton.setBackgroundResource(R.drawable.btn14);

        colorButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openColorPicker(false);
            }
        });

        // All four rotate and nudge buttons are created and added but start hidden.
        leftRotateButton.setVisibility(View.GONE);
        leftNudgeButton.setVisibility(View.GONE);
        rightNudgeButton.setVisibility(View.GONE);
        rightRotateButton.setVisibility(View.GONE);



        rootLayout.addView(galleryButton);
        rootLayout.addView(cameraButton);
        rootLayout.addView(saveButton);
        rootLayout.addView(shareButton);
        rootLayout.addView(stickerButton);
        rootLayout.addView(imageButton);
        rootLayout.addView(colorButton);
        rootLayout.addView(bubbleButton);

        rootLayout.addView(leftRotateButton);
        rootLayout.addView(leftNudgeButton);
        rootLayout.addView(rightNudgeButton);
        rootLayout.addView(rightRotateButton);



        // Created after the buttons but before onResume can add stickers or bubbles, which needs
        // both this list and optionsDialog.
        layers = new ArrayList<View>();

        optionsDialog = new ItemOptionsDialog(this);
        // The dialog hands back the view it edited, which onEdit set from a text overlay, so the
        // cast holds.
        optionsDialog.setTextEditCallback(new ItemOptionsDialog.TextEditCallback() {
            @Override
            public void onTextEdited(View v, String text) {
                ((TextOverlayView) v).setText(text);

            }
        });

        // The color shows wherever the frame image is transparent or missing, e.g. when loadAsset
        // returned null.
        frameView.setBackgroundColor(Color.rgb(100, 100, 50));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only asks the VM to collect; it may run the collection later or not at all.
        System.gc();
    }

    class GalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Request code 4 makes the picked photo a bordered overlay.
            startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 4);
        }
    }

    class BackgroundItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position n loads Background/background_n.png into the frame view, replacing any
            // frame, blur or picked color image.
            frameView.setImageBitmap(loadAsset(fire_FreeCollage.this,"Background/background_"+(position)+".png"));
        }
    }

    class CameraClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes here; request code 2 reads the same path back in onActivityResult.
            cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
            // The camera receives a content URI from the FileProvider, whose authority must match
            // a provider declared for this app or getUriForFile throws.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fire_FreeCollage.this, "com.aldaren.firephotoeffect.provider", cameraFile));
            startActivityForResult(cameraIntent, 2);
        }
    }

    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Edit mode is cleared before capture so that no overlay is in edit mode when the
            // container is drawn into the bitmap.
            if (selectedImage != null) {
                selectedImage.setInEdit(false);
            }

            if (selectedText != null) {
                selectedText.setInEdit(false);
            }

            // To save the image
            new SaveTask(captureView(layoutContainer), false).execute();
        }
    }

    class BubbleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Started without a result; the chosen bubble and font come back through preferences
            // read in onResume.
            Intent it = new Intent(fire_FreeCollage.this, fire_ListBubble.class);
            startActivity(it);
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (selectedImage != null) {
                selectedImage.setInEdit(false);
            }

            if (selectedText != null) {
                selectedText.setInEdit(false);
            }

            // To share the image
            new SaveTask(captureView(layoutContainer), true).execute();
        }
    }

    /**
     * Only request code 1 is handled; other codes fall out of the switch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // grantResults[0] answers READ_EXTERNAL_STORAGE, the first entry; once granted the
                // gallery opens with code 4, so the first photo becomes an overlay.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 4);

                } else {

                    // True when the user declined but may still be asked again; false after a
                    // permanent refusal, which leads to the settings dialog instead.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(fire_FreeCollage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (showRationale) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fire_FreeCollage.this);
                        builder.setMessage("You won't be able to create Fire Text without giving access to your device's storage. Will you allow access to your device's storage? If you select no, you will exit this editor.");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback parameter named permissions shadows the static
                                // array, so the class name selects the field.
                                ActivityCompat.requestPermissions(fire_FreeCollage.this, fire_FreeCollage.permissions, 1);
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        permissionDialog = builder.create();
                        // Non-cancelable, so the user must answer yes or no.
                        permissionDialog.setCancelable(false);
                        permissionDialog.show();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fire_FreeCollage.this);
                        builder.setMessage("You can always change your permissions by going to Setting / Apps / Fire Text / Permission").setTitle("Need access to storage");

                        // Opens this app's details screen and closes the editor, which must be
                        // started again after the permission changes.
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        permissionDialog = builder.create();
                        permissionDialog.setCanceledOnTouchOutside(false);
                        permissionDialog.setCancelable(false);
                        permissionDialog.show();
                    }
                }
                return;
        }
    }

    /**
     * Runs saveBitmap off the UI thread; the constructor must be called on the UI thread because
     * it shows the progress dialog that onPostExecute dismisses.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void>{
        Bitmap bitmap;
        private boolean share;
        public SaveTask(Bitmap bitmap, boolean share) {
            this.bitmap = bitmap;
            this.share = share;
            // Stored in the shared progressDialog field, so onPostExecute dismisses whichever
            // dialog the latest task created.
            progressDialog = new ProgressDialog(fire_FreeCollage.this);
            progressDialog.setMessage("Saving..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The result goes through the savedPath field rather than the task's return value.
            savedPath = saveBitmap(bitmap);
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // A failed save ("") is reported and nothing opens. Otherwise the else branch, when not
            // sharing, opens the done screen with request code 2000.
            if (savedPath.equals("")) {
                Toast.makeText(fire_FreeCollage.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }
            if ((!savedPath.equals("")) && share) {
                // The shared file is passed as a FileProvider URI with a read grant, so the
                // receiving app can open it.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                share.putExtra(Intent.EXTRA_TEXT, "Share photo with Fire Text Photo Frame");
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(fire_FreeCollage.this, "com.aldaren.firephotoeffect.provider", new File(savedPath)));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share via"));
            }else{
                Toast.makeText(fire_FreeCollage.this, "Save complete to Fire Text Photo Frame folder folder", Toast.LENGTH_LONG).show();
                Intent it = new Intent(fire_FreeCollage.this, fire_FreeCollageDone.class);
                it.putExtra("link_photo_es", savedPath);
                // The done screen's result comes back to onActivityResult under request code 2000.
                startActivityForResult(it, 2000);
            }
        }
    }


    /**
     * Attached to frameView, so a tap on the backdrop leaves no overlay in edit mode.
     */
    class ClearSelectionListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (selectedImage != null) {
                selectedImage.setInEdit(false);
            }

            if (selectedText != null) {
                selectedText.setInEdit(false);
            }
        }
    }

    class PickImageListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Request code 3 turns the picked photo into a blurred 900x1200 backdrop for
            // frameView.
            startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 3);

        }
    }

    class StickerClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Started without a result; the sticker choice comes back through preferences read in
            // onResume.
            Intent it=new Intent(fire_FreeCollage.this,fire_ListSticker.class);
            startActivity(it);
        }

    }


    /**
     * Picks up a sticker or bubble chosen on another screen; each flag is read and then reset to
     * -1, so a choice is added once and not again on the next resume.
     */
    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The id defaults to -1, but it is only used when the flag below equals 1.
        int stickerId = prefs.getInt("com.vt.ringpattern.sticker_id", -1);
        int stickerTrue = prefs.getInt("com.vt.ringpattern.sticker_id.true", -1);
        if(stickerTrue == 1){
            // Sticker id n loads Sticker/sticker_n.png, added as an image overlay and selected.
            Bitmap bitmap = loadAsset(fire_FreeCollage.this, "Sticker/sticker_" + stickerId + ".png");
            addImageOverlay(bitmap);
        }
        // Reset even when nothing was added, so a stale flag never survives this resume.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("com.vt.ringpattern.sticker_id.true", -1);
        edit.apply();


        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(this);
        // Bubble and font ids default to 1 when unset; they matter only when the bubble flag
        // equals 1.
        int bubbleId = prefs2.getInt("com.vt.ringpattern.bubble_id", 1);
        int bubbleTrue = prefs2.getInt("com.vt.ringpattern.bubble_id.true", -1);
        int fontId = prefs2.getInt("com.vt.ringpattern.font_id", 1);
        if(bubbleTrue == 1){
            // Fonts 0, 1, 3, 4, 5, 7, 8, 9, 11, 12, 15 and 18 load as .ttf, any other id as .otf;
            // e.g. font 3 gives fonts/font_ori_3.ttf and font 2 gives fonts/font_ori_2.otf.
            if(fontId == 0 || fontId == 1 || fontId == 3 || fontId == 4 || fontId == 5 || fontId == 7 || fontId == 8 || fontId == 9 || fontId == 11 || fontId == 12 || fontId == 15 || fontId == 18){
                addTextOverlay(loadAsset(this, "Bubble/bubble_" + bubbleId + ".png"), Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + fontId + ".ttf"));
            }else {
                addTextOverlay(loadAsset(this, "Bubble/bubble_" + bubbleId + ".png"), Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + fontId + ".otf"));
            }
        }
        // Same reset as for stickers, so the bubble is added only on the resume right after it was
        // chosen.
        SharedPreferences.Editor bubbleEditor = prefs2.edit();
        bubbleEditor.putInt("com.vt.ringpattern.bubble_id.true", -1);
        bubbleEditor.apply();
    }
}

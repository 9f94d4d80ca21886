/*
 * Builds a square photo composition on screen: a frame image over a blurred background clipped by
 * a mask, two frame views that hold user photos, and movable text and image overlays on top, then
 * saves or shares a snapshot of it. onCreate sizes every part from the screen width, chooses the
 * starting frame and mask from the "number_frame" extra, and adds the buttons. Each button either
 * acts on the frame view at selectedFrameIndex or starts another activity, whose result returns
 * through onActivityResult under request code 1, 2, 3, the crop code or 2000. A gallery pick is
 * corrected for orientation, shrunk, set into the selected frame view and then cropped square, and
 * the crop is blurred and masked into the background. Stickers and text bubbles arrive through
 * shared preferences read in onResume, while save and share capture the canvas and write a JPEG on
 * a background task.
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen size and the current overlays are static, so they are shared by every instance of this
 * activity and hold the values from the most recent onCreate and selection.
 */
public class fire_OneFrame extends AppCompatActivity {

    /**
     * Static, so the selection outlives a single instance; null until the first overlay of that
     * kind is added. Save and share check both for null before taking them out of edit mode.
     */
    public static TextOverlayView currentTextView;
    public static ImageOverlayView currentImageView;


    /**
     * Both permissions are requested together under request code 1, here and again from the YES
     * button of the rationale dialog.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    private static String[] imgs = {"demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
            "demo1.png",
    };

    /**
     * Index into frameViews of the frame view that photo results and the rotate and nudge buttons
     * act on. The loops over frameViews touch only the entry whose position equals it, so a value
     * outside 0..1 makes them do nothing.
     */
    public static int selectedFrameIndex = 0;
    /**
     * Set from the default display in onCreate and used as the side of the square canvas,
     * background bitmap, masks and overlay layer, so applyMask and the result handlers rely on
     * onCreate having run.
     */
    static int screenWidth;
    static int screenHeight;
    ImageView frameImageView;
    private ImageView clipImageView;
    private LinearLayout  topLayout,
            backgroundLayout;
    private FrameLayout photoFrameLayout, overlayLayout;
    private RelativeLayout rootLayout,
            tempLayout;
    private Button pickPhotoButton,
            cameraButton,
            saveButton,
            shareButton,
            stickerButton,
            toggleModeButton,
            pictureButton,
            bubbleButton,
            leftRotateButton,
            leftNudgeButton,
            rightNudgeButton,
            rightRotateButton;
    private fire_ViewCustom mainFrameView;
    ProgressDialog progressDialog;
    private ArrayList<fire_ViewCustom> frameViews = new ArrayList<>();
    /**
     * Holds a blank bitmap until onCreate replaces it with the first background asset; a crop
     * result later replaces it with a blurred copy, which a frame choice then re-masks without
     * blurring again.
     */
    private Bitmap sourceBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
    private File cameraFile;
    private String selectedImagePath;
    /**
     * True while the horizontal frame list is shown and the four edit buttons are hidden; the
     * toggle button flips it after swapping their visibility.
     */
    private boolean isListVisible = true;
    /**
     * Written by SaveTask on its worker thread and read in onPostExecute; an empty string stands
     * for a failed save.
     */
    private String savedPath = "";
    /**
     * Feeds 26 frame thumbnails to the horizontal list; positions 0..25 are also the frame and
     * mask asset numbers that FrameItemClickListener loads for a tapped item.
     */
    private BaseAdapter frameAdapter = new BaseAdapter() {
        private View.OnClickListener itemClickListener = new FrameThumbClickListener();

        @Override
        public int getCount() {
            return 26;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call and convertView is not reused, so each row
            // scrolled into view decodes its thumbnail asset again.
            View frameItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fire_viewitem_square, null);
            ImageView frameImageView = (ImageView) frameItemView.findViewById(R.id.imageFrame);
            frameImageView.setImageBitmap(loadAsset(fire_OneFrame.this, "ThumbFrameSmall/ti1_" + position + ".jpg"));
            // The position is stored as the view id so a click handler can tell which frame the
            // thumbnail stands for, as FrameThumbClickListener does.
            frameImageView.setId(position);

            return frameItemView;
        }

        class FrameThumbClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Reads the frame number back from the id set in getView; for example a view with
                // id 4 loads "Frame/f1_4.png" into the frame image.
                frameImageView.setImageBitmap(loadAsset(fire_OneFrame.this, "Frame/f1_" + v.getId() + ".png"));
            }
        }
    };

    /**
     * Decodes one image from the packaged assets. A missing path is caught and gives null, and a
     * file that exists but does not decode also gives null, since BitmapFactory.decodeStream
     * returns null in that case.
     */
    public static Bitmap loadAsset(Context context, String assetsPath) {
        Bitmap result = null;
        try {
            InputStream inputStream = context.getAssets().open(assetsPath);
            result = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            // a missing asset yields null
        }
        return result;
    }

    /**
     * postRotate turns about the origin, and Bitmap.createBitmap places the result in a new bitmap
     * sized to the rotated bounds, so 90 or 270 swaps the sides, for example 400x300 becomes
     * 300x400. Filtering is on.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A scale of -1 on an axis mirrors the image along it, and both flags together give the same
     * result as a 180-degree turn. The new bitmap keeps the source size.
     */
    public static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Renders a view into a new ARGB bitmap of its current size, so the view must already be laid
     * out; a zero width or height makes Bitmap.createBitmap throw.
     */
    public static Bitmap captureView(View v) {
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        Drawable backgroundDrawable = v.getBackground();
        // The fill comes before the view draws, so areas the view leaves transparent become its
        // background or white; the snapshot is later stored as JPEG, which has no alpha.
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        v.draw(canvas);
        return screenshot;
    }

    /**
     * Decodes a file at reduced resolution in two passes: the first, with inJustDecodeBounds set,
     * reads only the size into options, and the second decodes pixels with the computed
     * inSampleSize.
     */
    public static Bitmap decodeSampledBitmap(String path,
                                             int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        // RGB_565 stores two bytes per pixel instead of four and has no alpha, halving the memory
        // of a large camera photo.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Example with reqWidth 1000 and reqHeight 700 on a 3000x4000 image: round(4000/700) gives
        // 6, and 3000/6 = 500 is within 1000, so 6 stays. On a 4000x1000 image the height gives 1,
        // but 4000 exceeds 1000, so round(4000/1000) = 4 is used. The decoder may still round the
        // value down to a power of two.
        int inSampleSize = 1;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        int expectedWidth = width / inSampleSize;
        // The width ratio replaces the height ratio rather than being combined with it, and is
        // used only when dividing by the height ratio still leaves the image wider than reqWidth.
        if (expectedWidth > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);

        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Creates a text overlay that shows the bubble bitmap in the given font, wires its callbacks
     * to overlayViews and the overlay layer, and makes it the one being edited. onResume calls it
     * when a bubble was chosen.
     */
    private void addTextOverlay(Bitmap originalBitmap, Typeface typeface) {
        final TextOverlayView textOverlayView = new TextOverlayView(this, -1, 0L);
        textOverlayView.setFont(typeface);
        textOverlayView.setImageBitmap(originalBitmap);
        textOverlayView.setOperationListener(new TextOverlayView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Deleting removes the overlay from both overlayViews and the layer, so the two
                // stay in step.
                fire_OneFrame.this.overlayViews.remove(textOverlayView);
                fire_OneFrame.this.overlayLayout.removeView(textOverlayView);
            }

            @Override
            public void onSelect(TextOverlayView textOverlayView) {
                // Selecting hands edit mode to the tapped text overlay: the current image overlay,
                // if any, and the previous text overlay leave edit mode first.
                if (fire_OneFrame.currentImageView != null) {
                    fire_OneFrame.currentImageView.setInEdit(false);
                }
                fire_OneFrame.currentTextView.setInEdit(false);
                fire_OneFrame.currentTextView = textOverlayView;
                fire_OneFrame.currentTextView.setInEdit(true);
            }

            @Override
            public void onMoveToTop(TextOverlayView textOverlayView) {
                // Moves the overlay to the end of overlayViews unless it is already last. Example:
                // with [A, B, C] and B tapped, index 1 is not 2, remove(1) returns B and add
                // appends it, giving [A, C, B].
                int index = fire_OneFrame.this.overlayViews.indexOf(textOverlayView);
                if (index != fire_OneFrame.this.overlayViews.size() - 1) {
                    fire_OneFrame.this.overlayViews.add(fire_OneFrame.this.overlayViews.remove(index));
                }
            }

            @Override
            public void onEdit(TextOverlayView textOverlayView) {
                // Opens the shared options dialog on this overlay; the TextEditCallback set at the
                // end of onCreate writes the edited text back with setText.
                fire_OneFrame.this.optionsDialog.setEditingView(textOverlayView);
                fire_OneFrame.this.optionsDialog.show();
            }
        });
        // The overlay covers the whole overlay layer.
        this.overlayLayout.addView(textOverlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The overlay is tracked and made current only after it is attached to the layer.
        this.overlayViews.add(textOverlayView);
        setCurrentText(textOverlayView);
    }

    /**
     * Keeps a single overlay in edit mode across both kinds: whichever text or image overlay was
     * current leaves edit mode, then the given one becomes currentTextView and enters it.
     * currentImageView keeps its reference while no longer in edit mode.
     */
    private void setCurrentText(TextOverlayView textOverlayView) {
        if (currentImageView != null) {
            currentImageView.setInEdit(false);
        }
        if (currentTextView != null) {
            currentTextView.setInEdit(false);
        }
        currentTextView = textOverlayView;
        currentTextView.setInEdit(true);
    }

    /**
     * Counterpart of setCurrentText for image overlays; the previous text overlay stays referenced
     * in currentTextView but leaves edit mode.
     */
    private void setCurrentImage(ImageOverlayView imageOverlayView) {
        if (currentImageView != null) {
            currentImageView.setInEdit(false);
        }
        if (currentTextView != null) {
            currentTextView.setInEdit(false);
        }
        currentImageView = imageOverlayView;
        imageOverlayView.setInEdit(true);
    }
    /**
     * Applies the EXIF orientation tag: mirrors left-right or top-bottom, or turns 180, 90 or 270.
     * Any other value, including transpose and transverse, returns the bitmap unchanged.
     * Throws IOException when the file's EXIF cannot be read. The caller then keeps the unrotated
     * bitmap.
     */
    public static Bitmap fixOrientation(Bitmap bitmap, String str) throws IOException {
        // The tag is read from the file at the path, not from the bitmap, so the path must be the
        // file the bitmap was decoded from; a file without the tag counts as ORIENTATION_NORMAL
        // and falls to the default case.
        ExifInterface exifInterface = new ExifInterface(str);
        switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flipBitmap(bitmap, true, false);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180.0f);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flipBitmap(bitmap, false, true);
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90.0f);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270.0f);
            default:
                return bitmap;
        }
    }
    /**
     * Same wiring as addTextOverlay for a picture overlay, without an edit callback; used for
     * gallery pictures from request 3 and for stickers picked up in onResume.
     */
    private void addImageOverlay(Bitmap originalBitmap) {
        final ImageOverlayView imageOverlayView = new ImageOverlayView(this);
        imageOverlayView.setImageBitmap(originalBitmap);
        imageOverlayView.setOperationListener(new ImageOverlayView.ImageItemListener() {
            @Override
            public void onSelect(ImageOverlayView imageOverlayView) {
                // Hands edit mode to the tapped image overlay after taking it from the current
                // text overlay, if there is one, and from the previous image overlay.
                if (fire_OneFrame.currentTextView != null) {
                    fire_OneFrame.currentTextView.setInEdit(false);
                }
                fire_OneFrame.currentImageView.setInEdit(false);
                fire_OneFrame.currentImageView = imageOverlayView;
                fire_OneFrame.currentImageView.setInEdit(true);
            }

            @Override
            public void onMoveToTop(ImageOverlayView imageOverlayView) {
                int index = fire_OneFrame.this.overlayViews.indexOf(imageOverlayView);
                if (index != fire_OneFrame.this.overlayViews.size() - 1) {
                    fire_OneFrame.this.overlayViews.add(fire_OneFrame.this.overlayViews.remove(index));
                }
            }

            @Override
            public void onDeleteClick() {
                fire_OneFrame.this.overlayViews.remove(imageOverlayView);
                fire_OneFrame.this.overlayLayout.removeView(imageOverlayView);
            }
        });
        // Added last, so it draws above every earlier child of the overlay layer.
        this.overlayLayout.addView(imageOverlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.overlayViews.add(imageOverlayView);
        setCurrentImage(imageOverlayView);
    }
    /**
     * Scratch state for blurBitmap held on the instance instead of in locals: tempRow points at
     * the stack slot being replaced, pixelValue holds a packed pixel in the horizontal pass and an
     * array index in the vertical pass. Because these live on the activity, two blurBitmap calls
     * on one instance must not run at the same time.
     */
    private int[] tempRow;

    private int pixelValue;


    /**
     * Weight of a pixel while priming the vertical window: radius + 1 at the centre, falling by
     * one per step to 1 at each end.
     */
    private int kernelWeight;
    /**
     * Position of the centre slot in the circular stack during the vertical pass; the horizontal
     * pass keeps its own local copy.
     */
    private int stackPointer;
    /**
     * Weighted window sums per channel; divTable divides them by (radius + 1) squared to give the
     * blurred value.
     */
    private int sumRed;
    private int sumGreen;
    private int sumBlue;

    /**
     * Unweighted totals of the centre and the left or upper half of the window; subtracting them
     * lowers every weight on that side by one as the window slides.
     */
    private int outRed;
    private int outGreen;
    private int outBlue;

    /**
     * Unweighted totals of the right or lower half of the window; adding them raises every weight
     * on that side by one as the window slides.
     */
    private int inRed;
    private int inGreen;
    private int inBlue;

    // Scales the bitmap by blurFactor, then runs a stack blur: a horizontal pass followed by a vertical pass.
    public Bitmap blurBitmap(Bitmap bitmap, float blurFactor, int blurRadius) {
        // Scaling happens first, so the radius is counted in pixels of the scaled image; with
        // blurFactor 1.0, as the crop result uses, the size is unchanged.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(((float) bitmap.getWidth()) * blurFactor), Math.round(((float) bitmap.getHeight()) * blurFactor), false);
        // A mutable copy is needed because setPixels at the end writes into it; the scaled input
        // itself is not written.
        Bitmap blurredBitmap = bitmap.copy(bitmap.getConfig(), true);
        // A radius below 1 returns null after the scale and copy have been made, so callers must
        // pass at least 1.
        if (blurRadius < 1) {
            return null;
        }
        int width = blurredBitmap.getWidth();
        int height = blurredBitmap.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        Log.e("pix", width + " " + height + " " + pixels.length);
        blurredBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int widthMinusOne = width - 1;
        int heightMinusOne = height - 1;
        // Window of blurRadius pixels on each side of the centre, plus the centre itself.
        int windowSize = (blurRadius + blurRadius) + 1;
        // Channel results of the horizontal pass, one entry per pixel in row-major order; the
        // vertical pass reads them as its input.
        int[] redSum = new int[pixelCount];
        int[] greenSum = new int[pixelCount];
        int[] blueSum = new int[pixelCount];
        // Cache of the clamped index that enters the window at each step, filled on the first row
        // or column and reused for the rest; sized for the longer side because it holds columns in
        // the first pass and row offsets in the second.
        int[] rowSum = new int[Math.max(width, height)];
        // Worked for radius 25, as used by the crop result: windowSize 51, dv 26, squareDv 676.
        // The weights 1, 2, ..., 26, ..., 2, 1 add up to 26 * 26 = 676, so dividing a weighted sum
        // by 676 gives back a 0..255 value; an area of all 255 sums to 255 * 676 and maps to 255.
        int dv = (windowSize + 1) >> 1;
        int squareDv = dv * dv;
        // One entry for every possible weighted sum: the largest, 255 * squareDv, is below the
        // table length squareDv * 256, so any sum can index it.
        int[] divTable = new int[(squareDv * 256)];
        for (int i = 0; i < divTable.length; i++) {
            divTable[i] = i / squareDv;
        }
        // Circular buffer of the windowSize pixels currently inside the window, one [red, green,
        // blue] slot each.
        int[][] stack = new int[windowSize][3];
        int radiusPlusOne = blurRadius + 1;
        // sp runs across every pixel of the horizontal pass in row-major order, so at each write
        // it equals y * width + x.
        int sp = 0;
        int rowOffset = 0;
        // Horizontal pass: each row is blurred on its own and the channel results are written to
        // redSum, greenSum and blueSum.
        for (int y = 0; y < height; y++) {
            inBlue = 0;
            inGreen = 0;
            inRed = 0;
            sumBlue = 0;
            sumGreen = 0;
            sumRed = 0;
            outBlue = 0;
            outGreen = 0;
            outRed = 0;
            // Primes the window centred on column 0, clamping indexes left of the row to column 0
            // so the edge pixel repeats. Example with radius 2 on a row starting p0, p1, p2: the
            // slots hold p0, p0, p0, p1, p2 with weights 1, 2, 3, 2, 1; the centre and left slots
            // go to out, the two right slots to in.
            for (int i = -blurRadius; i <= blurRadius; i++) {
                int p = pixels[Math.min(widthMinusOne, Math.max(i, 0)) + rowOffset];
                int[] sir = stack[i + blurRadius];
                // Alpha is ignored in both passes.
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = p & 0x0000ff;
                // Triangular weight: radius + 1 at the centre and 1 at both ends of the window.
                int rbs = radiusPlusOne - Math.abs(i);
                sumRed += sir[0] * rbs;
                sumGreen += sir[1] * rbs;
                sumBlue += sir[2] * rbs;
                if (i > 0) {
                    inRed += sir[0];
                    inGreen += sir[1];
                    inBlue += sir[2];
                } else {
                    outRed += sir[0];
                    outGreen += sir[1];
                    outBlue += sir[2];
                }
            }
            int stackpointer = blurRadius;
            // Each step writes the current average, then slides the window one pixel: the sum
            // loses the out totals, the oldest slot leaves out and is overwritten by the pixel
            // entering on the right, which joins in, the sum gains the in totals, and the new
            // centre moves from in to out. Each step costs the same whatever the radius.
            for (int x = 0; x < width; x++) {
                redSum[sp] = divTable[sumRed];
                greenSum[sp] = divTable[sumGreen];
                blueSum[sp] = divTable[sumBlue];
                sumRed -= outRed;
                sumGreen -= outGreen;
                sumBlue -= outBlue;
                // The oldest slot lies blurRadius places before the centre in the circular stack;
                // adding windowSize keeps the left operand of the modulo non-negative.
                tempRow = stack[((stackpointer - blurRadius) + windowSize) % windowSize];
                outRed -= tempRow[0];
                outGreen -= tempRow[1];
                outBlue -= tempRow[2];
                // The entering column is x + radius + 1, clamped to the last column so the right
                // edge repeats; it is the same for every row, so it is computed on row 0 and
                // reused.
                if (y == 0) {
                    rowSum[x] = Math.min(x + radiusPlusOne, widthMinusOne);
                }

                // Here pixelValue holds a packed pixel, unpacked into the slot that was just
                // freed.
                pixelValue = pixels[rowSum[x] + rowOffset];
                tempRow[0] = (pixelValue & 0xff0000) >> 16;
                tempRow[1] = (pixelValue & 0x00ff00) >> 8;
                tempRow[2] = pixelValue & 0x0000ff;

                inRed += tempRow[0];
                inGreen += tempRow[1];
                inBlue += tempRow[2];

                sumRed += inRed;
                sumGreen += inGreen;
                sumBlue += inBlue;

                stackpointer = (stackpointer + 1) % windowSize;

                // After the pointer advances this slot is the new centre, and its values move from
                // the incoming totals to the outgoing ones.
                tempRow = stack[stackpointer % windowSize];

                outRed += tempRow[0];
                outGreen += tempRow[1];
                outBlue += tempRow[2];

                inRed -= tempRow[0];
                inGreen -= tempRow[1];
                inBlue -= tempRow[2];

                sp++;
            }
            // Moves the read offset to the first pixel of the next row in the packed array.
            rowOffset += width;
        }
        // Vertical pass over the horizontal results, one column at a time with the same sliding
        // window; its output goes back into pixels, so the final image is blurred in both
        // directions.
        for (int x = 0; x < width; x++) {

            sumBlue = 0;
            sumGreen = 0;
            sumRed = 0;
            outBlue = 0;
            outGreen = 0;
            outRed = 0;
            inBlue = 0;
            inGreen = 0;
            inRed = 0;
            // yp starts blurRadius rows above the top, and Math.max clamps those rows to row 0, so
            // the top edge repeats as the left edge did.
            int yp = -blurRadius * width;
            for (int i = -blurRadius; i <= blurRadius; i++) {
                int yi = Math.max(0, yp) + x;
                tempRow = stack[i + blurRadius];
                tempRow[0] = redSum[yi];
                tempRow[1] = greenSum[yi];
                tempRow[2] = blueSum[yi];
                kernelWeight = radiusPlusOne - Math.abs(i);
                sumRed += redSum[yi] * kernelWeight;
                sumGreen += greenSum[yi] * kernelWeight;
                sumBlue += blueSum[yi] * kernelWeight;
                if (i > 0) {
                    inRed += tempRow[0];
                    inGreen += tempRow[1];
                    inBlue += tempRow[2];
                } else {
                    outRed += tempRow[0];
                    outGreen += tempRow[1];
                    outBlue += tempRow[2];
                }
                if (i < heightMinusOne) {
                    yp += width;
                }
            }
            int yi = x;
            stackPointer = blurRadius;
            for (int y = 0; y < height; y++) {
                // The original alpha byte is kept and the blurred channels are ORed in. Each divTable value is at most 255, so the shifted channels never
                // overlap.
                pixels[yi] = (((pixels[yi] & 0xff000000) | (divTable[sumRed] << 16)) | (divTable[sumGreen] << 8)) | divTable[sumBlue];
                sumRed -= outRed;
                sumGreen -= outGreen;
                sumBlue -= outBlue;
                tempRow = stack[((stackPointer - blurRadius) + windowSize) % windowSize];
                outRed -= tempRow[0];
                outGreen -= tempRow[1];
                outBlue -= tempRow[2];
                if (x == 0) {
                    // Offset of the row entering the window, clamped to the last row and cached on
                    // column 0 for every later column.
                    rowSum[y] = Math.min(y + radiusPlusOne, heightMinusOne) * width;
                }

                // pixelValue is reused here as an index into the horizontal results, not as a
                // pixel.
                pixelValue = rowSum[y] + x;
                tempRow[0] = redSum[pixelValue];
                tempRow[1] = greenSum[pixelValue];
                tempRow[2] = blueSum[pixelValue];
                inRed += tempRow[0];
                inGreen += tempRow[1];
                inBlue += tempRow[2];

                sumRed += inRed;
                sumGreen += inGreen;
                sumBlue += inBlue;

                stackPointer = (stackPointer + 1) % windowSize;
                tempRow = stack[stackPointer];

                outRed += tempRow[0];
                outGreen += tempRow[1];
                outBlue += tempRow[2];

                inRed -= tempRow[0];
                inGreen -= tempRow[1];
                inBlue -= tempRow[2];
                yi += width;

            }
        }
        Log.e("pix", width + " " + height + " " + pixels.length);
        // The blurred pixels are written into the copy, and the copy is what the method returns.
        blurredBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurredBitmap;
    }

    /**
     * Cuts the input to the shape of a mask asset: the input is drawn first, then the mask with
     * DST_IN, which keeps each input pixel scaled by the mask's alpha at that point, so fully
     * transparent mask areas end up transparent. The mask is stretched to a screenWidth square at
     * the origin and the output keeps the input's size, so a screenWidth-square input lines up
     * exactly.
     */
    public Bitmap applyMask(Bitmap input, String maskAssetPath) {
        Canvas canvas = new Canvas();
        Bitmap mask = Bitmap.createScaledBitmap(fire_OneFrame.loadAsset(this, maskAssetPath), screenWidth, screenWidth, false);
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(output);
        Paint paint = new Paint();
        // Filtering stays off for both draws, matching the unfiltered scaling of the mask.
        paint.setFilterBitmap(false);
        canvas.drawBitmap(input, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        return output;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a fixed folder under the external storage
     * root, names it from the current time, asks the media scanner to index it and returns its
     * path, or an empty string when opening or writing throws. SaveTask calls it on its worker
     * thread.
     */
    public String saveBitmap(Bitmap bitmap) {
        File myDir = new File(Environment.getExternalStorageDirectory(), "Fire Text PIP");
        // The result of mkdir is not checked; if the folder still does not exist, opening the
        // stream throws and the method returns an empty string.
        myDir.mkdir();
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, and each field is zero-padded to two digits. Example:
        // month index 0, day 5, hour 9 contribute "00", "05" and "09".
        String serial = formatNumber(c.get(Calendar.MONTH)) + formatNumber(c.get(Calendar.DAY_OF_MONTH)) + formatNumber(c.get(Calendar.YEAR)) + formatNumber(c.get(Calendar.HOUR_OF_DAY)) + formatNumber(c.get(Calendar.MINUTE)) + formatNumber(c.get(Calendar.SECOND));
        // Two saves within the same second produce the same name, and the second write replaces
        // the first file.
        File file = new File(myDir, serial + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // The scan is requested only after the stream is closed, so the indexed file is
                // complete.
                scanMediaFile(file.toString());
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                out.close();
                return "";
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the DATA column of the first row. With no cursor, it falls back to the Uri's own path.
     * The result is null when there is no row or no DATA column, which callers check.
     */
    public String getPathFromUri(Uri uri) {
        // Asks the provider for only the DATA column, which for media rows holds a filesystem path
        // that BitmapFactory.decodeFile and ExifInterface can open.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        String path = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : null;
        cursor.close();
        return path;
    }

    /**
     * Only write access is checked, but both permissions are requested; the answer arrives later
     * in onRequestPermissionsResult.
     */
    public void requestStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    MediaScannerConnection mediaScanner;

    /**
     * The connection works asynchronously: connect returns at once, onMediaScannerConnected starts
     * the scan of the one path, and onScanCompleted disconnects. The connection is kept in a field
     * so both callbacks can reach it.
     */
    public void scanMediaFile(final String path) {
        this.mediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                fire_OneFrame.this.mediaScanner.scanFile(path, null);
                Log.i("msClient obj", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                fire_OneFrame.this.mediaScanner.disconnect();
                Log.i("msClient obj", "scan completed");
            }
        });
        this.mediaScanner.connect();
    }

    /**
     * Decimal padded to two digits, for example 5 gives "05".
     */
    public String formatNumber(int i) {
        return (i < 10 ? "0" : "") + i;
    }

    /**
     * Request code 1 routes the pick to the first branch of onActivityResult, which fills the
     * selected frame view and then starts the square crop.
     */
    public void openGallery() {
        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 1);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results from the finished screen that SaveTask starts under request 2000: 2000 closes
        // this editor, and 4000 passes the same code on to this activity's caller before closing.
        // Neither equals RESULT_OK, so the branches below do nothing for them.
        if (resultCode == 2000 && requestCode == 2000) {
            finish();
        }
        if (resultCode == 4000 && requestCode == 2000) {
            setResult(4000);
            finish();
        }
        // For this request the result carries a Uri (it is passed to getPathFromUri). On
        // RESULT_OK the cropped image replaces the clipped background.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                this.selectedImagePath = getPathFromUri(result.getUri());
                // The cropped picture is stretched to a screenWidth square, the size of the masks,
                // and blurred with radius 25 at full size.
                this.sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(this.selectedImagePath), screenWidth, screenWidth, false);
                this.sourceBitmap = blurBitmap(this.sourceBitmap, 1.0f, 25);
                // The blurred bitmap stays in sourceBitmap so a later frame choice re-masks it
                // without blurring again; the mask follows currentFrameIndex, the frame chosen
                // last.
                this.clipImageView.setImageBitmap(applyMask(this.sourceBitmap, "Mark/mark" + this.currentFrameIndex + ".png"));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // On a crop error the background and sourceBitmap keep their previous bitmaps.
                result.getError();
            }
        }
        // The gallery, camera and overlay branches below only run on RESULT_OK. Any other
        // request code returns here.
        if (resultCode == RESULT_OK) {
            Bitmap bitmap;
            if (requestCode == 1) {
                // A gallery pick returns a content Uri in the intent data; the same Uri is handed
                // to the crop screen at the end of this branch.
                Uri localSelectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + localSelectedImageUri.toString());
                this.selectedImagePath = getPathFromUri(localSelectedImageUri);
                if (this.selectedImagePath != null) {
                    bitmap = BitmapFactory.decodeFile(this.selectedImagePath);
                    if (bitmap == null) {
                        return; // not a picture that decodes
                    }
                    try {
                        bitmap = fixOrientation(bitmap, this.selectedImagePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Pictures wider than the screen are shrunk to the screen width with their
                    // aspect ratio kept; narrower ones keep their size. Example: a 2160x1080
                    // picture on a 1080-pixel-wide screen has ratio 2 and becomes 1080x540.
                    float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
                    if (bitmap.getWidth() > screenWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (((float) screenWidth) / ratio), false);
                    }
                    // Only the frame view at selectedFrameIndex receives the picture; when the
                    // index matches no entry, the loop changes nothing.
                    for (int i = 0; i < this.frameViews.size(); i++) {
                        if (selectedFrameIndex == i) {
                            this.frameViews.get(i).setBitmap(bitmap);
                        }
                    }
                    // Starts a 1:1 crop on the same Uri; its result returns under
                    // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE and becomes the background, so
                    // one pick feeds both the frame view and the background.
                    CropImage.activity(localSelectedImageUri).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(this);
                    System.out.println("local image");
                    return;
                }
            } else if (requestCode == 2) {
                bitmap = decodeSampledBitmap(new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg").getAbsolutePath(), 1000, 700);
                for (int i = 0; i < this.frameViews.size(); i++) {
                    if (selectedFrameIndex == i) {
                        this.frameViews.get(i).setBitmap(bitmap);
                    }
                }
                return;
            } else if (requestCode == 3) {
                Uri localSelectedImageUri = data.getData();
                Log.d("URI VAL", "selectedImageUri = " + localSelectedImageUri.toString());
                this.selectedImagePath = getPathFromUri(localSelectedImageUri);
                if (this.selectedImagePath != null) {
                    bitmap = BitmapFactory.decodeFile(this.selectedImagePath);
                    if (bitmap == null) {
                        return; // not a picture that decodes
                    }
                    float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
                    if (bitmap.getWidth() > screenWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (((float) screenWidth) / ratio), false);
                    }
                    addImageOverlay(bitmap);
                    System.out.println("local image");
                    return;
                }
            } else {
                return;
            }
            // Reached from requests 1 and 3 only when no file path was found for the Uri, in which
            // case nothing is loaded.
            System.out.println("picasa image!");
        }
    }
    /**
     * 1-based frame number from the launching intent, default 0; onCreate derives the 0-based
     * currentFrameIndex from it.
     */
    int frameNumber = 0;
    /**
     * 0-based number of the frame whose mask clips the background; set in onCreate and by
     * FrameItemClickListener, and read when a crop result is masked.
     */
    private int currentFrameIndex = 0;
    /**
     * Overlays in the order this class tracks them, the last being the newest or the one most
     * recently moved to the top; created near the end of onCreate, before onResume can add to it.
     */
    private ArrayList<View> overlayViews;
    private ItemOptionsDialog optionsDialog;
    @SuppressLint({"WrongConstant"})
    protected void onCreate(Bundle savedInstanceState) {
// Window features must be requested before any content is set, so this precedes setContentView;
// requesting one after content is added throws.
requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        tempLayout = new RelativeLayout(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fire_activity_one_frame);
        requestStoragePermission(this);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        Intent intent = getIntent();
        frameNumber = intent.getIntExtra("number_frame", 0);
        Display display = getWindowManager().getDefaultDisplay();
        // Display size in pixels; every position and size below is computed from these two values.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        topLayout = new LinearLayout(this);
        ActionBar.LayoutParams layoutParameters = new ActionBar.LayoutParams(screenWidth, screenWidth);
        topLayout.setX(0);
        topLayout.setY(screenHeight / 5);
        topLayout.setLayoutParams(layoutParameters);
        topLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        mainFrameView = (fire_ViewCustom) this.findViewById(R.id.bk1);

        backgroundLayout = new LinearLayout(this);
        ActionBar.LayoutParams params2 = new ActionBar.LayoutParams(screenWidth, screenWidth);
        backgroundLayout.setX(0);
        backgroundLayout.setY(0);
        backgroundLayout.setLayoutParams(params2);
        backgroundLayout.setBackgroundColor(Color.parseColor("#98cfaf"));
        photoFrameLayout = (FrameLayout) findViewById(R.id.layout_view);
        // The canvas sits a twelfth of the screen below the top, the height of the top button row;
        // (screenWidth - screenWidth) / 2 is 0, so it starts at the left edge.
        photoFrameLayout.setY(screenHeight / 12);
        photoFrameLayout.setX((screenWidth - screenWidth) / 2);
        // Width and height are both screenWidth, making the canvas square to match the background
        // bitmap and masks.
        photoFrameLayout.getLayoutParams().width = screenWidth;
        photoFrameLayout.getLayoutParams().height = screenWidth;
        overlayLayout = new FrameLayout(this);
        // The overlay layer is the same square, and because it is added after the frame view it
        // draws above the frame.
        overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(screenWidth, screenWidth)));

        View view = LayoutInflater.from(this).inflate(R.layout.fire_frame1, null, false);
        this.frameImageView = (ImageView) view.findViewById(R.id.bg_frame);

        this.clipImageView = (ImageView) view.findViewById(R.id.img_cliping);

        // The first background asset is scaled to the canvas square and clipped with the mask of
        // the starting frame. Example: frameNumber 3 gives mask "Mark/mark2.png" and, from the
        // switch below, frame "Frame/f1_2.png".
        this.sourceBitmap = Bitmap.createScaledBitmap(fire_OneFrame.loadAsset(this, "Nen/nen0.png"), screenWidth, screenWidth, false);
        this.clipImageView.setImageBitmap(applyMask(this.sourceBitmap, "Mark/mark" + (frameNumber - 1) + ".png"));
        this.currentFrameIndex = frameNumber - 1;
        // Frame numbers 1 to 100 map to frame assets 0 to 99, one less than the number; any other
        // number leaves the frame image without a bitmap from this switch.
        switch (frameNumber) {
            case 1:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_0.png"));
                break;
            case 2:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_1.png"));
                break;
            case 3:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_2.png"));
                break;
            case 4:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_3.png"));
                break;
            case 5:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_4.png"));
                break;
            case 6:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_5.png"));
                break;
            case 7:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_6.png"));
                break;
            case 8:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_7.png"));
                break;
            case 9:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_8.png"));
                break;
            case 10:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_9.png"));
                break;
            case 11:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_10.png"));
                break;
            case 12:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_11.png"));
                break;
            case 13:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_12.png"));
                break;
            case 14:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_13.png"));
                break;
            case 15:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_14.png"));
                break;
            case 16:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_15.png"));
                break;
            case 17:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_16.png"));
                break;
            case 18:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_17.png"));
                break;
            case 19:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_18.png"));
                break;
            case 20:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_19.png"));
                break;
            case 21:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_20.png"));
                break;
            case 22:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_21.png"));
                break;
            case 23:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_22.png"));
                break;
            case 24:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_23.png"));
                break;
            case 25:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_24.png"));
                break;
            case 26:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_25.png"));
                break;
            case 27:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_26.png"));
                break;
            case 28:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_27.png"));
                break;
            case 29:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_28.png"));
                break;
            case 30:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_29.png"));
                break;
            case 31:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_30.png"));
                break;
            case 32:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_31.png"));
                break;
            case 33:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_32.png"));
                break;
            case 34:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_33.png"));
                break;
            case 35:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_34.png"));
                break;
            case 36:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_35.png"));
                break;
            case 37:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_36.png"));
                break;
            case 38:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_37.png"));
                break;
            case 39:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_38.png"));
                break;
            case 40:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_39.png"));
                break;
            case 41:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_40.png"));
                break;
            case 42:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_41.png"));
                break;
            case 43:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_42.png"));
                break;
            case 44:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_43.png"));
                break;
            case 45:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_44.png"));
                break;
            case 46:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_45.png"));
                break;
            case 47:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_46.png"));
                break;
            case 48:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_47.png"));
                break;
            case 49:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_48.png"));
                break;
            case 50:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_49.png"));
                break;
            case 51:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_50.png"));
                break;
            case 52:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_51.png"));
                break;
            case 53:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_52.png"));
                break;
            case 54:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_53.png"));
                break;
            case 55:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_54.png"));
                break;
            case 56:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_55.png"));
                break;
            case 57:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_56.png"));
                break;
            case 58:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_57.png"));
                break;
            case 59:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_58.png"));
                break;
            case 60:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_59.png"));
                break;
            case 61:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_60.png"));
                break;
            case 62:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_61.png"));
                break;
            case 63:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_62.png"));
                break;
            case 64:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_63.png"));
                break;
            case 65:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_64.png"));
                break;
            case 66:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_65.png"));
                break;
            case 67:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_66.png"));
                break;
            case 68:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_67.png"));
                break;
            case 69:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_68.png"));
                break;
            case 70:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_69.png"));
                break;
            case 71:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_70.png"));
                break;
            case 72:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_71.png"));
                break;
            case 73:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_72.png"));
                break;
            case 74:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_73.png"));
                break;
            case 75:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_74.png"));
                break;
            case 76:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_75.png"));
                break;
            case 77:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_76.png"));
                break;
            case 78:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_77.png"));
                break;
            case 79:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_78.png"));
                break;
            case 80:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_79.png"));
                break;
            case 81:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_80.png"));
                break;
            case 82:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_81.png"));
                break;
            case 83:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_82.png"));
                break;
            case 84:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_83.png"));
                break;
            case 85:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_84.png"));
                break;
            case 86:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_85.png"));
                break;
            case 87:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_86.png"));
                break;
            case 88:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_87.png"));
                break;
            case 89:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_88.png"));
                break;
            case 90:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_89.png"));
                break;
            case 91:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_90.png"));
                break;
            case 92:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_91.png"));
                break;
            case 93:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_92.png"));
                break;
            case 94:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_93.png"));
                break;
            case 95:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_94.png"));
                break;
            case 96:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_95.png"));
                break;
            case 97:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_96.png"));
                break;
            case 98:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_97.png"));
                break;
            case 99:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_98.png"));
                break;
            case 100:
                frameImageView.setImageBitmap(fire_OneFrame.loadAsset(this, "Frame/f1_99.png"));
                break;
        }

        // Added in this order, the frame layout lies under the overlay layer, and captureView of
        // photoFrameLayout records both.
        photoFrameLayout.addView(view);
        photoFrameLayout.addView(this.overlayLayout);
        // bk1 then bk2 gives indices 0 and 1. These match the attach calls and the values compared
        // with selectedFrameIndex.
        this.frameViews.add((fire_ViewCustom) view.findViewById(R.id.bk1));
        this.frameViews.add((fire_ViewCustom) view.findViewById(R.id.bk2));
        // Each frame view is passed this activity and its own index, the same index compared with
        // selectedFrameIndex.
        this.frameViews.get(0).attach(this, 0);
        this.frameViews.get(1).attach(this, 1);


        this.pickPhotoButton = new Button(this);
        // Top buttons keep a 400:237 width-to-height ratio at a height of screenHeight / 12 and
        // are centred in quarters of the screen width. Example on 1080x1920: height 160 and width
        // 64000 / 237 = 270 after integer division, so each 270-wide quarter leaves a margin of 0
        // and the buttons start at x 0, 270, 540 and 810.
        ActionBar.LayoutParams topButtonParams = new ActionBar.LayoutParams(screenHeight / 12 * 400 / 237, screenHeight / 12);
        this.pickPhotoButton.setX((screenWidth / 4 - screenHeight / 12 * 400 / 237) / 2);
        this.pickPhotoButton.setY(0);
        this.pickPhotoButton.setLayoutParams(topButtonParams);
        this.pickPhotoButton.setBackgroundResource(R.drawable.btn1);
        this.pickPhotoButton.setOnClickListener(new PickPhotoListener());

        this.cameraButton = new Button(this);
        this.cameraButton.setX((screenWidth / 4) + (screenWidth / 4 - screenHeight / 12 * 400 / 237) / 2);
        this.cameraButton.setY(0);
        this.cameraButton.setLayoutParams(topButtonParams);
        this.cameraButton.setBackgroundResource(R.drawable.btn2);
        this.cameraButton.setOnClickListener(new CameraClickListener());
        this.saveButton = new Button(this);
        this.saveButton.setX((screenWidth / 2) + (screenWidth / 4 - screenHeight / 12 * 400 / 237) / 2);
        this.saveButton.setY(0);
        this.saveButton.setLayoutParams(topButtonParams);
        this.saveButton.setBackgroundResource(R.drawable.btn3);
        this.saveButton.setOnClickListener(new SaveClickListener());
        this.shareButton = new Button(this);
        this.shareButton.setX((3 * screenWidth / 4) + (screenWidth / 4 - screenHeight / 12 * 400 / 237) / 2);
        this.shareButton.setY(0);
        this.shareButton.setLayoutParams(topButtonParams);
        this.shareButton.setBackgroundResource(R.drawable.btn4);
        this.shareButton.setOnClickListener(new ShareClickListener());

        this.stickerButton = new Button(this);
        // Bottom buttons use a height of screenHeight / 13 and a 400:218 ratio. Example on
        // 1080x1920: height 147 and width 58800 / 218 = 269, centred in a 270-wide quarter with
        // (270 - 269) / 2 = 0, at y 1920 - 160 = 1760.
        ActionBar.LayoutParams bottomButtonParams = new ActionBar.LayoutParams(screenHeight / 13 * 400 / 218, screenHeight / 13);
        this.stickerButton.setX((1 * screenWidth / 4) + (screenWidth * 1 / 4 - screenHeight / 13 * 400 / 218) / 2);
        this.stickerButton.setY(screenHeight - screenHeight / 12);
        this.stickerButton.setLayoutParams(bottomButtonParams);
        this.stickerButton.setBackgroundResource(R.drawable.btn9);
        this.stickerButton.setOnClickListener(new StickerClickListener());
        this.pictureButton = new Button(this);
        this.pictureButton.setX((2 * screenWidth / 4) + (screenWidth * 1 / 4 - screenHeight / 13 * 400 / 218) / 2);
        this.pictureButton.setY(screenHeight - screenHeight / 12);
        this.pictureButton.setLayoutParams(bottomButtonParams);
        this.pictureButton.setBackgroundResource(R.drawable.btn10);
        this.pictureButton.setOnClickListener(new PictureClickListener());
        this.bubbleButton = new Button(this);
        this.bubbleButton.setX((3 * screenWidth / 4) + (screenWidth * 1 / 4 - screenHeight / 13 * 400 / 218) / 2);
        this.bubbleButton.setY(screenHeight - screenHeight / 12);
        this.bubbleButton.setLayoutParams(bottomButtonParams);
        this.bubbleButton.setBackgroundResource(R.drawable.btn11);
        this.bubbleButton.setOnClickListener(new BubbleClickListener());
        final fire_HorizontalListView listView = (fire_HorizontalListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new FrameItemClickListener());

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // dpHeight is the screen height in density-independent pixels, so screenHeight / dpHeight
        // is about the density and 75 of it is 75 dp in pixels. Example at density 3 on a
        // 1920-pixel screen: dpHeight 640, 225 pixels, so the list sits at 1920 - 147 - 225 =
        // 1548.
        float dpHeight = displaymetrics.heightPixels / displaymetrics.density;
        listView.setAdapter(this.frameAdapter);
        listView.setBackgroundColor(Color.parseColor("#ffffff"));
        listView.setY((float) ((screenHeight - screenHeight / 13) - (screenHeight / dpHeight * 75.0f)));


        // The four edit buttons share the list's y, so they and the list take turns in the same
        // strip under control of the toggle button.
        this.leftRotateButton = new Button(this);
        this.leftRotateButton.setX((0 * screenWidth / 4) + (screenWidth * 1 / 4 - screenHeight / 13 * 400 / 218) / 2);
        this.leftRotateButton.setY((float) ((screenHeight - screenHeight / 13) - (screenHeight / dpHeight * 75.0f)));
        this.leftRotateButton.setLayoutParams(bottomButtonParams);
        this.leftRotateButton.setBackgroundResource(R.drawable.btn8);
        this.leftRotateButton.setOnClickListener(new LeftRotateListener());
        this.leftNudgeButton = new Button(this);
        this.leftNudgeButton.setX((1 * screenWidth / 4) + (screenWidth * 1 / 4 - screenHeight / 13 * 400 / 218) / 2);
        this.leftNudgeButton.setY((float) ((screenHeight - screenHeight / 13) - (screenHeight / dpHeight * 75.0f)));
        this.leftNudgeButton.setLayoutParams(bottomButtonParams);
        this.leftNudgeButton.setBackgroundResource(R.drawable.btn5);
        // Passes -1 to nudgeRotation on the selected frame view only; the right nudge passes 1,
        // and the two rotate buttons pass -1 and 1 to rotateQuarter.
        this.leftNudgeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < fire_OneFrame.this.frameViews.size(); i++) {
                    if (fire_OneFrame.selectedFrameIndex == i) {
                        fire_OneFrame.this.frameViews.get(i).nudgeRotation(-1);
                    }
                }
            }
        });

        this.rightNudgeButton = new Button(this);
        this.rightNudgeButton.setX((2 * screenWidth / 4) + (screenWidth * 1 / 4 - screenHeight / 13 * 400 / 218) / 2);
        this.rightNudgeButton.setY((float) ((screenHeight - screenHeight / 13) - (screenHeight / dpHeight * 75.0f)));
        this.rightNudgeButton.setLayoutParams(bottomButtonParams);
        this.rightNudgeButton.setBackgroundResource(R.drawable.btn6);
        this.rightNudgeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < fire_OneFrame.this.frameViews.size(); i++) {
                    if (fire_OneFrame.selectedFrameIndex == i) {
                        fire_OneFrame.this.frameViews.get(i).nudgeRotation(1);
                    }
                }
            }
        });

        this.rightRotateButton = new Button(this);
        this.rightRotateButton.setX((3 * screenWidth / 4) + (screenWidth * 1 / 4 - screenHeight / 13 * 400 / 218) / 2);
        this.rightRotateButton.setY((float) ((screenHeight - screenHeight / 13) - (screenHeight / dpHeight * 75.0f)));
        this.rightRotateButton.setLayoutParams(bottomButtonParams);
        this.rightRotateButton.setBackgroundResource(R.drawable.btn7);
        this.rightRotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < fire_OneFrame.this.frameViews.size(); i++) {
                    if (fire_OneFrame.selectedFrameIndex == i) {
                        fire_OneFrame.this.frameViews.get(i).rotateQuarter(1);
                    }
                }
            }
        });
        this.toggleModeButton = new Button(this);
        this.toggleModeButton.setX((0 * screenWidth / 4) + (screenWidth * 1 / 4 - screenHeight / 13 * 400 / 218) / 2);
        this.toggleModeButton.setY(screenHeight - screenHeight / 12);
        this.toggleModeButton.setLayoutParams(bottomButtonParams);
        this.toggleModeButton.setBackgroundResource(R.drawable.btn12);
        this.toggleModeButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {
                // Each tap swaps the list with the four edit buttons.
                if (isListVisible) {
                    // The toggle's own picture follows the mode: btn13 while the edit buttons
                    // show, btn12 while the list shows.
                    toggleModeButton.setBackgroundResource(R.drawable.btn13);
                    listView.setVisibility(View.GONE);
                    leftRotateButton.setVisibility(View.VISIBLE);
                    leftNudgeButton.setVisibility(View.VISIBLE);
                    rightNudgeButton.setVisibility(View.VISIBLE);
                    rightRotateButton.setVisibility(View.VISIBLE);
                } else {
                    toggleModeButton.setBackgroundResource(R.drawable.btn12);
                    leftRotateButton.setVisibility(View.GONE);
                    leftNudgeButton.setVisibility(View.GONE);
                    rightNudgeButton.setVisibility(View.GONE);
                    rightRotateButton.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                isListVisible = !isListVisible;
            }
        });

        // Starting state matches isListVisible being true: list shown, edit buttons hidden.
        this.leftRotateButton.setVisibility(View.GONE);
        this.leftNudgeButton.setVisibility(View.GONE);
        this.rightNudgeButton.setVisibility(View.GONE);
        this.rightRotateButton.setVisibility(View.GONE);
        // Every button is placed with absolute x and y on the root layout, so they float over the
        // views from the XML layout.
        this.rootLayout.addView(this.pickPhotoButton);
        this.rootLayout.addView(this.cameraButton);
        this.rootLayout.addView(this.saveButton);
        this.rootLayout.addView(this.shareButton);
        this.rootLayout.addView(this.stickerButton);
        this.rootLayout.addView(this.pictureButton);
        this.rootLayout.addView(this.toggleModeButton);
        this.rootLayout.addView(this.bubbleButton);
        this.rootLayout.addView(this.leftRotateButton);
        this.rootLayout.addView(this.leftNudgeButton);
        this.rootLayout.addView(this.rightNudgeButton);
        this.rootLayout.addView(this.rightRotateButton);
        // Created last in onCreate but before onResume, which may add overlays straight away.
        this.overlayViews = new ArrayList<>();
        this.optionsDialog = new ItemOptionsDialog(this);
        this.optionsDialog.setTextEditCallback(new com.aldaren.firephotoeffect.ItemOptionsDialog.TextEditCallback() {
            // The dialog passes back the view given to setEditingView; only text overlays call
            // that here, so the cast holds.
            public void onTextEdited(View view, String text) {
                ((TextOverlayView) view).setText(text);
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // System.gc is only a request; the runtime may ignore it.
        System.gc();
    }

    /**
     * Code 1 matches requestStoragePermission. Only the first result is checked.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A denial, or an empty result when the request was interrupted, leads to one of
                // two dialogs; a grant just returns.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog alertDialog;
                    // The rationale is due after an earlier plain denial: YES asks again, which
                    // lands back here under code 1, and NO closes the editor.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You won't be able to create Fire Text without giving access to your device's storage. Will you allow access to your device's storage? If you select no, you will exit this editor.");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(fire_OneFrame.this, fire_OneFrame.storagePermissions, 1);
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                fire_OneFrame.this.finish();
                            }
                        });
                        alertDialog = builder.create();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You can always change your permissions by going to Setting / Apps / Fire Text / Permission").setTitle("Need access to storage");
                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", fire_OneFrame.this.getPackageName(), null);
                                intent.setData(uri);
                                fire_OneFrame.this.startActivity(intent);
                                fire_OneFrame.this.finish();
                            }
                        });
                        builder.setNegativeButton("Go back", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                fire_OneFrame.this.finish();
                            }
                        });
                        alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                    }
                    // Not cancelable, so back cannot dismiss either dialog and one of its two
                    // buttons must be pressed.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Saves a captured bitmap off the UI thread: the constructor shows a progress dialog on the
     * calling thread, doInBackground writes the JPEG and stores the path in savedPath, and
     * onPostExecute, back on the UI thread, dismisses the dialog and shares or opens the finished
     * screen. Because of the dialog it must be created on the UI thread.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        /**
         * True when started by the share button and false for the save button.
         */
        private boolean shareAfterSave;

        public SaveTask(Bitmap screenshot, boolean shareAfterSave) {
            this.bitmap = screenshot;
            this.shareAfterSave = shareAfterSave;
            fire_OneFrame.this.progressDialog = new ProgressDialog(fire_OneFrame.this);
            fire_OneFrame.this.progressDialog.setMessage("Saving..");
            fire_OneFrame.this.progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            fire_OneFrame.this.savedPath = fire_OneFrame.this.saveBitmap(this.bitmap);
            return null;
        }

        @SuppressLint({"WrongConstant"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            fire_OneFrame.this.progressDialog.dismiss();
            // An empty path means the save failed, which is reported and opens nothing. Otherwise
            // sharing needs shareAfterSave, and without it the finished screen opens.
            if (fire_OneFrame.this.savedPath.equals("")) {
                Toast.makeText(fire_OneFrame.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }
            // Past the empty-path check, this test is true exactly when shareAfterSave is set.
            if (!(fire_OneFrame.this.savedPath.equals("") || !this.shareAfterSave)) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                share.putExtra(Intent.EXTRA_TEXT, "Share photo with Fire Text Photo Frame");
                // The file goes out as a FileProvider content Uri with read access granted to the
                // receiving app, not as a raw file path.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(fire_OneFrame.this, "com.aldaren.firephotoeffect.provider", new File(fire_OneFrame.this.savedPath)));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                fire_OneFrame.this.startActivity(Intent.createChooser(share, "Share via"));

            } else {
                Toast.makeText(fire_OneFrame.this, "Save complete to Fire Text PIP folder", Toast.LENGTH_LONG).show();
                Intent doneIntent = new Intent(fire_OneFrame.this, fire_OneFrameDone.class);
                doneIntent.putExtra("link_photo_es", fire_OneFrame.this.savedPath);
                // Request code 2000 ties the finished screen's result to the first checks in
                // onActivityResult, which can close this editor.
                fire_OneFrame.this.startActivityForResult(doneIntent, 2000);
            }


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up items chosen on the sticker and bubble screens through the default shared
        // preferences: a flag key holding 1 means an item is waiting, and each flag is reset to -1
        // after reading, so returning here again does not add the same item twice.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int stickerId = sharedPreferences.getInt("com.vt.ringpattern.sticker_id", -1);
        int stickerTrue = sharedPreferences.getInt("com.vt.ringpattern.sticker_id.true", -1);
        if (stickerTrue == 1) {
            // Sticker ids map straight to asset names, for example id 7 loads
            // "Sticker/sticker_7.png".
            addImageOverlay(fire_OneFrame.loadAsset(this, "Sticker/sticker_" + stickerId + ".png"));
        }
        // The reset is written whatever the flag held; apply saves it asynchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("com.vt.ringpattern.sticker_id.true", -1);
        editor.apply();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        int bubbleId = defaultPrefs.getInt("com.vt.ringpattern.bubble_id", 1);
        int bubbleTrue = defaultPrefs.getInt("com.vt.ringpattern.bubble_id.true", -1);
        int fontId = defaultPrefs.getInt("com.vt.ringpattern.font_id", 1);
        if (bubbleTrue == 1) {
            // Font ids 0 and 1 load a .ttf file and every other id an .otf file, for example
            // fontId 3 loads "fonts/font_ori_3.otf". Bubble and font ids default to 1 when never
            // written.
            if (fontId == 0 || fontId == 1) {
                addTextOverlay(fire_OneFrame.loadAsset(this, "Bubble/bubble_" + bubbleId + ".png"), Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + fontId + ".ttf"));
            } else {
                addTextOverlay(fire_OneFrame.loadAsset(this, "Bubble/bubble_" + bubbleId + ".png"), Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + fontId + ".otf"));
            }
        }

        SharedPreferences.Editor editor2 = defaultPrefs.edit();
        editor2.putInt("com.vt.ringpattern.bubble_id.true", -1);
        editor2.apply();

    }

    class LeftRotateListener implements View.OnClickListener {
        LeftRotateListener() {
        }

        /**
         * Only the frame view at selectedFrameIndex turns.
         */
        public void onClick(View v) {
            for (int i = 0; i < frameViews.size(); i++) {
                if (selectedFrameIndex == i) {
                    frameViews.get(i).rotateQuarter(-1);
                }
            }
        }
    }

    /**
     * Opens the bubble list; the choice comes back through shared preferences read in onResume,
     * not through an activity result.
     */
    class BubbleClickListener implements View.OnClickListener {
        BubbleClickListener() {
        }

        public void onClick(View v) {
            startActivity(new Intent(fire_OneFrame.this, fire_ListBubble.class));
        }
    }

    /**
     * Request code 3 makes the picked picture an image overlay in onActivityResult.
     */
    class PictureClickListener implements View.OnClickListener {
        PictureClickListener() {
        }

        public void onClick(View v) {
            fire_OneFrame.this.startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 3);
        }
    }

    /**
     * Opens the sticker list; as with bubbles, the choice arrives through shared preferences in
     * onResume.
     */
    class StickerClickListener implements View.OnClickListener {
        StickerClickListener() {
        }

        public void onClick(View v) {
            startActivity(new Intent(fire_OneFrame.this, fire_ListSticker.class));
        }
    }

    class FrameItemClickListener implements AdapterView.OnItemClickListener {
        FrameItemClickListener() {
        }

        /**
         * The tapped position 0..25 selects both the frame asset and the mask of the same number
         * and re-masks the current sourceBitmap, which may already be blurred by a crop. Example:
         * position 5 loads "Frame/f1_5.png" and clips with "Mark/mark5.png".
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            fire_OneFrame.this.currentFrameIndex = position;
            fire_OneFrame.this.frameImageView.setImageBitmap(fire_OneFrame.loadAsset(fire_OneFrame.this, "Frame/f1_" + position + ".png"));
            fire_OneFrame.this.clipImageView.setImageBitmap(fire_OneFrame.this.applyMask(fire_OneFrame.this.sourceBitmap, "Mark/mark" + position + ".png"));
        }
    }

    class ShareClickListener implements View.OnClickListener {
        ShareClickListener() {

        }

        /**
         * Both current overlays leave edit mode before the canvas is captured on the UI thread, so
         * the snapshot shows them outside edit mode; only writing the file runs in the background.
         */
        public void onClick(View v) {
            if (fire_OneFrame.currentImageView != null) {
                fire_OneFrame.currentImageView.setInEdit(false);
            }
            if (fire_OneFrame.currentTextView != null) {
                fire_OneFrame.currentTextView.setInEdit(false);
            }
            Bitmap screenshot = captureView(fire_OneFrame.this.photoFrameLayout);
            new SaveTask(screenshot, true).execute();
        }
    }

    class SaveClickListener implements View.OnClickListener {
        SaveClickListener() {

        }

        /**
         * Same capture as sharing, with shareAfterSave false so a successful save opens the
         * finished screen.
         */
        public void onClick(View v) {
            if (fire_OneFrame.currentImageView != null) {
                fire_OneFrame.currentImageView.setInEdit(false);
            }
            if (fire_OneFrame.currentTextView != null) {
                fire_OneFrame.currentTextView.setInEdit(false);
            }
            new SaveTask(captureView(fire_OneFrame.this.photoFrameLayout), false).execute();
        }
    }

    class CameraClickListener implements View.OnClickListener {
        CameraClickListener() {

        }

        /**
         * The camera writes to the fixed image.jpg under the external storage root through a
         * FileProvider Uri; each shot replaces the previous file, and request 2 reads it back from
         * the same path.
         */
        public void onClick(View v) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fire_OneFrame.this.cameraFile = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(fire_OneFrame.this, "com.aldaren.firephotoeffect.provider", fire_OneFrame.this.cameraFile));
            fire_OneFrame.this.startActivityForResult(cameraIntent, 2);
        }
    }

    class PickPhotoListener implements View.OnClickListener {
        PickPhotoListener() {

        }

        public void onClick(View v) {
            fire_OneFrame.this.openGallery();
        }
    }
}

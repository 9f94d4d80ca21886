/*
 * Runs a one-photo editor screen. onCreate builds a square photo area, absolutely positioned
 * toolbar buttons and a full-screen selector offering gallery or camera, with every toolbar button
 * hidden at first. onActivityResult decodes the chosen image, shrinks it to screen width and hands
 * it to customView, and the two selector paths also reveal the toolbar. Stickers and text bubbles
 * chosen on other screens come back through flags in the default SharedPreferences, which onResume
 * reads and then resets; each overlay goes into photoLayout and the layers list, and the select
 * methods move edit mode between them. Saving clears edit mode, renders photoLayout to a bitmap on
 * the main thread, writes a JPEG in SaveImageTask's background step, and then either shares the
 * file or opens a result screen.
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

public class fire_PhotoEditor extends AppCompatActivity {

    /**
     * Both permissions are requested together under request code 1, both here and from the
     * rationale dialog. onRequestPermissionsResult checks only grantResults[0], which is the
     * result for the first entry, the read permission.
     */
    private static String[] storagePermissions =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static String[] demoImageNames = {"demo1.png", "demo1.png", "demo1.png", "demo1.png",
            "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png",
            "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png",
            "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png", "demo1.png",
            "demo1.png"};

    private ImageView frameView;
    private Button pickButton;
    private Button cameraButton;
    private Button saveButton;
    private Button shareButton;
    private Button stickerButton;
    private Button sizeButton;
    private Button toggleMenuButton;

    private Button galleryButton;
    private Button captureButton;

    private FrameLayout selectorLayout;
    private FrameLayout mainLayout;
    private FrameLayout photoLayout;
    private RelativeLayout rootLayout;

    private Button leftRotateButton;
    private Button leftNudgeButton;
    private Button rightNudgeButton;
    private Button rightRotateButton;

    /**
     * Starts true even though the four rotate buttons start hidden. toggleMenuButton applies
     * VISIBLE while this is true and then flips it, so the first tap shows the row and the second
     * hides it.
     */
    private boolean menuVisible = true;

    private LinearLayout topLayout;
    private LinearLayout colorLayout;
    private Button bubbleButton;


    /**
     * Static, and set in onCreate from the default display before any layout maths runs. The
     * button placement, the photo area size and the downscale of picked images in onActivityResult
     * all read these two values.
     */
    static int screenWidth;
    static int screenHeight;

    /**
     * Holds the background photo. It receives bitmaps from every image branch of onActivityResult
     * except the sticker branch, and it receives rotateQuarter and nudgeRotation calls from the
     * four rotate buttons.
     */
    private fire_ViewCustom customView;
    /**
     * Overwritten by each gallery pick with the path getRealPath resolved. It is null when the
     * picked URI has no DATA column value.
     */
    private String imagePath;
    ProgressDialog progressDialog;

    /**
     * Set each time the camera is launched. The CAMERA_REQUEST branch builds the same path again
     * instead of reading this field.
     */
    private File cameraFile;

    /**
     * True while photoLayout is the full-width square set up in onCreate. ToggleSizeListener
     * switches between that square and the narrower portrait shape and flips this flag after each
     * switch.
     */
    boolean layoutExpanded = true;

    /**
     * Static, so it is reachable from other classes and outlives a single activity instance. The
     * select methods and both save listeners turn its edit state off before another overlay is
     * selected or before photoLayout is captured.
     */
    public static ImageOverlayView selectedSticker;
    public static TextOverlayView selectedText;
    /**
     * Overlays in the order they were added. Delete removes an entry here and from photoLayout
     * together. onMoveToTop reorders only this list, not photoLayout's children.
     */
    private ArrayList<View> layers;
    /**
     * One dialog is reused for every text overlay. onEdit points it at the tapped overlay before
     * showing it, and the callback set in onCreate writes the edited text back by casting the view
     * to TextOverlayView.
     */
    private ItemOptionsDialog textDialog;

    /**
     * Reads an asset file into a bitmap.
     *
     * @return bitmap, or null if the asset could not be read
     */

    public static Bitmap loadAsset(Context context,String strName)
    {
        // Any IOException from open or decode is swallowed and null is returned. BitmapFactory
        // also returns null for data it cannot decode, and callers pass the result straight to
        // setImageBitmap or addStickerImage.
        Bitmap tempBitmap = null;
        try
        {
            // The name is relative to the assets root, for example "Frame/f1_3.png" or
            // "Sticker/sticker_2.png".
            InputStream is = context.getAssets().open(strName);
            tempBitmap = BitmapFactory.decodeStream(is);
            is.close();

        }
        catch (IOException e)
        {
        }

        return tempBitmap;
    }

    public static Bitmap captureView(View view) {
        // Draws the view at its current laid-out size into a new ARGB_8888 bitmap, so
        // photoLayout's children are captured at their on-screen pixel size. The background is
        // drawn first and then the view and its children on top of it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        // With no background drawable, the canvas is filled with white. Transparent areas then
        // come out white instead of black when the bitmap is later compressed to JPEG, which has
        // no alpha.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes in two passes. The first pass reads only the dimensions, and the second decodes with
     * a sample size that brings the image near reqWidth by reqHeight. Trace for a 4000x3000 file
     * with 1000x700: the height ratio is round(3000/700.0)=4, and 4000/4=1000 is not above 1000,
     * so the sample stays 4 and the result is about 1000x750.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;

        // RGB_565 uses half the memory of ARGB_8888 and drops alpha. It is set after the bounds
        // pass, so it affects only the real decode.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Calculate inSampleSize
        int inSampleSize = 1;
        if (height > reqHeight) {
            // Ratio of height to requested height
            inSampleSize = Math.round((float)height / (float)reqHeight);
        }
        // If the width is still larger than requested, use the width ratio instead
        if(width / inSampleSize > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Returns null when the file is missing or does not decode. The camera branch passes that
        // result straight to customView.setBitmap.
        return BitmapFactory.decodeFile(path,options);
    }

    /**
     * Add tag Text
     */
    private void addTextSticker(Bitmap textImage, Typeface tf) {

        // Creates the text overlay, wires its callbacks, adds it to photoLayout and layers, and
        // then selects it so it opens in edit mode. The constructor arguments are passed through
        // as they stand.
        final TextOverlayView textView = new TextOverlayView(this, -1, 0);
        textView.setFont(tf);//set new typeface
        textView.setImageBitmap(textImage);
        // Delete removes the overlay from both layers and photoLayout in the same call, which
        // keeps the list and the view children in step.
        textView.setOperationListener(new TextOverlayView.OperationListener() {
            @Override
            public void onDeleteClick() {
                layers.remove(textView);
                photoLayout.removeView(textView);
            }

            @Override
            public void onEdit(TextOverlayView textView) {
                textDialog.setEditingView(textView);
                textDialog.show();
            }

            @Override
            public void onSelect(TextOverlayView textView) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                selectedText.setInEdit(false);
                selectedText = textView;
                selectedText.setInEdit(true);
            }
            @Override
            public void onMoveToTop(TextOverlayView textView) {
                // Moves the overlay to the end of layers. remove(int) returns the removed view and
                // add appends it, so for [a, b, c] and b the list becomes [a, c, b]. An overlay
                // that is already last is left where it is.
                int idx = layers.indexOf(textView);
                if (idx != (layers.size() - 1)) {
                    layers.add(layers.remove(idx));
                }
            }
        });
        // photoLayout draws later children above earlier ones, so each new overlay is drawn above
        // all earlier ones. Each overlay is sized to fill the whole photo area.
        photoLayout.addView(textView, new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layers.add(textView);
        selectText(textView);
    }

    /**
     * Select tag text
     */
    private void selectText(TextOverlayView textView) {
        // Turns edit mode off on both the current sticker and the current text before marking the
        // new text, so after this call only the given overlay is in edit mode. The null checks
        // cover the first selection.
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        if (selectedText != null) {
            selectedText.setInEdit(false);
        }
        selectedText = textView;
        selectedText.setInEdit(true);
    }

    /**
     * Select Sticker
     */
    private void selectSticker(ImageOverlayView imageOverlayView) {
        // Mirrors selectText for image stickers: it clears both current selections and then marks
        // only the given sticker as in edit mode.
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        if (selectedText != null) {
            selectedText.setInEdit(false);
        }
        selectedSticker = imageOverlayView;
        selectedSticker.setInEdit(true);
    }

    /**
     * Add tag sticker on top of the photo
     */
    private void addStickerImage(final Bitmap bitmap) {
        // Same flow as addTextSticker without the edit callback: it wires delete, select and
        // move-to-top, adds the sticker to photoLayout and layers, and selects it.
        final ImageOverlayView view = new ImageOverlayView(this);
        view.setImageBitmap(bitmap);
        view.setOperationListener(new ImageOverlayView.ImageItemListener() {
            @Override
            public void onDeleteClick() {
                layers.remove(view);
                photoLayout.removeView(view);
            }

            @Override
            public void onSelect(ImageOverlayView imageOverlayView) {
                if (selectedText != null) {
                    selectedText.setInEdit(false);
                }
                selectedSticker.setInEdit(false);
                selectedSticker = imageOverlayView;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onMoveToTop(ImageOverlayView imageOverlayView) {
                // Reorders only layers, in the same way as the text overlay's move-to-top: an
                // overlay that is already last stays put.
                int idx = layers.indexOf(imageOverlayView);
                if (idx != (layers.size() - 1)) {
                    layers.add(layers.remove(idx));
                }
            }
        });
        photoLayout.addView(view, new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layers.add(view);
        selectSticker(view);
    }

    /**
     * Save bitmap to SD Card
     *
     * @param finalBitmap
     * @return string path of bitmap file, or an empty string on failure
     */
    public String saveBitmap(Bitmap finalBitmap) {

        // Called from SaveImageTask's background thread. mkdir returns false when the folder
        // already exists, and that result is ignored. If the folder cannot be created, the
        // FileOutputStream constructor throws and the outer catch returns "".
        File myDir = new File(Environment.getExternalStorageDirectory(), "Fire Text Photo Frame");
        myDir.mkdir();

        Calendar c = Calendar.getInstance();
        // Parts are zero-padded to two digits but not separated, and Calendar.MONTH counts from 0.
        // Two saves within the same second produce the same name, and FileOutputStream replaces
        // the earlier file.
        String fname = intToString(c.get(Calendar.MONTH)) + intToString(c.get(Calendar.DATE))
                + intToString(c.get(Calendar.YEAR)) + intToString(c.get(Calendar.HOUR_OF_DAY)) + intToString(c.get(Calendar.MINUTE))
                + intToString(c.get(Calendar.SECOND));

        File file = new File(myDir, fname + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {

                // Writes at JPEG quality 100 into the fixed folder. Any exception thrown while
                // writing is handled by the inner catch, which closes the stream and reports
                // failure as "".
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // The media scan starts only after the stream is closed, so it sees the finished
                // file. scanMedia returns at once and the scan finishes asynchronously.
                scanMedia(file.toString());
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                out.close();
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks the content resolver for the DATA column of the picked URI. With no cursor, it falls
     * back to the URI's own path. With a cursor that has no row or no such column, it returns
     * null, and callers treat null as an image with no local file.
     */
    public String getRealPath(Uri selectedImageUri) {
        String filePath;
        Cursor cursor = getContentResolver().query(selectedImageUri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);

        if (cursor == null) {
            filePath = selectedImageUri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            filePath = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
        }
        return filePath;
    }

    /**
     * Requests storage permission if it has not been granted yet.
     */
    public void requestStoragePermission(Activity instance) {
        // Checks only the write permission but requests both. The answer arrives asynchronously in
        // onRequestPermissionsResult under code 1, while onCreate carries on building the screen.
        int permission = ContextCompat.checkSelfPermission(instance,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    instance,
                    storagePermissions,
                    1
            );
        }
    }

    /**
     * Kept in a field because the anonymous client is built inside the constructor call that
     * creates the connection, so its callbacks cannot capture that connection as a local variable.
     * They reach it through this field instead.
     */
    MediaScannerConnection scanner;

    public void scanMedia(final String path) {
        scanner = new MediaScannerConnection(
                fire_PhotoEditor.this,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        // A null MIME type lets the scanner infer the type from the file
                        // extension, here .jpg.
                        scanner.scanFile(path, null);
                        Log.i("msClient obj", "connection established");
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Disconnects once this file has been scanned, so each save opens and
                        // closes its own connection.
                        scanner.disconnect();
                        Log.i("msClient obj", "scan completed");
                    }
                });
        scanner.connect();
    }

    public String intToString(int a) {
        // Pads single digits to two characters: 7 becomes "07", while 12 and a four-digit year are
        // unchanged.
        return (a < 10 ? "0" : "") + a;
    }

    /**
     * Open Gallery
     */
    public void openGallery() {
        //use standard intent to pick an image
        Intent captureIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //we will handle the returned data in onActivityResult
        startActivityForResult(Intent.createChooser(captureIntent, "Select Picture"), PICK_IMAGE);
    }

    /**
     * Handles the picked or captured images.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2000 belongs to the result screen opened after a plain save. A result of
        // 2000 closes this editor, and 4000 closes it and passes 4000 on to the activity that
        // started it. Both checks run before the RESULT_OK test because these codes are not
        // RESULT_OK.
        if (resultCode == 2000 && requestCode == 2000)
        {
            finish();
        }
        if (resultCode == 4000 && requestCode == 2000)
        {
            setResult(4000);
            finish();
        }
        // A cancelled or failed result leaves the current photo, overlays and selector exactly as
        // they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The toolbar's pick button starts this path. It replaces only the background photo and
        // keeps every overlay.
        if (requestCode == PICK_IMAGE) {
            Uri selectedImageUri = data.getData();
            Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
            Bitmap selectedImage = null;
            imagePath = getRealPath(selectedImageUri);
            if (imagePath != null) {
                // Decodes at full resolution first and shrinks afterwards.
                selectedImage = BitmapFactory.decodeFile(imagePath);
                if (selectedImage == null) {
                    return; // not a picture that decodes
                }
                int originW = selectedImage.getWidth();
                int originH = selectedImage.getHeight();
                // Wider-than-screen images are scaled to screen width with the aspect kept. For a
                // 2000x1500 image on a 1080-wide screen, aspect is 1.333, so the result is
                // 1080x810. Narrower images keep their own size.
                float aspect = (float) originW / (float) originH;
                if (originW >screenWidth)
                {
                    selectedImage =  Bitmap.createScaledBitmap(selectedImage, screenWidth, (int)(screenWidth/aspect), false);
                }
                customView.setBitmap(selectedImage);
                System.out.println("local image");
                return;
            }
        } else if (requestCode == CAMERA_REQUEST) {

            // Reads the fixed file that the camera app wrote through the FileProvider URI. It is
            // sampled toward 1000x700 bounds instead of being scaled to screen width.
            Bitmap photo = decodeSampledBitmap(
                    new File(Environment.getExternalStorageDirectory()+
                                    File.separator + "image.jpg").getAbsolutePath(),
                    1000, 700
            );
            // The camera and PICK_BACKGROUND paths are the two selector choices, so both hide the
            // selector and reveal the toolbar. When the toolbar camera button leads here, the
            // buttons are already visible and nothing changes in the layout.
            selectorLayout.setVisibility(View.GONE);
            bubbleButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            stickerButton.setVisibility(View.VISIBLE);
            sizeButton.setVisibility(View.VISIBLE);
            toggleMenuButton.setVisibility(View.VISIBLE);
            pickButton.setVisibility(View.VISIBLE);
            customView.setBitmap(photo);
            return;
        }

        else if (requestCode == PHOTO_STICKER_REQUEST) {
            //photo from gallery
            Uri selectedImageUri = data.getData();
            Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
            Bitmap selectedImage = null;
            imagePath = getRealPath(selectedImageUri);
            if (imagePath != null) {
                selectedImage = BitmapFactory.decodeFile(imagePath);
                if (selectedImage == null) {
                    return; // not a picture that decodes
                }
                int originW = selectedImage.getWidth();
                int originH = selectedImage.getHeight();
                float aspect = (float) originW / (float) originH;
                if (originW > screenWidth) {
                   selectedImage =  Bitmap.createScaledBitmap(selectedImage, screenWidth, (int)(screenWidth/aspect), false);
                }
                addStickerImage(selectedImage);
                System.out.println("local image");
                return;
            }
        }

        else if (requestCode == PICK_BACKGROUND ) {
            //photo from gallery
            Uri selectedImageUri = data.getData();
            Log.d("URI VAL", "selectedImageUri = " + selectedImageUri.toString());
            Bitmap selectedImage = null;
            imagePath = getRealPath(selectedImageUri);
            if (imagePath != null) {
                selectedImage = BitmapFactory.decodeFile(imagePath);
                if (selectedImage == null) {
                    return; // not a picture that decodes
                }
                int originW = selectedImage.getWidth();
                int originH = selectedImage.getHeight();
                float aspect = (float) originW / (float) originH;
                if (originW >screenWidth)
                {
                    selectedImage =  Bitmap.createScaledBitmap(selectedImage, screenWidth, (int)(screenWidth/aspect), false);
                }
                selectorLayout.setVisibility(View.GONE);
                bubbleButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                stickerButton.setVisibility(View.VISIBLE);
                sizeButton.setVisibility(View.VISIBLE);
                toggleMenuButton.setVisibility(View.VISIBLE);
                pickButton.setVisibility(View.VISIBLE);
                customView.setBitmap(selectedImage);
                System.out.println("local image");
                return;
            }
        }
        else {
            return;
        }
        // The selected image has no local file path
        System.out.println("picasa image!");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * onActivityResult dispatches on these four request codes, so they must differ from each other
     * and from 2000. Permission code 1 comes back through a separate callback and does not clash
     * with them.
     */
    private static int PICK_IMAGE = 1;
    private static int PHOTO_STICKER_REQUEST = 3;
    private static int PICK_BACKGROUND = 4;
    private static int CAMERA_REQUEST = 2;
    /**
     * Written by SaveImageTask's background step and read in onPostExecute on the main thread,
     * where AsyncTask makes the written value visible. An empty string marks a failed save.
     */
    private String savedPath = "";
    /**
     * Supplies 50 frame thumbnails, positions 0 to 49, each loaded from
     * "ThumbFrameSmall/t1_<position>.png". getView inflates a new item on every call instead of
     * reusing convertView, and the thumbnail for position p matches the frame
     * FrameItemClickListener loads for p.
     */
    private BaseAdapter frameAdapter = new BaseAdapter() {

        private View.OnClickListener clickListener = new FrameClickListener();
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View inflatedView = inflater.inflate(R.layout.fire_viewitem_square, null);
            ImageView imFrame = (ImageView) inflatedView.findViewById(R.id.imageFrame);
            imFrame.setImageBitmap(loadAsset(fire_PhotoEditor.this, "ThumbFrameSmall/t1_" + position + ".png"));
            // FrameClickListener reads this id back through getId.
            imFrame.setId(position);
            return inflatedView;
        }

        public class FrameClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                int id = v.getId();
            }
        }

        @Override
        public int getCount() {
            // Fixed at 50, so assets t1_0 to t1_49 must exist for every row to show an image.
            return 50;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    };

    /**
     * The toolbar gallery button. Its PICK_IMAGE result swaps the background photo and leaves
     * overlays and layout unchanged.
     */
    class PickImageListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            openGallery();
        }
    }

    class CameraClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // Every capture targets the same image.jpg in the external storage root and overwrites
            // the previous one. The FileProvider authority must match a provider the app declares,
            // or getUriForFile throws IllegalArgumentException.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraFile = new File(Environment.getExternalStorageDirectory()+
                            File.separator + "image.jpg");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(fire_PhotoEditor.this, "com.aldaren.firephotoeffect.provider",
                            cameraFile));
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }

    }

    class LeftRotateListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // A negative quarter turn. The right rotate button sends +1, and the nudge buttons
            // send -1 and +1 to nudgeRotation.
            customView.rotateQuarter(-1);
        }

    }

    class FrameItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List position p loads "Frame/f1_<p>.png". onCreate's switch, by contrast, maps the
            // number_frame extra n to f1_<n-1>.
            frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + position + ".png"));
        }
    }

    class SaveListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // Edit mode is cleared before the capture so overlays are drawn without their editing
            // state. captureView draws on the main thread, and only the file write moves to the
            // background; the task's constructor shows the progress dialog.
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            if (selectedText != null) {
                selectedText.setInEdit(false);
            }
            new SaveImageTask(fire_PhotoEditor.captureView(photoLayout), false).execute();
        }
    }

    class SaveShareListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // Same capture as SaveListener, but with share set to true, so onPostExecute opens a
            // share chooser instead of the result screen.
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            if (selectedText != null) {
                selectedText.setInEdit(false);
            }
            new SaveImageTask(fire_PhotoEditor.captureView(photoLayout), true).execute();
        }
    }

    class StickerListListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // Started without a request code, so nothing returns through onActivityResult.
            // onResume checks the sticker flag in default preferences when this screen comes back
            // to the front.
            Intent intent = new Intent(fire_PhotoEditor.this, fire_ListSticker.class);
            startActivity(intent);
        }
    }

    class ToggleSizeListener implements View.OnClickListener
    {
        @SuppressLint("WrongConstant")
        public void onClick(View v)
        {
            // Switches from the full-width square to a centred portrait shape that is 90% of
            // screen width and 4:3 tall. On a 1080x1920 screen the width is 972, the height is
            // 972*16/12=1296, x is (1080-972)/2=54 and y is 1920/12=160.
            if (layoutExpanded)
            {
                sizeButton.setBackgroundResource(R.drawable.btn16);
                photoLayout.setY(screenHeight / 12);
                photoLayout.setX((screenWidth - (int)(screenWidth*0.9))/2);
                photoLayout.getLayoutParams().width = (int)(screenWidth*0.9);
                photoLayout.getLayoutParams().height = (int)(screenWidth*0.9)*16/12;
            }
            else
            {
                // Back to the initial state: a screenWidth square at x 0 and y screenHeight/6, for
                // example 1080x1080 at y 320 on a 1920-high screen.
                sizeButton.setBackgroundResource(R.drawable.btn17);
                photoLayout.setX(0);
                photoLayout.setY(screenHeight / 6);
                photoLayout.getLayoutParams().width = screenWidth;
                photoLayout.getLayoutParams().height = screenWidth;
            }
            // Editing getLayoutParams() fields in place does not request a layout pass by itself.
            // Hiding and reshowing sizeButton requests one up the view tree, and that pass applies
            // the new size.
            sizeButton.setVisibility(View.GONE);
            sizeButton.setVisibility(View.VISIBLE);
            layoutExpanded = !layoutExpanded;
        }
    }

    class BubbleListListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // Like the sticker list, this starts without a result. onResume looks for the bubble
            // flag and font id in default preferences instead.
            Intent intent = new Intent(fire_PhotoEditor.this, fire_ListBubble.class);
            startActivity(intent);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView adds content, so the no-title and
        // fullscreen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootLayout = new RelativeLayout(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fire_activity_single);
        // The permission prompt runs alongside the rest of setup, so the screen is built whether
        // or not access is granted.
        requestStoragePermission(this);
        mainLayout = (FrameLayout) findViewById(R.id.root_layout_single);
        mainLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
        // Without the extra the value is 0, which falls to the default branch and keeps the f1_1
        // bitmap set just below.
        int frameNumber = getIntent().getIntExtra("number_frame", 0);
        frameView = new ImageView(this);

        frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this,"Frame/f1_" + 1 + ".png"));

        Display display = getWindowManager().getDefaultDisplay();
        // Must be assigned before any of the position and size maths that follows.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        topLayout = new LinearLayout(this);
        ActionBar.LayoutParams displayparams = new ActionBar.LayoutParams(screenWidth, screenWidth);
        topLayout.setX(0);
        topLayout.setY(screenHeight/5);
        topLayout.setLayoutParams(displayparams);
        topLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        // For number_frame n from 3 to 51 this loads f1_<n-1>, and both 1 and 2 load f1_1. For
        // example, 10 loads "Frame/f1_9.png". Any other value keeps the f1_1 bitmap set earlier.
        switch (frameNumber) {
            case 1:
            case 2:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 1 + ".png"));
                break;

            case 3:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 2 + ".png"));
                break;

            case 4:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 3 + ".png"));
                break;

            case 5:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 4 + ".png"));
                break;
            case 6:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 5 + ".png"));
                break;
            case 7:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 6 + ".png"));
                break;
            case 8:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 7 + ".png"));
                break;
            case 9:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 8 + ".png"));
                break;
            case 10:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 9 + ".png"));
                break;

            case 11:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 10 + ".png"));
                break;

            case 12:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 11 + ".png"));
                break;

            case 13:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 12 + ".png"));
                break;

            case 14:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 13 + ".png"));
                break;
            case 15:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 14 + ".png"));
                break;

            case 16:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 15 + ".png"));
                break;
            case 17:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 16 + ".png"));
                break;
            case 18:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 17 + ".png"));
                break;
            case 19:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 18 + ".png"));
                break;

            case 20:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 19 + ".png"));
                break;

            case 21:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 20 + ".png"));
                break;

            case 22:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 21 + ".png"));
                break;

            case 23:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 22 + ".png"));
                break;
            case 24:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 23 + ".png"));
                break;
            case 25:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 24 + ".png"));
                break;
            case 26:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 25 + ".png"));
                break;

            case 27:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 26 + ".png"));
                break;

            case 28:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 27 + ".png"));
                break;

            case 29:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 28 + ".png"));
                break;

            case 30:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 29 + ".png"));
                break;
            case 31:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 30 + ".png"));
                break;

            case 32:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 31 + ".png"));
                break;
            case 33:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 32 + ".png"));
                break;
            case 34:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 33 + ".png"));
                break;
            case 35:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 34 + ".png"));
                break;

            case 36:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 35 + ".png"));
                break;

            case 37:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 36 + ".png"));
                break;

            case 38:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 37 + ".png"));
                break;

            case 39:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 38 + ".png"));
                break;
            case 40:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 39 + ".png"));
                break;
            case 41:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 40 + ".png"));
                break;
            case 42:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 41 + ".png"));
                break;

            case 43:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 42 + ".png"));
                break;

            case 44:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 43 + ".png"));
                break;

            case 45:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 44 + ".png"));
                break;
            case 46:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 45 + ".png"));
                break;

            case 47:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 46 + ".png"));
                break;
            case 48:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 47 + ".png"));
                break;
            case 49:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 48 + ".png"));
                break;
            case 50:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 49 + ".png"));
                break;

            case 51:
                frameView.setImageBitmap(loadAsset(fire_PhotoEditor.this, "Frame/f1_" + 50 + ".png"));
                break;

            default:
                break;
        }

        customView = (fire_ViewCustom) this.findViewById(R.id.bk1);
        colorLayout = new LinearLayout(this);

        ActionBar.LayoutParams displayparams1 = new ActionBar.LayoutParams(screenWidth, screenWidth);
        colorLayout.setX(0);
        colorLayout.setY(0);
        colorLayout.setLayoutParams(displayparams1);
        colorLayout.setBackgroundColor(Color.parseColor("#98cfaf"));

        // The initial size matches the else state of ToggleSizeListener, which is why
        // layoutExpanded starts true.
        photoLayout = findViewById(R.id.layout_view);

        photoLayout.setY(screenHeight / 6);
        photoLayout.setX(0);
        photoLayout.getLayoutParams().width = screenWidth;
        photoLayout.getLayoutParams().height = screenWidth;

        // Only created here. Its size, position and click handler are set further down with the
        // selector.
        galleryButton = new Button(this);
        // Shared by the four top buttons: screenHeight/12 tall with a 400:237 width ratio,
        // computed left to right in integers. On a 1920-high screen that is 160*400/237=270 wide.
        ActionBar.LayoutParams lpGallery = new ActionBar.LayoutParams(screenHeight/12 * 400/ 237, screenHeight/12 );

        pickButton = new Button(this);
        // Centres a button within the first quarter of the width. The camera, save and share
        // buttons add offsets of one, two and three quarters. With width 1080 and button width 270
        // the padding is (270-270)/2=0.
        pickButton.setX((screenWidth/4 - screenHeight/12 * 400/237)/2	);
        pickButton.setY(0);
        pickButton.setLayoutParams(lpGallery);
        pickButton.setBackgroundResource(R.drawable.btn1);
        pickButton.setOnClickListener(new PickImageListener());

        cameraButton = new Button(this);
        cameraButton.setX(screenWidth/4 + (screenWidth/4 - screenHeight/12 * 400/237)/2);
        cameraButton.setY(0);
        cameraButton.setLayoutParams(lpGallery);
        cameraButton.setBackgroundResource(R.drawable.btn2);
        cameraButton.setOnClickListener(new CameraClickListener());

        saveButton = new Button(this);
        saveButton.setX(screenWidth/2 + (screenWidth/4 - screenHeight/12 * 400/237)/2);
        saveButton.setY(0);
        saveButton.setLayoutParams(lpGallery);
        saveButton.setBackgroundResource(R.drawable.btn3);
        saveButton.setOnClickListener(new SaveListener());


        shareButton = new Button(this);
        shareButton.setX(screenWidth*3/4 + (screenWidth/4 - screenHeight/12 * 400/237)/2);
        shareButton.setY(0);
        shareButton.setLayoutParams(lpGallery);
        shareButton.setBackgroundResource(R.drawable.btn4);
        shareButton.setOnClickListener(new SaveShareListener());


        // Bottom-row size: screenHeight/13 tall with a 400:218 ratio. On a 1920-high screen that
        // is 147 by 147*400/218=269. The row sits at y screenHeight - screenHeight/12, and its
        // quarters hold the menu toggle, sticker, size and bubble buttons.
        ActionBar.LayoutParams lpMenu = new ActionBar.LayoutParams(screenHeight/13 * 400/218, screenHeight/13);


        stickerButton = new Button(this);
        stickerButton.setX(screenWidth*1/4 + (screenWidth*1/4 - screenHeight/13 * 400/218)/2);
        stickerButton.setY(screenHeight - screenHeight/12);
        stickerButton.setLayoutParams(lpMenu);
        stickerButton.setBackgroundResource(R.drawable.btn9);
        stickerButton.setOnClickListener(new StickerListListener());

        sizeButton = new Button(this);
        sizeButton.setX(screenWidth*2/4 + (screenWidth*1/4 - screenHeight/13 * 400/218)/2);
        sizeButton.setY(screenHeight - screenHeight/12);
        sizeButton.setLayoutParams(lpMenu);
        sizeButton.setBackgroundResource(R.drawable.btn17);
        sizeButton.setOnClickListener(new ToggleSizeListener());

        bubbleButton = new Button(this);
        bubbleButton.setX(screenWidth*3/4 + (screenWidth*1/4 - screenHeight/13 * 400/218)/2);
        bubbleButton.setY(screenHeight - screenHeight/12);
        bubbleButton.setLayoutParams(lpMenu);
        bubbleButton.setBackgroundResource(R.drawable.btn11);
        bubbleButton.setOnClickListener(new BubbleListListener());

        fire_HorizontalListView listView = (fire_HorizontalListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new FrameItemClickListener());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // screenHeight divided by dpHeight equals the display density, so the expression
        // density*75 used below is 75dp in pixels. At density 3 and height 1920 the row y is
        // 1920-147-225=1548.
        float dpHeight = metrics.heightPixels / metrics.density;

        listView.setAdapter(frameAdapter);
        listView.setBackgroundColor(Color.parseColor("#ffffff"));
        listView.setY(screenHeight - screenHeight/13 - screenHeight/dpHeight*75);
        listView.setVisibility(View.GONE);

        // The rotate row shares the list view's y position and the same four quarter slots as the
        // bottom row: left rotate, left nudge, right nudge and right rotate.
        leftRotateButton = new Button(this);
        leftRotateButton.setX(0*screenWidth/4 + (screenWidth*1/4 - screenHeight/13 * 400/218)/2);
        leftRotateButton.setY(screenHeight - screenHeight/13 - screenHeight/dpHeight*75);
        leftRotateButton.setLayoutParams(lpMenu);
        leftRotateButton.setBackgroundResource(R.drawable.btn8);
        leftRotateButton.setOnClickListener(new LeftRotateListener());
        leftNudgeButton = new Button(this);
        leftNudgeButton.setX(screenWidth*1/4 + (screenWidth*1/4 - screenHeight/13 * 400/218)/2);
        leftNudgeButton.setY(screenHeight - screenHeight/13 - screenHeight/dpHeight*75);
        leftNudgeButton.setLayoutParams(lpMenu);
        leftNudgeButton.setBackgroundResource(R.drawable.btn5);
        leftNudgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customView.nudgeRotation(-1);
            }
        });

        rightNudgeButton = new Button(this);
        rightNudgeButton.setX(screenWidth*2/4 + (screenWidth*1/4 - screenHeight/13 * 400/218)/2);
        rightNudgeButton.setY(screenHeight - screenHeight/13 - screenHeight/dpHeight*75);
        rightNudgeButton.setLayoutParams(lpMenu);
        rightNudgeButton.setBackgroundResource(R.drawable.btn6);
        rightNudgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customView.nudgeRotation(+1);
            }
        });

        rightRotateButton = new Button(this);
        rightRotateButton.setX(screenWidth*3/4 + (screenWidth*1/4 - screenHeight/13 * 400/218)/2);
        rightRotateButton.setY(screenHeight - screenHeight/13 - screenHeight/dpHeight*75);
        rightRotateButton.setLayoutParams(lpMenu);
        rightRotateButton.setBackgroundResource(R.drawable.btn7);
        rightRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customView.rotateQuarter(+1);
            }
        });

        toggleMenuButton = new Button(this);
        toggleMenuButton.setX(screenWidth*0/4 + (screenWidth*1/4 - screenHeight/13 * 400/218)/2);
        toggleMenuButton.setY(screenHeight - screenHeight/12);
        toggleMenuButton.setLayoutParams(lpMenu);
        toggleMenuButton.setBackgroundColor(Color.parseColor("#ffffff"));
        toggleMenuButton.setBackgroundResource(R.drawable.btn12);
        toggleMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is read before the flag flips, so the visibility applied is the state
                // this tap moves into.
                int vis = menuVisible? View.VISIBLE:View.GONE;
                leftRotateButton.setVisibility(vis);
                leftNudgeButton.setVisibility(vis);
                rightNudgeButton.setVisibility(vis);
                rightRotateButton.setVisibility(vis);
                menuVisible = !menuVisible;
            }
        });

        // The rotate row starts hidden, and only toggleMenuButton shows it.
        leftRotateButton.setVisibility(View.GONE);
        leftNudgeButton.setVisibility(View.GONE);
        rightNudgeButton.setVisibility(View.GONE);
        rightRotateButton.setVisibility(View.GONE);
        mainLayout.addView(cameraButton);
        mainLayout.addView(pickButton);
        mainLayout.addView(saveButton);

        mainLayout.addView(shareButton);

        mainLayout.addView(stickerButton);
        mainLayout.addView(sizeButton);
        mainLayout.addView(toggleMenuButton);
        mainLayout.addView(bubbleButton);
        mainLayout.addView(leftRotateButton);
        mainLayout.addView(leftNudgeButton);
        mainLayout.addView(rightNudgeButton);
        mainLayout.addView(rightRotateButton);
        // Every toolbar button stays hidden until a selector choice produces a photo. The camera
        // and PICK_BACKGROUND branches of onActivityResult make them visible.
        pickButton.setVisibility(View.GONE);
        cameraButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        shareButton.setVisibility(View.GONE);

        stickerButton.setVisibility(View.GONE);
        sizeButton.setVisibility(View.GONE);
        toggleMenuButton.setVisibility(View.GONE);
        bubbleButton.setVisibility(View.GONE);

        // Created before onResume can add overlays, because onResume runs after onCreate and may
        // call addStickerImage or addTextSticker.
        layers = new ArrayList<View>();
        textDialog = new ItemOptionsDialog(this);
        textDialog.setTextEditCallback(new ItemOptionsDialog.TextEditCallback() {
            @Override
            public void onTextEdited(View view, String text) {
                ((TextOverlayView) view).setText(text);
            }
        });

        // Both selector buttons are a third of the width wide and centred horizontally. The
        // gallery button ends 10dp above the vertical middle and the camera button starts 10dp
        // below it. At density 3 on a 1920-high screen the gallery button's y is 960-30-192=738
        // and the camera button's y is 990.
        ActionBar.LayoutParams selectLP = new ActionBar.LayoutParams(screenWidth/3, screenHeight/10);
        galleryButton.setX(screenWidth/2 - screenWidth/6);
        galleryButton.setY(screenHeight/2 - screenHeight/dpHeight*10 - screenHeight/10);
        galleryButton.setLayoutParams(selectLP);
        galleryButton.setBackgroundResource(R.drawable.btn_select_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Uses PICK_BACKGROUND rather than PICK_IMAGE so that the result also hides the
                // selector and reveals the toolbar.
                startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), PICK_BACKGROUND);
            }
        });

        captureButton = new Button(this);
        captureButton.setX(screenWidth/2 - screenWidth/6);
        captureButton.setY(screenHeight/2 + screenHeight/dpHeight*10);
        captureButton.setLayoutParams(selectLP);
        captureButton.setBackgroundResource(R.drawable.btn_select_camera);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same capture setup as CameraClickListener: it writes to the shared image.jpg,
                // and the result reaches the CAMERA_REQUEST branch, which also leaves the
                // selector.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraFile = new File(Environment.getExternalStorageDirectory()+
                        File.separator + "image.jpg");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(fire_PhotoEditor.this, "com.aldaren.firephotoeffect.provider",
                                cameraFile));
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        });

        ActionBar.LayoutParams coverLayoutParams =
                new ActionBar.LayoutParams(screenWidth, screenHeight);

        // Added to mainLayout last, so it draws over everything else there, and its opaque
        // background hides the photo area until a choice is made.
        selectorLayout = new FrameLayout(this);
        selectorLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
        selectorLayout.setLayoutParams(coverLayoutParams);

        selectorLayout.addView(galleryButton);
        selectorLayout.addView(captureButton);

        mainLayout.addView(selectorLayout);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Handles only code 1, the storage request. Any grant of the first requested permission
        // ends here with nothing more to do.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, nothing more to do.
                } else {
                    // Permission denied.
                    AlertDialog dialog;
                    // When a rationale may be shown, the dialog asks again or closes the editor.
                    // Otherwise the second dialog offers the app's settings page, and both of its
                    // buttons finish this activity.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                        // Permission was denied and there may be a reason for it.
                        AlertDialog.Builder alertDialogBuilder =
                                new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage("You won't be able to create Fire Text without giving access to your device's storage. Will you allow access to your device's storage? If you select no, you will exit this editor.");

                        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(fire_PhotoEditor.this,
                                        storagePermissions, 1);
                            }
                        });
                        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               finish();
                            }
                        });
                        dialog =  alertDialogBuilder.create();

                    } else {
                        // Permission denied yet the option "never ask again" checked.
                        // In this case neither our standard permission request
                        // nor a explanation dialog would be shown.
                        // Thus we provide an explanation on how to manually grant
                        // permission with a redirect to our application details screen
                        // in the system settings.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("You can always change your permissions by going to Setting / Apps / Fire Text / Permission")
                                .setTitle("Need access to storage");

                        builder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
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
                        dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                    }
                    // Both dialogs are made non-cancelable, so the user has to pick one of the
                    // buttons.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                return;
            }
        }
    }

    /**
     * The constructor runs on the calling thread and shows the shared progressDialog.
     * doInBackground writes the file, and onPostExecute dismisses the dialog and reports, shares
     * or opens the result screen.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        private boolean shareAfterSave;
        Bitmap bitmap;

        public SaveImageTask(Bitmap theBitmap, boolean share) {
            bitmap = theBitmap;
            shareAfterSave = share;
            progressDialog = new ProgressDialog(fire_PhotoEditor.this);
            progressDialog.setMessage("Saving..");
            progressDialog.show();
        }

        protected Void doInBackground(Void... params) {
            // saveBitmap performs the disk write and starts the media scan from this worker
            // thread.
            savedPath = saveBitmap(bitmap);
            return null;
        }

        @SuppressLint("WrongConstant")
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // A failed save ("") is reported and opens nothing. Sharing happens only when the share
            // button started the task. Otherwise fire_OneFrameDone opens with request code 2000,
            // whose results are handled at the top of onActivityResult.
            if (savedPath.equals("")) {
                Toast.makeText(fire_PhotoEditor.this, "Save failed", Toast.LENGTH_LONG).show();
                return;
            }
            if (!savedPath.equals("") && shareAfterSave)
            {
                // The file goes out as a FileProvider content URI with a read grant, so the
                // receiving app can open it without storage permission of its own.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Subject Here");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Share photo with Fire Text Photo Frame");

                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(fire_PhotoEditor.this,
                        "com.aldaren.firephotoeffect.provider", new File(savedPath)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } else {
                Toast.makeText(fire_PhotoEditor.this, "Save complete to Fire Text Photo Frame folder", Toast.LENGTH_LONG).show();
                // The saved path travels as an extra, and the screen opens with code 2000, whose
                // results can close this editor.
                Intent intent = new Intent(fire_PhotoEditor.this, fire_OneFrameDone.class);
                intent.putExtra("link_photo_es", savedPath);
                startActivityForResult(intent, 2000);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(fire_PhotoEditor.this);


        // The sticker id is used only when the flag equals 1. That flag is reset to -1 on every
        // resume, so a sticker is added once per time the flag is set and not again on later
        // resumes.
        int stickerId = prefs.getInt("com.vt.ringpattern.sticker_id", -1);
        int stickerTrue = prefs.getInt("com.vt.ringpattern.sticker_id.true", -1);

        if (stickerTrue == 1)
        {
            addStickerImage(loadAsset(fire_PhotoEditor.this, "Sticker/sticker_" + stickerId + ".png"));
        }
        
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("com.vt.ringpattern.sticker_id.true", -1);
        editor.apply();
        // Reads the same default preferences file as prefs, under separate bubble and font keys.
        final  SharedPreferences prefs2 = PreferenceManager
                .getDefaultSharedPreferences(fire_PhotoEditor.this);
        int bubbleId = prefs2.getInt("com.vt.ringpattern.bubble_id", 1);
        int bubbleTrue = prefs2.getInt("com.vt.ringpattern.bubble_id.true", -1);
        int fontId = prefs2.getInt("com.vt.ringpattern.font_id", 1);
        if (bubbleTrue == 1)
        {
            Bitmap bitmap; 
            // The listed font ids load a .ttf file and every other id loads .otf. For example,
            // font 4 loads "fonts/font_ori_4.ttf" and font 2 loads "fonts/font_ori_2.otf".
            // Typeface.createFromAsset throws if the named asset is missing.
            if (fontId == 0 || fontId == 1 || fontId == 3 || fontId == 4 || fontId == 5 || fontId == 7 || fontId == 8
                    || fontId == 9 || fontId == 11 || fontId == 12 || fontId == 15 || fontId == 18) {
                bitmap = loadAsset(fire_PhotoEditor.this, "Bubble/bubble_" + bubbleId + ".png");
                addTextSticker(bitmap, Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + fontId +".ttf"));
            } else {
                bitmap = loadAsset(fire_PhotoEditor.this, "Bubble/bubble_" + bubbleId + ".png");
                addTextSticker(bitmap, Typeface.createFromAsset(getAssets(), "fonts/font_ori_" + fontId +".otf"));
            }
        }
       

        
        // Resetting the bubble flag keeps the same bubble from being added again on the next
        // resume.
        final SharedPreferences.Editor editor1 = prefs2.edit();
        editor1.putInt("com.vt.ringpattern.bubble_id.true", -1);
        editor1.apply();
    }

}

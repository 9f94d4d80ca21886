/*
 * Drives the free collage editor with native graphics, so bitmaps are really decoded, scaled,
 * blurred and compared pixel by pixel. Each test builds a fresh activity after clearing its static
 * selections. It then presses one of the root layout's buttons by child index and feeds a crafted
 * result back through onActivityResult. Finally it inspects the frame image, which is the second
 * child of the collage area, or the newest overlay, which is its last child. The helpers make
 * two-colour test pictures and check the 20-pixel white border that photos get; addBorder and blur
 * are also called directly.
 */
package com.aldaren.firephotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCollageTest {

    /**
     * These are child indices of the root layout's buttons, not request codes: the gallery button,
     * for one, starts its picker with request code 4.
     */
    private static final int GALLERY = 2, CAMERA = 3, SAVE = 4, SHARE = 5, IMAGE = 7, COLOUR = 8;

    private fire_FreeCollage collage;
    private ViewGroup root;
    private ViewGroup area;

    @Before
    public void setUp() throws Exception {
        // The selected image and text are static, so without this they would carry over from an
        // earlier test into the new activity.
        TestSupport.freshTest();
        fire_FreeCollage.selectedImage = null;
        fire_FreeCollage.selectedText = null;
        collage = Robolectric.buildActivity(fire_FreeCollage.class).setup().get();
        root = collage.findViewById(R.id.root_layout);
        area = collage.findViewById(R.id.layout_view);
    }

    private ImageView frame() {
        return (ImageView) area.getChildAt(1);
    }

    private Bitmap frameBitmap() {
        return ((BitmapDrawable) frame().getDrawable()).getBitmap();
    }

    private Bitmap overlayBitmap() {
        // The newest photo overlay is expected to be the area's last child.
        return ((ImageOverlayView) area.getChildAt(area.getChildCount() - 1)).bitmap;
    }

    private IntentForResult click(int index) {
        root.getChildAt(index).performClick();
        return shadowOf(collage).getNextStartedActivityForResult();
    }

    /**
     * Writes the bitmap as a PNG in the cache and wraps its file URI in an intent, the way a
     * picker result carries it.
     */
    private Intent pick(Bitmap bitmap) throws Exception {
        File file = new File(collage.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /**
     * The left half of the picture is one colour and the right half the other; for width 200,
     * columns 0-99 are left and 100-199 are right.
     */
    private static Bitmap halves(int width, int height, int left, int right) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % width < width / 2 ? left : right;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Checks the 20-pixel white border: on the middle row, column 19 is still border, 21 is the
     * red half and width - 22 is the blue half. Red and blue are compared loosely because scaling
     * blends pixels.
     */
    private static void assertBordered(Bitmap bitmap, int width, int height) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        assertEquals(Color.WHITE, bitmap.getPixel(19, height / 2));
        assertTrue(TestSupport.isNear(Color.RED, bitmap.getPixel(21, height / 2)));
        assertTrue(TestSupport.isNear(Color.BLUE, bitmap.getPixel(width - 22, height / 2)));
    }

    @Test
    public void listTapSetsThatBackground() throws Exception {
        // The list's first child holds the ten background thumbnails.
        ViewGroup items = (ViewGroup) ((ViewGroup) collage.findViewById(R.id.listview)).getChildAt(0);
        assertEquals(10, items.getChildCount());
        items.getChildAt(3).performClick();
        // Item 3 must show the asset background_3.png, compared by one pixel near the corner.
        Bitmap asset = BitmapFactory.decodeStream(collage.getAssets().open("Background/background_3.png"));
        assertEquals(asset.getPixel(1, 1), frameBitmap().getPixel(1, 1));
    }

    @Test
    public void colourPickerOkReplacesBackgroundWithColour() {
        root.getChildAt(COLOUR).performClick();
        // Confirming a colour must clear the frame's image and show the colour as its background
        // instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNull(frame().getDrawable());
        assertEquals(0xffac3342, ((ColorDrawable) frame().getBackground()).getColor());
    }

    @Test
    public void galleryPickAddsBorderedPhotoOverlay() throws Exception {
        // The gallery button asks for request code 4. A 200x100 picture has its shorter side
        // scaled to 500, giving 1000x500, and the border adds 20 on every side, giving 1040x540.
        assertEquals(4, click(GALLERY).requestCode);
        collage.onActivityResult(4, Activity.RESULT_OK, pick(halves(200, 100, Color.RED, Color.BLUE)));
        assertBordered(overlayBitmap(), 1040, 540);
    }

    @Test
    public void cameraPhotoAddsBorderedPhotoOverlay() throws Exception {
        IntentForResult started = click(CAMERA);
        assertEquals(2, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The camera is told to write to image.jpg through the app's content provider, and the
        // result intent is null, so the editor must read the photo back from that file.
        assertEquals("content://com.aldaren.firephotoeffect.provider/external/image.jpg",
                started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // A 100x200 photo becomes 500x1000 after scaling and 540x1040 with the border.
        File photo = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        TestSupport.writeImage(photo, 100, 200, Color.RED, Color.BLUE);
        collage.onActivityResult(2, Activity.RESULT_OK, null);
        assertBordered(overlayBitmap(), 540, 1040);
    }

    @Test
    public void imagePickSetsBlurredBackground() throws Exception {
        // The image button uses request code 3, and its picture becomes a blurred background
        // rather than an overlay. The 90x120 picture comes back ten times larger, at 900x1200. The
        // pixel at x 440 lies just left of the seam at 450 and is a mix of red and blue, which
        // shows the blur crosses the seam.
        assertEquals(3, click(IMAGE).requestCode);
        collage.onActivityResult(3, Activity.RESULT_OK, pick(halves(90, 120, Color.RED, Color.BLUE)));
        Bitmap background = frameBitmap();
        assertEquals("900x1200", background.getWidth() + "x" + background.getHeight());
        assertEquals(Color.rgb(179, 0, 75), background.getPixel(440, 600));
    }

    @Test
    public void grantedStoragePermissionOpensGallery() {
        // A granted read permission for request 1 must open the gallery at once: an outer intent
        // carrying an ACTION_PICK on external images in EXTRA_INTENT, started with request code 4
        // like the gallery button.
        collage.onRequestPermissionsResult(1,
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
    }

    @Test
    public void saveWritesJpegAndOpensDoneScreen() throws Exception {
        // Saving must write a JPEG into the app folder on external storage and pass its path as
        // link_photo_es to the done screen, which is started with request code 2000.
        root.getChildAt(SAVE).performClick();
        TestSupport.idle();
        IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(2000, started.requestCode);
        assertEquals(fire_FreeCollageDone.class.getName(), started.intent.getComponent().getClassName());
        File saved = new File(started.intent.getStringExtra("link_photo_es"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Fire Text Photo Frame folder"),
                saved.getParentFile());
        // The saved file must decode as a JPEG of exactly this size.
        assertEquals("image/jpeg 281x375", TestSupport.describeImage(saved));
    }

    @Test
    public void failedSaveSaysSoAndOpensNothing() throws Exception {
        // A plain file at the folder's path stops the folder from being made, so the save must
        // fail with a toast and start no screen.
        new File(Environment.getExternalStorageDirectory(), "Fire Text Photo Frame folder").createNewFile();
        shadowOf(collage).getNextStartedActivity(); // the storage permission request
        root.getChildAt(SAVE).performClick();
        TestSupport.idle();
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(collage).getNextStartedActivity());
    }

    @Test
    public void shareOffersActionSendWithTheSavedFile() {
        // Sharing first saves the collage into the same folder that the save button uses.
        root.getChildAt(SHARE).performClick();
        TestSupport.idle();
        File saved = TestSupport.sharedFile(collage);
        assertTrue(saved.isFile());
        assertEquals("Fire Text Photo Frame folder", saved.getParentFile().getName());
    }

    @Test
    public void addBorderScalesShorterSideTo500AndPadsWhite() {
        // Each row is source width, source height, expected width and expected height. For
        // example, 100x50 scales to 1000x500 and 60x60 to 500x500, and then 20 white pixels go on
        // every side.
        int[][] cases = {{100, 50, 1040, 540}, {50, 100, 540, 1040}, {60, 60, 540, 540}};
        for (int[] c : cases) {
            Bitmap bordered = collage.addBorder(halves(c[0], c[1], Color.RED, Color.BLUE), 20);
            assertEquals(c[2] + "x" + c[3], bordered.getWidth() + "x" + bordered.getHeight());
            assertEquals(Color.WHITE, bordered.getPixel(19, 19));
            // (w - 20, h - 20) is the first border pixel at the bottom right, while (20, 20) is
            // the first photo pixel at the top left.
            assertEquals(Color.WHITE, bordered.getPixel(c[2] - 20, c[3] - 20));
            assertEquals(Color.RED, bordered.getPixel(20, 20));
            assertEquals(Color.BLUE, bordered.getPixel(c[2] - 21, c[3] / 2));
        }
    }

    @Test
    public void blurSoftensEdgesKeepsFlatColourAndRejectsSmallRadius() {
        // A 40x40 picture, black on columns 0-19 and white on 20-39.
        Bitmap source = halves(40, 40, Color.BLACK, Color.WHITE);
        // With scale 1 and radius 3, pixels far from the seam keep their flat colour, while the
        // two columns beside it become greys, darker on the black side.
        Bitmap blurred = collage.blur(source, 1f, 3);
        assertEquals(Color.BLACK, blurred.getPixel(5, 20));
        assertEquals(Color.rgb(95, 95, 95), blurred.getPixel(19, 20));
        assertEquals(Color.rgb(159, 159, 159), blurred.getPixel(20, 20));
        assertEquals(Color.WHITE, blurred.getPixel(34, 20));
        // Scale 0.5 halves the output width from 40 to 20, and a radius of 0 gives null instead of
        // a bitmap.
        assertEquals(20, collage.blur(source, 0.5f, 3).getWidth());
        assertNull(collage.blur(source, 1f, 0));
    }
}

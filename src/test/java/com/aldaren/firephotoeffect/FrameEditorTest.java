/*
 * Robolectric tests of the frame editor fire_OneFrame and its done screen, run in native graphics
 * mode so that pixels are real. setUp resets shared state before each test, and editor builds a
 * fresh editor on a given frame. The helpers read the bitmap an ImageView shows, reach the
 * editor's added buttons by position, build touch events and make two-colour test bitmaps. The
 * tests drive the editor through clicks, touches and direct onActivityResult and
 * onRequestPermissionsResult calls, and compare pixels against the editor's own blur and mask
 * methods.
 */
package com.aldaren.firephotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameEditorTest {

    /**
     * Named once because the test both asks for this permission and sets its rationale flag.
     */
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Before
    public void setUp() throws Exception {
        TestSupport.freshTest();
        // These static fields outlive each activity and test, so a slot or view chosen in one test
        // would otherwise leak into the next.
        fire_OneFrame.selectedFrameIndex = 0;
        fire_OneFrame.currentImageView = null;
        fire_OneFrame.currentTextView = null;
    }

    private static fire_OneFrame editor(int frame) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), fire_OneFrame.class);
        // setup runs create, start and resume, so the editor has laid out its views and started
        // any requests its onCreate makes.
        return Robolectric.buildActivity(fire_OneFrame.class, intent.putExtra("number_frame", frame)).setup().get();
    }

    /** Buttons in the order onCreate adds them after the layout's own children. */
    private static View button(fire_OneFrame editor, int index) {
        ViewGroup root = editor.findViewById(R.id.root_layout);
        // The buttons are the last 12 children, so index 0 is childCount − 12; with 20 children,
        // index 6 is child 14. The tests use 1 as the camera, 2 save, 3 share, 6 the list toggle
        // and 8 to 11 the edit buttons.
        return root.getChildAt(root.getChildCount() - 12 + index);
    }

    private static Bitmap shown(View view) {
        // Throws ClassCastException if the view's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static Bitmap masked(fire_OneFrame editor, int mark) {
        // The expected clip when no photo is set: the nen0 background scaled to 320 by 320 without
        // filtering, then masked with the given mark.
        Bitmap background = Bitmap.createScaledBitmap(fire_OneFrame.loadAsset(editor, "Nen/nen0.png"), 320, 320, false);
        return editor.applyMask(background, "Mark/mark" + mark + ".png");
    }

    private static void touch(View slot) {
        // A bare touch-down at (5, 5), enough for a slot to become the selected one.
        slot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    /**
     * Example: halves(20, 20, ...) gives columns 0 to 9 in the left colour and columns 10 to 19 in
     * the right.
     */
    private static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        new Canvas(bitmap).drawRect(width / 2, 0, width, height, paint);
        return bitmap;
    }

    @Test
    public void opensOnItsFrameAndMaskAndListSwitchesBoth() {
        fire_OneFrame editor = editor(4);
        View frame = editor.findViewById(R.id.bg_frame);
        View clip = editor.findViewById(R.id.img_cliping);
        assertTrue(shown(frame).sameAs(fire_OneFrame.loadAsset(editor, "Frame/f1_3.png")));
        assertTrue(shown(clip).sameAs(masked(editor, 3)));

        // The list's only child is the row holding the 26 item views.
        ViewGroup row = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.listview)).getChildAt(0);
        assertEquals(26, row.getChildCount());
        row.getChildAt(0).performClick();
        assertTrue(shown(frame).sameAs(fire_OneFrame.loadAsset(editor, "Frame/f1_0.png")));
        assertTrue(shown(clip).sameAs(masked(editor, 0)));
    }

    @Test
    public void galleryPickFillsTouchedSlotAndCropBecomesBlurredClippedBackground() throws Exception {
        fire_OneFrame editor = editor(2);
        fire_ViewCustom bk1 = editor.findViewById(R.id.bk1);
        fire_ViewCustom bk2 = editor.findViewById(R.id.bk2);
        touch(bk2);
        // Touching the second slot makes selectedFrameIndex 1, so slots count from zero.
        assertEquals(1, fire_OneFrame.selectedFrameIndex);
        Uri picked = TestSupport.writeImage(new File(editor.getCacheDir(), "picked.jpg"), 200, 100, Color.RED, Color.BLUE);
        // Request code 1 is the gallery answer, and the 200 by 100 picture fills only the touched
        // slot.
        editor.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(200, bk2.bitmap.getWidth());
        assertNull(bk1.bitmap);

        IntentForResult toCropper = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(203, toCropper.requestCode);
        // Building the real cropper with setup finishes it at once with RESULT_OK and a result
        // intent, which the test hands back as request 203.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent cropped = shadowOf(cropper).getResultIntent();
        editor.onActivityResult(203, Activity.RESULT_OK, cropped);
        Bitmap clip = shown(editor.findViewById(R.id.img_cliping));
        Bitmap crop = BitmapFactory.decodeFile(CropImage.getActivityResult(cropped).getUri().getPath());
        // The expected clip repeats the editor's path: the crop scaled to 320 by 320, blurred at
        // scale 1 and radius 25, then masked with mark1 for frame 2.
        Bitmap blurred = editor.blurBitmap(Bitmap.createScaledBitmap(crop, 320, 320, false), 1f, 25);
        assertTrue(clip.sameAs(editor.applyMask(blurred, "Mark/mark1.png")));
        // Red stays near the left edge and blue near the right, and the mask clears the centre.
        assertTrue(TestSupport.isNear(Color.RED, clip.getPixel(5, 160)));
        assertTrue(TestSupport.isNear(Color.BLUE, clip.getPixel(314, 160)));
        assertEquals(0, Color.alpha(clip.getPixel(160, 160)));
    }

    @Test
    public void galleryEntryWithoutRowOrFilePathChangesNothing() {
        fire_OneFrame editor = editor(1);
        fire_ViewCustom bk1 = editor.findViewById(R.id.bk1);
        Uri picked = Uri.parse("content://gallery/pictures/7");
        // Consumes the request started during onCreate, so the final check sees only activities
        // started by these results.
        shadowOf(editor).getNextStartedActivityForResult(); // the storage permission request
        RoboCursor noDataColumn = new RoboCursor();
        noDataColumn.setColumnNames(Arrays.asList("_id"));
        noDataColumn.setResults(new Object[][] {{7}});
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Arrays.asList(MediaStore.MediaColumns.DATA));
        noRow.setResults(new Object[0][]);
        // One cursor lacks the DATA column and the other has no rows; neither may fill the slot or
        // start the cropper.
        for (RoboCursor cursor : new RoboCursor[] {noDataColumn, noRow}) {
            shadowOf(editor.getContentResolver()).setCursor(picked, cursor);
            editor.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
            assertNull(bk1.bitmap);
        }
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }

    @Test
    public void cameraGetsProviderUriAndItsImageFillsSelectedSlot() throws Exception {
        fire_OneFrame editor = editor(1);
        button(editor, 1).performClick();
        IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2, camera.requestCode);
        // The camera is told to write to a provider content URI for image.jpg under external
        // storage.
        assertEquals(Uri.parse("content://com.aldaren.firephotoeffect.provider/external/image.jpg"),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // Writes the file the editor reads back on a camera result, a 60 by 40 green picture.
        TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "image.jpg"), 60, 40, Color.GREEN, Color.GREEN);
        fire_ViewCustom bk1 = editor.findViewById(R.id.bk1);
        fire_ViewCustom bk2 = editor.findViewById(R.id.bk2);
        touch(bk2);
        // The camera result carries no data; the editor reads the file, and only the touched slot
        // gets the picture.
        editor.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(60, bk2.bitmap.getWidth());
        assertNull(bk1.bitmap);
    }

    @Test
    public void toggleSwapsListAndEditButtonsWhichTiltAndTurnSelectedSlotOnly() {
        fire_OneFrame editor = editor(1);
        View list = editor.findViewById(R.id.listview);
        View toggle = button(editor, 6);
        toggle.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(R.drawable.btn13, shadowOf(toggle.getBackground()).getCreatedFromResId());
        fire_ViewCustom bk1 = editor.findViewById(R.id.bk1);
        fire_ViewCustom bk2 = editor.findViewById(R.id.bk2);
        touch(bk2);
        // Each pair is a button index and the rotation expected after it: 10 adds 2, 11 adds 90, 9
        // takes 2 away, and 8 brings the rotation back to 0.
        int[][] clicksAndRotations = {{10, 2}, {11, 92}, {9, 90}, {8, 0}};
        for (int[] step : clicksAndRotations) {
            assertEquals(View.VISIBLE, button(editor, step[0]).getVisibility());
            button(editor, step[0]).performClick();
            assertEquals(step[1], bk2.rotation);
            assertEquals(0, bk1.rotation);
        }

        // Toggling back restores the list and btn12 and hides all four edit buttons.
        toggle.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(R.drawable.btn12, shadowOf(toggle.getBackground()).getCreatedFromResId());
        for (int i = 8; i < 12; i++) {
            assertEquals(View.GONE, button(editor, i).getVisibility());
        }
    }

    /** A touch event with fingers ids[i] at (at[i], at[i]). */
    private static MotionEvent fingers(int action, int[] ids, float... at) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i];
            coords[i].y = at[i];
        }
        // The arguments after the coordinates are meta state 0 and button state 0, precision 1 by
        // 1, then device id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void dragGoesOnWithTheSecondFingerAfterTheFirstLifts() {
        fire_OneFrame editor = editor(1);
        fire_ViewCustom bk1 = editor.findViewById(R.id.bk1);
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        bk1.setBitmap(red);
        // Finger 0 goes down at 10, finger 1 at 100, finger 0 lifts, and finger 1 moves 10 pixels
        // to 110. The 10 by 10 red bitmap must move by those 10 pixels, measured from finger 1's
        // own last point, so (5, 5) shows white and (15, 15) red.
        int[] both = {0, 1};
        bk1.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, new int[] {0}, 10));
        // Pointer index 1 is packed into the action's index bits.
        bk1.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), both, 10, 100));
        bk1.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, both, 10, 100));
        bk1.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, new int[] {1}, 110));
        bk1.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, new int[] {1}, 110));
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bk1.draw(new Canvas(drawn));
        assertEquals(Color.WHITE, drawn.getPixel(5, 5));
        assertEquals(Color.RED, drawn.getPixel(15, 15));
    }

    @Test
    public void saveWritesJpegAndDoneScreenAnswersCloseEditor() {
        fire_OneFrame editor = editor(1);
        button(editor, 2).performClick();
        // The test lets pending work run before checking the toast and the started done screen.
        TestSupport.idle();
        assertEquals("Save complete to Fire Text PIP folder", ShadowToast.getTextOfLatestToast());
        IntentForResult done = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(fire_OneFrameDone.class.getName(), done.intent.getComponent().getClassName());
        assertEquals(2000, done.requestCode);
        File saved = new File(done.intent.getStringExtra("link_photo_es"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Fire Text PIP"), saved.getParentFile());
        // The saved file sits in Fire Text PIP under external storage and must be a JPEG 320
        // pixels wide.
        assertTrue(TestSupport.describeImage(saved).startsWith("image/jpeg 320x"));

        fire_OneFrameDone again = Robolectric.buildActivity(fire_OneFrameDone.class, done.intent).setup().get();
        again.findViewById(R.id.btn_new).performClick();
        assertEquals(2000, shadowOf(again).getResultCode());
        // Request 2000 answered with 2000 closes the editor with RESULT_CANCELED.
        editor.onActivityResult(2000, 2000, null);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());

        fire_OneFrameDone home = Robolectric.buildActivity(fire_OneFrameDone.class, done.intent).setup().get();
        home.findViewById(R.id.btn_home).performClick();
        assertEquals(4000, shadowOf(home).getResultCode());
        fire_OneFrame other = editor(1);
        // Answered with 4000, the editor closes and passes 4000 on to its own caller.
        other.onActivityResult(2000, 4000, null);
        assertTrue(other.isFinishing());
        assertEquals(4000, shadowOf(other).getResultCode());
    }

    @Test
    public void shareSavesAndOffersSendChooserWithTheFile() {
        fire_OneFrame editor = editor(1);
        button(editor, 3).performClick();
        TestSupport.idle();
        // Share saves into the same folder and offers the file through a send chooser, which
        // TestSupport reads back.
        File shared = TestSupport.sharedFile(editor);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Fire Text PIP"), shared.getParentFile());
        assertTrue(shared.length() > 0);
    }

    @Test
    public void refusedStorageShowsRetryWhileRationaleAllowedElseSettings() {
        fire_OneFrame editor = editor(1);
        String[] asked = {"android.permission.READ_EXTERNAL_STORAGE", WRITE};
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // When both are granted no dialog shows. When both are refused, the retry prompt with YES
        // shows while the write rationale is allowed; otherwise the Setting prompt titled Need
        // access to storage shows.
        editor.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        editor.onRequestPermissionsResult(1, asked, refused);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("YES", retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        editor.onRequestPermissionsResult(1, asked, refused);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Setting", settings.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Need access to storage", shadowOf(settings).getTitle().toString());
    }

    @Test
    public void blurSoftensEdgeKeepsFlatColourAndNeedsRadiusOne() {
        fire_OneFrame editor = editor(1);
        // On a black and white 20 by 20 bitmap with radius 3, both edges keep their colours and
        // the seam pixel at column 10 turns 0xff9f9f9f.
        Bitmap edge = editor.blurBitmap(halves(20, 20, Color.BLACK, Color.WHITE), 1f, 3);
        assertEquals(Color.BLACK, edge.getPixel(0, 10));
        assertEquals(0xff9f9f9f, edge.getPixel(10, 10));
        assertEquals(Color.WHITE, edge.getPixel(19, 10));

        Bitmap flat = halves(8, 8, 0xff336699, 0xff336699);
        // Scale 0.5 halves an 8 pixel side to 4 and keeps a flat colour exactly; radius 0 gives
        // null.
        Bitmap half = editor.blurBitmap(flat, 0.5f, 2);
        assertEquals(4, half.getWidth());
        assertEquals(0xff336699, half.getPixel(3, 3));
        assertNull(editor.blurBitmap(flat, 1f, 0));
    }

    @Test
    public void maskKeepsInputWhereOpaqueAndClearsElsewhere() {
        fire_OneFrame editor = editor(1);
        // The mask keeps the input height of 100, keeps the colour at (5, 50) and clears (160, 50)
        // to 0.
        Bitmap out = editor.applyMask(halves(320, 100, 0xff336699, 0xff336699), "Mark/mark0.png");
        assertEquals(100, out.getHeight());
        assertEquals(0xff336699, out.getPixel(5, 50));
        assertEquals(0, out.getPixel(160, 50));
    }

    @Test
    public void sampledDecodeRoundsHeightRatioThenUsesWidthRatioWhenStillTooWide() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File tall = new File(dir, "tall.jpg");
        TestSupport.writeImage(tall, 150, 300, Color.RED, Color.BLUE);
        // A 150 by 300 picture asked for at 200 by 200 comes back 75 wide, halved, and in RGB_565.
        Bitmap fromTall = fire_OneFrame.decodeSampledBitmap(tall.getPath(), 200, 200);
        assertEquals(75, fromTall.getWidth());
        assertEquals(Bitmap.Config.RGB_565, fromTall.getConfig());

        File wide = new File(dir, "wide.jpg");
        TestSupport.writeImage(wide, 800, 200, Color.RED, Color.BLUE);
        // An 800 by 200 picture asked for at 100 by 100: the height ratio of 2 still leaves 400
        // pixels of width, so the width ratio of 8 gives 100 by 25.
        Bitmap fromWide = fire_OneFrame.decodeSampledBitmap(wide.getPath(), 100, 100);
        assertEquals(100, fromWide.getWidth());
        assertEquals(25, fromWide.getHeight());
    }

    @Test
    public void orientationSixTurnsQuarterAndNoTagKeepsBitmap() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        TestSupport.writeImage(photo, 40, 20, Color.RED, Color.BLUE);
        Bitmap plain = BitmapFactory.decodeFile(photo.getPath());
        // Without an orientation tag, the same bitmap object comes back.
        assertSame(plain, fire_OneFrame.fixOrientation(plain, photo.getPath()));

        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Orientation 6 turns a 40 by 20 picture a quarter clockwise to 20 by 40, so its red left
        // half ends on top and its blue right half below.
        Bitmap turned = fire_OneFrame.fixOrientation(plain, photo.getPath());
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertTrue(TestSupport.isNear(Color.RED, turned.getPixel(10, 5)));
        assertTrue(TestSupport.isNear(Color.BLUE, turned.getPixel(10, 35)));
    }
}

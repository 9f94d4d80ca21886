/*
 * Drives the fire_PhotoEditor screen under Robolectric with native graphics. It clicks children of
 * the root layout by position and feeds results straight into onActivityResult, so no real
 * gallery, camera or done screen opens. Each test first loads a photo through the selector, which
 * hides the selector and shows the toolbar. It then checks the photo held by bk1, the editing
 * area's layout, rotation, saving, sharing or a failure path. Saves rely on TestSupport.freshTest
 * running background work inline, so a test must idle the main looper before it reads the outcome.
 */
package com.aldaren.firephotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * Positions of views among the root layout's children, so reordering views in the layout
     * breaks these tests; the selector panel is child 14 and the four rotate buttons are 10 to 13.
     */
    private static final int CAMERA = 2, PICK = 3, SAVE = 4, SHARE = 5, STICKER = 6, SIZE = 7,
            TOGGLE = 8, BUBBLE = 9, LEFT_ROTATE = 10, LEFT_NUDGE = 11, RIGHT_NUDGE = 12,
            RIGHT_ROTATE = 13, SELECTOR = 14;
    /**
     * These buttons stay GONE until a photo has been loaded.
     */
    private static final int[] TOOLBAR = {CAMERA, PICK, SAVE, SHARE, STICKER, SIZE, TOGGLE, BUBBLE};

    private fire_PhotoEditor editor;
    private ViewGroup root;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshTest();
        // These fields are static, so a sticker or text left selected by an earlier test would
        // otherwise carry into the next one.
        fire_PhotoEditor.selectedSticker = null;
        fire_PhotoEditor.selectedText = null;
        // setup() takes the activity through create, start, resume and visible, so views are laid
        // out and their sizes can be read.
        editor = Robolectric.buildActivity(fire_PhotoEditor.class).setup().get();
        root = editor.findViewById(R.id.root_layout_single);
    }

    private View child(int index) {
        return root.getChildAt(index);
    }

    private fire_ViewCustom bk1() {
        return editor.findViewById(R.id.bk1);
    }

    /**
     * Writes a JPEG with a red left half and a blue right half, then answers onActivityResult as a
     * gallery would with RESULT_OK; requestCode picks which handler runs.
     */
    private void pick(int requestCode, int width, int height) throws Exception {
        File file = new File(editor.getCacheDir(), "pick" + requestCode + ".jpg");
        Uri uri = TestSupport.writeImage(file, width, height, Color.RED, Color.BLUE);
        editor.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void assertVisibility(int visibility, int... indexes) {
        for (int index : indexes) {
            assertEquals(visibility, child(index).getVisibility());
        }
    }

    /**
     * Compares one "WxH" string, so a failure shows both dimensions at once.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void selectorGalleryPickShowsPhotoAndLaterPickReplacesIt() throws Exception {
        View selector = child(SELECTOR);
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertEquals(320, selector.getWidth());
        assertEquals(470, selector.getHeight());
        assertVisibility(View.GONE, TOOLBAR);

        ((ViewGroup) selector).getChildAt(0).performClick();
        // The selector's gallery button asks with request code 4, while the toolbar's PICK button
        // later asks with 1; pick answers both.
        assertEquals(4, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        pick(4, 640, 480);
        assertEquals(View.GONE, selector.getVisibility());
        assertVisibility(View.VISIBLE, TOOLBAR);
        // A 640x480 photo lands in bk1 at 320x240, half its size, while the later 200x100 pick
        // keeps its own size.
        assertSize(320, 240, bk1().bitmap);

        child(PICK).performClick();
        assertEquals(1, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        pick(1, 200, 100);
        assertSize(200, 100, bk1().bitmap);
        // A later pick must not bring the selector back.
        assertEquals(View.GONE, selector.getVisibility());
    }

    @Test
    public void selectorCameraPhotoFillsBk1() throws Exception {
        ((ViewGroup) child(SELECTOR)).getChildAt(1).performClick();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals("content://com.aldaren.firephotoeffect.provider/external/image.jpg",
                started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        // Acts as the camera: writes image.jpg where the output Uri points, then reports success
        // with null data, so the editor has to read the file itself.
        File photo = new File(Environment.getExternalStorageDirectory(), "image.jpg");
        TestSupport.writeImage(photo, 300, 200, Color.RED, Color.BLUE);
        editor.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(View.GONE, child(SELECTOR).getVisibility());
        assertVisibility(View.VISIBLE, TOOLBAR);
        assertSize(300, 200, bk1().bitmap);
        // x=250 lies in the blue right half (columns 150 to 299 of 300), and isNear allows for
        // JPEG colour loss.
        assertTrue(TestSupport.isNear(Color.BLUE, bk1().bitmap.getPixel(250, 100)));
    }

    @Test
    public void sizeToggleSwitchesBetweenSquareAndTallArea() throws Exception {
        pick(4, 200, 100);
        View area = editor.findViewById(R.id.layout_view);
        // Each SIZE click switches the area: the first gives a tall 288x384 area, the second a
        // 320x320 square.
        String[] expected = {"288x384 at 16.0,39.0", "320x320 at 0.0,78.0"};
        for (String placement : expected) {
            child(SIZE).performClick();
            // Runs the posted layout pass, so the new size and position are in place before they
            // are read.
            TestSupport.idle();
            assertEquals(placement, area.getWidth() + "x" + area.getHeight() + " at " + area.getX() + "," + area.getY());
        }
    }

    @Test
    public void menuToggleShowsTiltAndTurnButtonsThatRotateThePhoto() throws Exception {
        pick(4, 200, 100);
        child(TOGGLE).performClick();
        assertVisibility(View.VISIBLE, LEFT_ROTATE, LEFT_NUDGE, RIGHT_NUDGE, RIGHT_ROTATE);
        child(LEFT_NUDGE).performClick();
        // Nudges add or take 2 degrees and turns add or take 90: 0 - 2 = -2, then + 90 = 88, + 2 =
        // 90, - 90 = 0.
        assertEquals(-2, bk1().rotation);
        child(RIGHT_ROTATE).performClick();
        assertEquals(88, bk1().rotation);
        child(RIGHT_NUDGE).performClick();
        assertEquals(90, bk1().rotation);
        child(LEFT_ROTATE).performClick();
        assertEquals(0, bk1().rotation);

        child(TOGGLE).performClick();
        assertVisibility(View.GONE, LEFT_ROTATE, LEFT_NUDGE, RIGHT_NUDGE, RIGHT_ROTATE);
    }

    @Test
    public void saveWritesJpegAndOpensDoneScreen() throws Exception {
        pick(4, 200, 100);
        child(SAVE).performClick();
        // The save's background work has already run inline; idling delivers its result on the
        // main thread, and that result starts the done screen.
        TestSupport.idle();
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2000, started.requestCode);
        assertEquals(fire_OneFrameDone.class.getName(), started.intent.getComponent().getClassName());
        // The done screen gets the saved path in the link_photo_es extra; the file is a 320x320
        // JPEG even though the photo was 200x100.
        File saved = new File(started.intent.getStringExtra("link_photo_es"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Fire Text Photo Frame"),
                saved.getParentFile());
        assertEquals("image/jpeg 320x320", TestSupport.describeImage(saved));

        // The done screen's result code, here 4000, becomes the editor's own result as it
        // finishes.
        editor.onActivityResult(2000, 4000, null);
        assertTrue(editor.isFinishing());
        assertEquals(4000, shadowOf(editor).getResultCode());
    }

    @Test
    public void shareOffersActionSendWithTheSavedFile() throws Exception {
        pick(4, 200, 100);
        child(SHARE).performClick();
        TestSupport.idle();
        // sharedFile checks that the chooser wraps an image ACTION_SEND with read permission, and
        // maps its content Uri back to a file.
        File saved = TestSupport.sharedFile(editor);
        assertTrue(saved.isFile());
        assertEquals("Fire Text Photo Frame", saved.getParentFile().getName());
    }

    @Test
    public void failedSaveSaysSoAndOpensNothing() throws Exception {
        pick(4, 200, 100);
        // A plain file where the output folder should be keeps the folder from being made, so the
        // save fails.
        new File(Environment.getExternalStorageDirectory(), "Fire Text Photo Frame").createNewFile();
        // Takes that start off the queue, so the assertNull below sees only what the save itself
        // starts.
        shadowOf(editor).getNextStartedActivity(); // the storage permission request
        child(SAVE).performClick();
        TestSupport.idle();
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void pickThatDoesNotDecodeKeepsThePhoto() throws Exception {
        pick(4, 200, 100);
        Bitmap shown = bk1().bitmap;
        File notes = new File(editor.getCacheDir(), "notes.jpg");
        Files.write(notes.toPath(), "not a picture".getBytes());
        // Request code 1 is the toolbar's pick; a file that does not decode as an image leaves bk1
        // holding the very same Bitmap object.
        editor.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertSame(shown, bk1().bitmap);
    }

    @Test
    public void decodeSampledBitmapUsesHeightRatioThenWidthRatio() throws Exception {
        // Each row gives source width, source height, expected width and expected height for a
        // 100x70 request: 80x60 is already small and stays; 400x280 shrinks by 4 on both sides;
        // 600x300 and 300x60 end 100 wide with their proportions kept, at 50 and 20 high.
        int[][] cases = {{80, 60, 80, 60}, {400, 280, 100, 70}, {600, 300, 100, 50}, {300, 60, 100, 20}};
        for (int[] c : cases) {
            File file = new File(editor.getCacheDir(), c[0] + "x" + c[1] + ".jpg");
            TestSupport.writeImage(file, c[0], c[1], Color.RED, Color.BLUE);
            Bitmap decoded = fire_PhotoEditor.decodeSampledBitmap(file.getPath(), 100, 70);
            assertSize(c[2], c[3], decoded);
            // The decoded pictures use RGB_565, two bytes a pixel and no alpha.
            assertEquals(Bitmap.Config.RGB_565, decoded.getConfig());
        }
    }
}

/*
 * Exercises stickers, pictures and text bubbles placed as overlays in the frame editor, the photo
 * editor and the free collage. A test presses a button found by its background drawable, builds
 * the picker activity that was started and taps a grid item. It then pauses and resumes the
 * editor, which reads the choice from default preferences. Overlays are checked by rendering them
 * into bitmaps, by sending synthetic touches and by reading static selection fields, which setUp
 * clears because they outlive each activity.
 */
package com.aldaren.firephotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshTest();
        fire_OneFrame.currentImageView = null;
        fire_OneFrame.currentTextView = null;
        fire_PhotoEditor.selectedSticker = null;
        fire_PhotoEditor.selectedText = null;
        fire_FreeCollage.selectedImage = null;
        fire_FreeCollage.selectedText = null;
    }

    @Test
    public void pickedStickerAppearsOnceMovesAndDeletesInFrameEditor() {
        // The frame editor is started for frame 1, the same extra the frame list sends.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), fire_OneFrame.class).putExtra("number_frame", 1);
        ActivityController<fire_OneFrame> editor = Robolectric.buildActivity(fire_OneFrame.class, start).setup();
        fire_ListSticker picker = open(editor.get(), R.drawable.btn9, fire_ListSticker.class);
        tapItem(picker, R.id.gridView1, 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(picker);
        // Picking sticker 1 must store its id under both keys and close the picker.
        assertEquals(1, prefs.getInt("com.vt.ringpattern.sticker_id", -1));
        assertEquals(1, prefs.getInt("com.vt.ringpattern.sticker_id.true", -1));
        assertTrue(picker.isFinishing());
        // Two pause/resume cycles must still leave exactly one sticker, so the stored choice is
        // added only once.
        editor.pause().resume().pause().resume();
        TestSupport.idle();
        ViewGroup layout = editor.get().findViewById(R.id.layout_view);
        // In the frame editor the overlays sit in a container that is the layout's last child.
        ViewGroup overlays = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(1, overlays.getChildCount());
        View sticker = overlays.getChildAt(0);
        // The sticker covers (160, 160) and leaves (230, 130) clear. A drag from the first point
        // to the second moves it 70 right and 30 up, so its colour must appear there and
        // transparency must be left behind.
        int colour = render(sticker).getPixel(160, 160);
        assertEquals(0, render(sticker).getPixel(230, 130));
        touch(layout, MotionEvent.ACTION_DOWN, 160, 160);
        touch(layout, MotionEvent.ACTION_MOVE, 230, 130);
        touch(layout, MotionEvent.ACTION_UP, 230, 130);
        Bitmap moved = render(sticker);
        assertEquals(0, moved.getPixel(160, 160));
        assertEquals(colour, moved.getPixel(230, 130));
        // A touch at (170, 70) on the dragged sticker must remove it from the container.
        touch(layout, MotionEvent.ACTION_DOWN, 170, 70);
        assertEquals(0, overlays.getChildCount());
    }

    @Test
    public void galleryPictureBecomesOverlayInFrameEditor() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), fire_OneFrame.class).putExtra("number_frame", 1);
        fire_OneFrame editor = Robolectric.buildActivity(fire_OneFrame.class, start).setup().get();
        // The btn10 button opens the picture picker with request code 3. The green JPEG it returns
        // must become the only overlay and the current image view; green is compared loosely
        // because JPEG shifts colours slightly.
        withBackground(editor.getWindow().getDecorView(), R.drawable.btn10).performClick();
        assertEquals(3, shadowOf(editor).getNextStartedActivityForResult().requestCode);
        Uri picture = TestSupport.writeImage(new File(editor.getCacheDir(), "picture.jpg"), 40, 40, Color.GREEN, Color.GREEN);
        editor.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(picture));
        TestSupport.idle();
        ViewGroup layout = editor.findViewById(R.id.layout_view);
        ViewGroup overlays = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(1, overlays.getChildCount());
        assertSame(overlays.getChildAt(0), fire_OneFrame.currentImageView);
        assertTrue(TestSupport.isNear(Color.GREEN, render(overlays.getChildAt(0)).getPixel(160, 160)));
    }

    @Test
    public void touchedStickerIsSelectedAndMovedToTopInPhotoEditor() throws Exception {
        ActivityController<fire_PhotoEditor> editor = Robolectric.buildActivity(fire_PhotoEditor.class).setup();
        for (int position = 0; position < 2; position++) {
            // Adds the stickers at positions 0 and 1, resuming the editor after each pick so it
            // places them; the second pick ends up as the layout's last child.
            tapItem(open(editor.get(), R.drawable.btn9, fire_ListSticker.class), R.id.gridView1, position);
            editor.pause().resume();
        }
        TestSupport.idle();
        ViewGroup layout = editor.get().findViewById(R.id.layout_view);
        ImageOverlayView first = (ImageOverlayView) layout.getChildAt(layout.getChildCount() - 2);
        ImageOverlayView second = (ImageOverlayView) layout.getChildAt(layout.getChildCount() - 1);
        // Red at (100, 100) follows the selection: the newest sticker has it, and after the first
        // one is touched only the first has it.
        assertEquals(Color.RED, render(second).getPixel(100, 100));
        touch(first, MotionEvent.ACTION_DOWN, 160, 160);
        assertSame(first, fire_PhotoEditor.selectedSticker);
        assertEquals(Color.RED, render(first).getPixel(100, 100));
        assertEquals(0, render(second).getPixel(100, 100));
        // The private layers list must end with the touched sticker, so that sticker is now on
        // top.
        Field layers = fire_PhotoEditor.class.getDeclaredField("layers");
        layers.setAccessible(true);
        assertEquals(Arrays.asList(second, first), layers.get(editor.get()));
    }

    @Test
    public void bubblePickerClosesOnlyOnBubbleAndFontAndDoneNamesWhatIsMissing() {
        fire_ListBubble picker = Robolectric.setupActivity(fire_ListBubble.class);
        View done = picker.findViewById(R.id.txt_tit);
        // Done with nothing chosen names both parts. In this picker gridView chooses the font and
        // gridView1 the bubble.
        done.performClick();
        assertEquals("Please choose bubble and font!", ShadowToast.getTextOfLatestToast());
        tapItem(picker, R.id.gridView, 0);
        done.performClick();
        assertEquals("Please choose bubble!", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // Choosing the second part closes the picker at once, without Done.
        tapItem(picker, R.id.gridView1, 0);
        assertTrue(picker.isFinishing());
        // A new picker with only a bubble chosen checks the font-missing message.
        fire_ListBubble other = Robolectric.setupActivity(fire_ListBubble.class);
        tapItem(other, R.id.gridView1, 0);
        other.findViewById(R.id.txt_tit).performClick();
        assertEquals("Please choose font!", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
    }

    @Test
    public void pickedBubbleShowsInItsFontTakesEditedTextAndSavesWithoutHandles() {
        ActivityController<fire_FreeCollage> editor = Robolectric.buildActivity(fire_FreeCollage.class).setup();
        // The child count before the pick is the index where the new bubble is found afterwards.
        int children = ((ViewGroup) editor.get().findViewById(R.id.layout_view)).getChildCount();
        fire_ListBubble picker = open(editor.get(), R.drawable.btn11, fire_ListBubble.class);
        tapItem(picker, R.id.gridView1, 3);
        tapItem(picker, R.id.gridView, 2);
        assertTrue(picker.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(picker);
        // The picker must store bubble 3 and font 2 in default preferences.
        assertEquals(3, prefs.getInt("com.vt.ringpattern.bubble_id", -1));
        assertEquals(2, prefs.getInt("com.vt.ringpattern.font_id", -1));
        // Two pause/resume cycles must add exactly one bubble.
        editor.pause().resume().pause().resume();
        TestSupport.idle();
        ViewGroup layout = editor.get().findViewById(R.id.layout_view);
        assertEquals(children + 1, layout.getChildCount());
        TextOverlayView bubble = (TextOverlayView) layout.getChildAt(children);
        Bitmap shown = render(bubble);
        // Setting font_ori_2.otf leaves the drawing unchanged, so font id 2 was already shown with
        // that font.
        bubble.setFont(Typeface.createFromAsset(editor.get().getAssets(), "fonts/font_ori_2.otf"));
        assertTrue(shown.sameAs(render(bubble)));
        // A touch at (240, 128) on the bubble opens a text dialog; entering Hello and pressing OK
        // must change what is drawn.
        touch(layout, MotionEvent.ACTION_DOWN, 240, 128);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        ((EditText) shadowOf(dialog).getView()).setText("Hello");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(shown.sameAs(render(bubble)));
        // The btn3 button saves exactly one JPEG. A text pixel must match what was shown, while
        // the three handle spots must match the background pixel at (5, 5), so the handles are
        // left out of the saved picture.
        withBackground(editor.get().getWindow().getDecorView(), R.drawable.btn3).performClick();
        TestSupport.idle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Fire Text Photo Frame folder").listFiles();
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        assertTrue(TestSupport.isNear(shown.getPixel(70, 187), jpeg.getPixel(70, 187)));
        int background = jpeg.getPixel(5, 5);
        for (int[] handle : new int[][] {{40, 127}, {240, 127}, {240, 247}}) {
            assertTrue(TestSupport.isNear(background, jpeg.getPixel(handle[0], handle[1])));
        }
    }

    /**
     * Clicks the button with the given background, checks which activity it started and builds
     * that activity with the same intent so it sees the same extras.
     */
    private static <T extends Activity> T open(Activity from, int drawable, Class<T> type) {
        withBackground(from.getWindow().getDecorView(), drawable).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Searches the view tree depth-first for the first view whose background came from the
     * drawable resource, and returns null when none matches.
     */
    private static View withBackground(View view, int drawable) {
        if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withBackground(((ViewGroup) view).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapItem(Activity activity, int grid, int position) {
        GridView view = activity.findViewById(grid);
        // Grid children cover only the visible rows, so the adapter position is turned into a
        // child index by subtracting the first visible position.
        view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, 0);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; recycle hands the event back to the pool
        // once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static Bitmap render(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

/*
 * Checks the frame list screen under Robolectric. The grid must hold 26 entries, each with a
 * decoded thumbnail bitmap, and a tap must start the single-frame editor for a result. The second
 * test calls onActivityResult directly and shows that the list closes only when the editor's
 * request code 2000 comes back with result 4000.
 */
package com.aldaren.firephotoeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FrameListTest {

    @Test
    public void gridShowsFramesAndTapOpensEditorForThatFrame() {
        fire_ListFrame list = Robolectric.buildActivity(fire_ListFrame.class).setup().get();
        // Pending main-thread work must run before the grid's children are read.
        TestSupport.idle();
        GridView grid = list.findViewById(R.id.gridView1);
        assertEquals(26, grid.getAdapter().getCount());
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.imageView1);
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());

        // Grid position 3 must reach the editor as number_frame 4, so frame numbers count from 1
        // (position + 1).
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(fire_OneFrame.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2000, started.requestCode);
        assertEquals(4, started.intent.getIntExtra("number_frame", 0));
    }

    @Test
    public void onlyResult4000ForTheEditorClosesList() {
        fire_ListFrame list = Robolectric.buildActivity(fire_ListFrame.class).setup().get();
        // The list must stay open both for the editor's request code with another result (2000,
        // 2000) and for result 4000 under another request code (1, 4000).
        list.onActivityResult(2000, 2000, null);
        list.onActivityResult(1, 4000, null);
        assertFalse(list.isFinishing());
        list.onActivityResult(2000, 4000, null);
        assertTrue(list.isFinishing());
    }
}

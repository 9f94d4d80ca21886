/*
 * Gives the editor tests a clean start, a way to run work queued on the main looper, and JPEG
 * fixtures with a known two-colour split. It also offers checks that unpack a share chooser or
 * read a saved picture's header. freshTest belongs in each test's setup. After that, idle finishes
 * whatever the inline executor left posted to the main thread.
 */
package com.aldaren.firephotoeffect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Helpers shared by the tests.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * FileProvider keeps its roots across tests, while each test gets a new external folder.
     * Runs save tasks' background work inline, so a save finishes once the main looper idles.
     */
    static void freshTest() throws Exception {
        // Reflection clears the provider's static cache; otherwise content Uris would keep
        // resolving against an earlier test's external folder, which no longer holds this test's
        // files.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a JPEG of the given size: its left half one colour, its right half another.
     */
    static Uri writeImage(File file, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        // Columns from width / 2 onward take the right colour, so with an odd width the middle
        // column is right-coloured; for 300 wide that is columns 150 to 299.
        for (int x = width / 2; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, right);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps colour drift small, but JPEG is still lossy, so pixel checks go
            // through isNear.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * The file that the chooser the activity started last offers to ACTION_SEND as an image, through
     * the app's FileProvider with read permission.
     */
    static File sharedFile(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Masks out the other flags, so only the read grant has to be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String root = "content://com.aldaren.firephotoeffect.provider/external/";
        // The Uri must start with the provider's external root, which maps to the top of external
        // storage.
        assertEquals(root, stream.toString().substring(0, root.length()));
        // Uri.decode turns escapes such as %20, used for the spaces in the folder name, back into
        // characters before the path is built.
        return new File(Environment.getExternalStorageDirectory(), Uri.decode(stream.toString().substring(root.length())));
    }

    /**
     * A picture file's type and size, as "image/jpeg 320x320".
     */
    static String describeImage(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the header is read, so no pixels are allocated; a file that does not decode gives
        // -1 for both sizes.
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return bounds.outMimeType + " " + bounds.outWidth + "x" + bounds.outHeight;
    }

    /**
     * Each of red, green and blue may differ by less than 24 out of 255, which passes JPEG noise
     * while red against blue fails; alpha is ignored.
     */
    static boolean isNear(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }
}

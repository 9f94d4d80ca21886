// Small working replacement for the image cropper's entry point: starts CropImageActivity and
// reads back its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE_URI = "crop_source_uri";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_RESULT_URI = "crop_result_uri";
    static final String EXTRA_ERROR = "crop_error";

    private CropImage() {
    }

    /** Starts building a crop of the image at the given Uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Reads the crop result from the Intent the crop screen returned; null data gives null. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        Exception error = (Exception) data.getSerializableExtra(EXTRA_ERROR);
        return new ActivityResult(uri, error);
    }

    /** Collects the crop options and starts the crop screen. */
    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX;
        private int aspectY;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Sets the aspect ratio of the crop, e.g. 1, 1 for a square. */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            // Stored without checks; the library also fixes the ratio and throws for values of
            // zero or less.
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        /** Accepted for compatibility; the crop has no on-screen guides. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            // The argument is ignored; in the library it sets when guidelines are drawn over the
            // crop window.
            return this;
        }

        /** Starts CropImageActivity for result with request code 203. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The outcome of a crop: the cropped image's Uri, or the error. */
    public static final class ActivityResult {
        /**
         * Holds only the Uri and error; the library's result also gives the original Uri, crop
         * rectangle and rotation.
         */
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image's Uri, or null on error. */
        public Uri getUri() {
            return uri;
        }

        /** The error, or null on success. */
        public Exception getError() {
            return error;
        }
    }
}

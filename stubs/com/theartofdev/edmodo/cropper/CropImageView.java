// Small working replacement for the image cropper's view: only the guideline setting is used.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** When to draw crop guidelines. */
    public enum Guidelines {
        /**
         * Only ON exists in this stub; the library's enum also has OFF and ON_TOUCH.
         */
        ON
    }
}

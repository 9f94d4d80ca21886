/*
 * Wraps AlertDialog.Builder in a fluent builder. Title, message, cancelability and icon go
 * straight to the platform builder, while button texts, listeners and animation are held until
 * build. build adds both buttons, creates the dialog and sets its window animation; the caller
 * then shows it.
 */
package com.aldaren.firephotoeffect.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A prompt with an icon, a title, a message and two buttons. Each button runs its listener and
 * closes the prompt.
 */
public class PromptDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;
        /**
         * Null until set. build uses whatever is held when it runs, so these setters may be called
         * in any order before it.
         */
        private String positiveText;
        private String negativeText;
        private DialogListener positiveListener;
        private DialogListener negativeListener;
        private DialogAnimation animation;

        public Builder(Activity activity) {
            this.builder = new AlertDialog.Builder(activity);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder setPositiveListener(DialogListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeListener(DialogListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setAnimation(DialogAnimation animation) {
            this.animation = animation;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * Any other visibility leaves the platform builder's icon untouched.
         */
        public Builder setIcon(int iconRes, IconVisibility visibility) {
            if (visibility == IconVisibility.Visible) {
                builder.setIcon(iconRes);
            }
            return this;
        }

        /**
         * Makes the prompt; the caller shows it.
         */
        public AlertDialog build() {
            builder.setPositiveButton(positiveText, new ButtonClickListener(positiveListener));
            // Both buttons are always added, so both listeners must be set; a null listener fails
            // only when its button is clicked.
            builder.setNegativeButton(negativeText, new ButtonClickListener(negativeListener));
            AlertDialog dialog = builder.create();
            if (animation != null) {
                // The window exists once create has run, so the animation can only be set here,
                // after create.
                dialog.getWindow().setWindowAnimations(animation.windowAnimations);
            }
            return dialog;
        }
    }

    /**
     * The dialog closes itself after a button's click.
     */
    static class ButtonClickListener implements DialogInterface.OnClickListener {
        private final DialogListener listener;

        ButtonClickListener(DialogListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Forwards only the click and ignores the button index, so one class serves both
            // buttons.
            listener.onClick();
        }
    }
}

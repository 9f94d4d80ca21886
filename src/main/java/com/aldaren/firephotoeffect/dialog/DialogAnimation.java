/*
 * Each constant holds a window animation style resource, which PromptDialog.Builder.build applies
 * to the dialog's window.
 */
package com.aldaren.firephotoeffect.dialog;

/**
 * How a prompt comes on screen, as a window animation style.
 */
public enum DialogAnimation {
    POP(android.R.style.Animation_Dialog);

    final int windowAnimations;

    DialogAnimation(int windowAnimations) {
        this.windowAnimations = windowAnimations;
    }
}

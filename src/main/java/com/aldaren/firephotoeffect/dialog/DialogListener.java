/*
 * PromptDialog wraps one of these for each button, so each button needs one set.
 */
package com.aldaren.firephotoeffect.dialog;

/**
 * Runs when a prompt's button is pressed.
 */
public interface DialogListener {
    void onClick();
}

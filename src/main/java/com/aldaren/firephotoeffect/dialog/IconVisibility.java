/*
 * Only Visible exists, and Builder.setIcon applies the icon only for it.
 */
package com.aldaren.firephotoeffect.dialog;

/**
 * Whether a prompt shows its icon.
 */
public enum IconVisibility {
    Visible
}

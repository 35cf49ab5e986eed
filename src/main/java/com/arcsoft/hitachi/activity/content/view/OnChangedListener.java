/*
 * Callback for a switch change, carrying the new choice and off flag.
 */
package com.arcsoft.hitachi.activity.content.view;

public interface OnChangedListener {
    public void OnChanged(boolean CheckState, boolean isOff);
}

/*
 * Callback reporting whether ModeRator mode was switched on or off.
 */
package com.arcsoft.hitachi.activity.content.view;

public interface OnModeRatorChanged {

    public void onModeRatorChanged(boolean isModeRator);
}

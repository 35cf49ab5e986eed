/*
 * Callback reporting whether a password check passed or not.
 */
package com.arcsoft.hitachi.activity.content.view;

public interface OnPasswordPassed {
    public void OnPassed(boolean bPassed);
}

/*
 * Callback that receives an integer command with an arbitrary parameter and returns an integer.
 */
package com.arcsoft.hitachi.activity.content.view;

public interface UICmdListener {
	public int onUiCmd(int cmd, Object param);
}

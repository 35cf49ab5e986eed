/*
 * Callback taking a UI command ID and an optional argument.
 */
package com.arcsoft.mobilecamera.define;

// 类似委托的方法
public interface UiCmdListener {

    int onUiCmd(int cmdId, Object obj);
}

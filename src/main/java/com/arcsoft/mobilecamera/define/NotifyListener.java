/*
 * Callback taking an integer ID and an optional payload.
 */
package com.arcsoft.mobilecamera.define;

// 类似委托的方法
public interface NotifyListener {

    int onNotify(int nNotifyId, Object object);
}

package com.arcsoft.hitachi.activity.common;

/**
 * The screens' name for com.arcsoft.base.TimeUtil; convertSecToTimeString is inherited from it.
 */
public class TimeUtil extends com.arcsoft.base.TimeUtil {
}

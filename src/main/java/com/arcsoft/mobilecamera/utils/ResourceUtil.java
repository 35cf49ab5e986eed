package com.arcsoft.mobilecamera.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class ResourceUtil {

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    /** dp to pixels, rounded: 80 dp at density 3 gives 240. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Height of the on-screen navigation keys: the display's full height less the height apps
     * may use. 0 without them.
     */
    public static int getVirtualKeyHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }
}

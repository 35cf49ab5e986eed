// Stand-in for the office document engine's listener of the same name (outside library, not in
// the first commit): gets the engine view's flings first; returning false lets the engine turn
// the page. eventMethodType is PageViewListener.DIRECTION_FORWARD or DIRECTION_BACKWARD.
package com.arcsoft.office.macro;

import android.view.MotionEvent;
import android.view.View;

public interface TouchEventListener {
    boolean onEventMethod(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, byte eventMethodType);
}

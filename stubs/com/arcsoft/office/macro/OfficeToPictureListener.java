// Stand-in for the office document engine's listener of the same name (outside library, not in
// the first commit). The engine reports the size its page takes on screen by asking for a bitmap
// of that size; a bitmap handed back is drawn with the current page and returned through callBack.
package com.arcsoft.office.macro;

import android.graphics.Bitmap;

public interface OfficeToPictureListener {
    Bitmap getBitmap(int componentWidth, int componentHeight);

    void callBack(Bitmap bitmap);
}

/*
 * Callback that receives a changed paint setting as a style code and a value.
 */
package com.arcsoft.hitachi.paint;

public interface OnPaintChangeListener {
	void onPaintChange(int style, int value);
}

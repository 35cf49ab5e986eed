package com.arcsoft.hitachi.paint;

/**
 * Holds the colour callback of the paint tools. PaintManager receives the chosen colour
 * through it and hands it to PaintModel.
 */
public class ColorPickerDialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}

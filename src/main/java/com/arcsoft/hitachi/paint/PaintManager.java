/*
 * Connects a drawing view to the shared PaintModel. Creating one registers the view as an observer
 * of the singleton model and pushes the current paint to it at once. Color-picker results are
 * forwarded into the model, and dispose releases the view and unregisters it.
 */
package com.arcsoft.hitachi.paint;

import android.content.Context;

import com.arcsoft.hitachi.paint.view.PaintView;

public class PaintManager extends PaintView implements ColorPickerDialog.OnColorChangedListener {
	private final PaintModel	mPaintModel	= PaintModel.getInstance();

	public static PaintManager creatPaintView(Context c) {
		return new PaintManager(c);
	}

	private PaintManager(Context context) {
		super(context);
		// The view must be registered before notifyObserver so that it gets the model's current
		// paint right away, not only after the next change.
		mPaintModel.addObserver(this);
		mPaintModel.notifyObserver();
	}

	public PaintView getPaintView() {
		return this;
	}

	@Override
	public void colorChanged(int color) {
		if (mPaintModel != null) {
			mPaintModel.changePaintColor(color);
		}
	}

	public void dispose() {
		recycle();
		if (mPaintModel != null) {
			// The model is a long-lived singleton, so without this call it would keep a reference
			// to the disposed view and keep notifying it.
			mPaintModel.deleteObserver(this);
		}
	}

}

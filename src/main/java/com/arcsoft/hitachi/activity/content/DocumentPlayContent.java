/*
 * Displays one opened document through OfficeEngineManager, which draws pages into a container and
 * fills the bottom and left thumbnail lists. Each time the engine reports a new document size,
 * that size is stored and a delayed render to the play target is scheduled. getViewBitmap captures
 * the container for that render; for documents that are neither text nor spreadsheet, it crops the
 * capture to the centered document area. Swipe gestures move between pages, and orientation
 * changes switch which thumbnail shadow is shown.
 */
package com.arcsoft.hitachi.activity.content;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.activity.content.view.HorizontialListView;
import com.arcsoft.hitachi.activity.manager.CacheHelper;
import com.arcsoft.hitachi.activity.manager.OfficeEngineManager;
import com.arcsoft.hitachi.activity.manager.socket.GestureController;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.resolution.WidthHeightResolution;

import java.io.File;

public class DocumentPlayContent extends BasePlayContent {

	private OfficeEngineManager mOfficeManager;
	private RelativeLayout mOfficeContainer;

	private HorizontialListView mThumbListBottom = null;
	private ListView mThumbListLeft = null;
	/**
	 * Document size last reported by the engine; both stay 0 until the first onViewChange, which
	 * makes getViewBitmap fall back to the whole capture.
	 */
	private int mDocumentWidth = 0;
	private int mDocumentHeight = 0;

	public DocumentPlayContent(Context context, int resId) {
		super(context, resId);
		init();
	}

	public DocumentPlayContent(Context context) {
		this(context, R.layout.play_document);
	}

	private void init() {
		mOfficeContainer = (RelativeLayout) findViewById(R.id.document_content);
		mThumbListBottom = (HorizontialListView) findViewById(R.id.document_thumb_bottom);
		mThumbListLeft = (ListView) findViewById(R.id.document_thumb_left);

		mOfficeManager = new OfficeEngineManager(getContext(), mOfficeContainer, mThumbListBottom, mThumbListLeft);
		mOfficeManager.setViewChangeListener(new OfficeEngineManager.ViewChangeListener() {

			@Override
			public void onViewChange(int width, int height) {
				mDocumentWidth = width;
				mDocumentHeight = height;
				preparePlayToRenderDelay();
			}
		});

		// The container that draws the document is also the view used for screenshots and drawing.
		setScreenShotView(mOfficeContainer);
		enableDrawOpration();

		WidthHeightResolution.adjustDocumentBottomBarHeight(mThumbListBottom);
		WidthHeightResolution.adjustDocumentLeftBarWidth(mThumbListLeft);
	}

	@Override
	public Bitmap getViewBitmap() {
		Bitmap bitmap = null;
		if (mOfficeContainer != null) {
			// Text and spreadsheet files are captured whole, with no cropping to a document
			// rectangle.
			if (mOfficeManager != null && mOfficeManager.isTextOrExcelFile()) {
				Bitmap _bitmap = CacheHelper.convertViewToBitmap(mOfficeContainer);
				bitmap = _bitmap;
				if (needScaleDraw()) {
					bitmap = createScaleBitmap(_bitmap, 0.5f);
				}
			} else {
				Bitmap _bitmap = CacheHelper.convertViewToBitmap(mOfficeContainer);
				if (_bitmap == null) {
					return null;
				}

				// area of the container actually covered by the document, centered
				Rect rect = new Rect();
				// A document larger than the container is clamped to the full width; otherwise it
				// is centered. For example, a 1000-wide container with a 600-wide document gives
				// left 200 and right 800.
				if (mDocumentWidth > mOfficeContainer.getWidth()) {
					rect.left = 0;
					rect.right = mOfficeContainer.getWidth();
				} else {
					rect.left = (mOfficeContainer.getWidth() - mDocumentWidth) / 2;
					rect.right = (mOfficeContainer.getWidth() + mDocumentWidth) / 2;
				}

				if (mDocumentHeight > mOfficeContainer.getHeight()) {
					rect.top = 0;
					rect.bottom = mOfficeContainer.getHeight();
				} else {
					rect.top = (mOfficeContainer.getHeight() - mDocumentHeight) / 2;
					rect.bottom = (mOfficeContainer.getHeight() + mDocumentHeight) / 2;
				}

				if (rect != null) {
					// Crops only when the rectangle is non-empty and smaller than the container in
					// at least one dimension. With a document width of 0, left equals right, so
					// the whole capture is used.
					if (rect.right - rect.left != 0 && rect.bottom - rect.top != 0 && (rect.right - rect.left < mOfficeContainer.getWidth() || rect.bottom - rect.top < mOfficeContainer.getHeight())) {
						if (needScaleDraw()) {
							bitmap = createScaleBitmap(_bitmap, 0.5f, rect.left, rect.top, (rect.right - rect.left), (rect.bottom - rect.top));
						} else {
							bitmap = createScaleBitmap(_bitmap, 1f, rect.left, rect.top, (rect.right - rect.left), (rect.bottom - rect.top));
						}
					} else {
						if (needScaleDraw()) {
							bitmap = createScaleBitmap(_bitmap, 0.5f);
						} else {
							bitmap = _bitmap;
						}
					}
				}
			}
		}
		return bitmap;
	}

	private void handleConfigChange(Configuration newConfig) {
		// Text files show neither shadow; other files show the left shadow in landscape and the
		// bottom shadow in portrait.
		if (mOfficeManager != null && mOfficeManager.isTextFile()) {
			findViewById(R.id.document_left_shadow).setVisibility(View.GONE);
			findViewById(R.id.document_bottom_shadow).setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.document_left_shadow).setVisibility(View.VISIBLE);
			findViewById(R.id.document_bottom_shadow).setVisibility(View.GONE);
		} else {
			findViewById(R.id.document_left_shadow).setVisibility(View.GONE);
			findViewById(R.id.document_bottom_shadow).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		handleConfigChange(configuration);
		if (mOfficeManager != null) {
			mOfficeManager.handleConfigChanged(configuration, true);
		}

		resetDrawPanel();
		preparePlayToRenderDelay();
	}

	@Override
	public void setFilepath(String path) {
		if (mOfficeManager != null) {
			mOfficeManager.openFile(path);
			setTitle(new File(path).getName());
		}

		// Called after openFile so that isTextFile reflects the newly opened file.
		handleConfigChange(getContext().getResources().getConfiguration());
	}

	@Override
	public void dispose() {
		super.dispose();
		if (mOfficeManager != null) {
			// The listener is cleared first so the engine cannot call back into this content while
			// it is being disposed.
			mOfficeManager.setViewChangeListener(null);
			mOfficeManager.dispose();
		}
	}

	@Override
	public void onGesture(GestureController.DIRECTION direction) {
		super.onGesture(direction);

		if (direction == GestureController.DIRECTION.LEFT) {
			if (mOfficeManager != null) {
				if (mOfficeManager.isTextOrExcelFile()) {
					mOfficeManager.pageUp();
				} else {
					// The current page index is treated as one-based here, and changePage takes a
					// zero-based index. For example, current page 3 gives 1 for LEFT and 3 for
					// RIGHT. Out-of-range results are ignored, so nothing happens at either end.
					int pageIndex = mOfficeManager.getCurrentPageIndex() - 1 - 1;
					if (pageIndex > -1 && pageIndex < mOfficeManager.getPageCount()) {
						mOfficeManager.changePage(pageIndex);
					}
				}
			}
		} else if (direction == GestureController.DIRECTION.RIGHT) {
			if (mOfficeManager != null) {
				if (mOfficeManager.isTextOrExcelFile()) {
					mOfficeManager.pageDown();
				} else {
					int pageIndex = mOfficeManager.getCurrentPageIndex() - 1 + 1;
					if (pageIndex > -1 && pageIndex < mOfficeManager.getPageCount()) {
						mOfficeManager.changePage(pageIndex);
					}
				}
			}
		} else if (direction == GestureController.DIRECTION.TOP) {
			// TOP jumps to the last page and BOTTOM to the first, without a range check.
			if (mOfficeManager != null) {
				int pageIndex = mOfficeManager.getPageCount() - 1;
				mOfficeManager.changePage(pageIndex);
			}
		} else if (direction == GestureController.DIRECTION.BOTTOM) {
			if (mOfficeManager != null) {
				mOfficeManager.changePage(0);
			}
		}
	}

}

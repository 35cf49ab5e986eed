/*
 * Fills a grid of page thumbnails for a document opened in an office engine, with the engine's
 * application type picking both the layout and the content. Type 1 cells show sheet names, while
 * types 0, 2 and 3 request a bitmap through the bitmap manager. The manager calls back
 * onDealLoadTask, which renders the page from the engine and scales it. setOfficeEngine must be
 * called before the first getView, and setCount decides how many cells exist, since the adapter
 * holds no item list of its own. Tapping a cell asks the engine manager to change page and refresh
 * the thumbnail list.
 */
package com.arcsoft.hitachi.activity.content.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.common.BitmapFunction;
import com.arcsoft.hitachi.activity.manager.BitmapManager;
import com.arcsoft.hitachi.activity.manager.OfficeEngineManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.resolution.WidthHeightResolution;
import com.arcsoft.office.macro.Application;

import java.util.Vector;

public class ThumbGridAdapter<T> extends AbsBaseBitmapAdapter<T> implements BitmapManager.LoadTaskHelper {

	private final static String TAG = "ThumbGridAdapter";

	/**
	 * Cell count, set independently of any data held by the base class.
	 */
	private int mCount = 0;
	/**
	 * Index of the highlighted cell.
	 */
	private int mSelection = 0;
	private int mWidth = 100;
	private int mHeight = 100;

	private OfficeEngineManager mOfficeEngineManager;
	private Application mOfficeEngine;

	private Vector<String> mSheetNameVector = null;

	public ThumbGridAdapter(Context context) {
		super(context);
		// Registers this adapter as the source of bitmaps for load requests; clear(true)
		// unregisters it.
		getBitmapManager().setLoadTaskHelper(this);
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setSelection(int index) {
		mSelection = index;
	}

	public void setOfficeEngine(OfficeEngineManager officeEngineManager, Application officeEngine) {
		mOfficeEngineManager = officeEngineManager;
		mOfficeEngine = officeEngine;
	}

	public void setThumbWidthAndHeight(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public T getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LOG.d(TAG, "position= " + position + ", convertView = " + convertView);
		ViewHolder holder = null;
		if (convertView == null) {
			// 表格(类型1)使用单独的布局
			if (mOfficeEngine.getApplicationType() == 1) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.play_thumb_sheet, null);
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.play_thumb_item, null);
			}

			holder = new ViewHolder();
			holder.item = convertView.findViewById(R.id.item_area);
			holder.thumb = (ImageView) convertView.findViewById(R.id.item_thumb);
			holder.page = (TextView) convertView.findViewById(R.id.item_page_index);
			convertView.setTag(holder);

			// Orientation sizing runs only when a cell is first inflated, so recycled cells keep
			// the sizing they were given then.
			Configuration config = convertView.getContext().getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (mOfficeEngine.getApplicationType() == 1) {
					WidthHeightResolution.adjustDocumentSheetLeft(holder.item);
				} else {
					WidthHeightResolution.adjustDocumentThumb(holder.item);
				}
			} else {
				if (mOfficeEngine.getApplicationType() == 1) {
					WidthHeightResolution.adjustDocumentThumb(holder.item);
					WidthHeightResolution.adjustDocumentSheet(holder.thumb);
				} else {
					WidthHeightResolution.adjustDocumentThumb(holder.item);
				}
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mSelection == position) {
			holder.item.setBackgroundResource(R.drawable.document_thumb_select);
		} else {
			holder.item.setBackgroundResource(R.drawable.document_thumb_normal);
		}

		// The position stored here is read back by mOnClickListener.
		holder.item.setTag(position);
		holder.item.setOnClickListener(mOnClickListener);

		// The same string is passed to requestOfficeThumbnail as the request key.
		holder.thumb.setTag("" + position);

		// Labels are 1-based, so position 0 shows "1".
		holder.page.setText(String.valueOf(position + 1));
		holder.page.forceLayout();
		if (mOfficeEngine != null) {
			if (mOfficeEngine.getApplicationType() == 2
					|| mOfficeEngine.getApplicationType() == 3
					|| mOfficeEngine.getApplicationType() == 0) {

				LOG.d(TAG, "getText = " + holder.page.getText());
				if (getBitmapManager() != null) {
					getBitmapManager().requestOfficeThumbnail(position, holder.thumb, "" + position,
							R.drawable.common_default_photo);
				}

			} else if (mOfficeEngine.getApplicationType() == 1) {
				try {
					// Sheet names are fetched once and cached for the adapter's lifetime. If the
					// lookup throws, the trace is printed and the cell keeps its page number.
					if (mSheetNameVector == null) {
						mSheetNameVector = mOfficeEngine.getAllSheetName();
					}
					holder.page.setText("" + mSheetNameVector.get(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return convertView;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();

			if (mOfficeEngineManager != null) {
				mOfficeEngineManager.changePage(position);

				// Passes the 1-based page number, matching the labels.
				mOfficeEngineManager.updateThumbList(position + 1);
			}
		}
	};

	public class ViewHolder {
		public View item;
		public ImageView thumb;
		public TextView name;
		public TextView page;
	}

	@Override
	public Bitmap onDealLoadTask(int position, ImageView imageView) {
		Bitmap bitmap = null;
		if (mOfficeEngine != null) {
			if (mOfficeEngine.getApplicationType() == 2) {
				LOG.d(TAG, "onDealLoadTask position = " + position + ", getLoadSlidesCount = "
						+ mOfficeEngine.getLoadSlidesCount());
				// Slides become available progressively, so this polls every 100 ms until the
				// slide is loaded or the bitmap manager is gone. The calling thread stays blocked
				// meanwhile.
				while (getBitmapManager() != null && position >= mOfficeEngine.getLoadSlidesCount()) {
					tryToSleep(100);
					LOG.d(TAG, "onDealLoadTask Sleep 100ms,  position = " + position + ", getLoadSlidesCount = "
							+ mOfficeEngine.getLoadSlidesCount());
				}
				// Checked again because the loop can also end when the manager is null.
				if (position < mOfficeEngine.getLoadSlidesCount()) {
					// Engine page numbers are 1-based.
					bitmap = mOfficeEngine.getSlideThumbnail(position + 1, 1000);
				}

			} else if (mOfficeEngine.getApplicationType() == 0) {
				bitmap = mOfficeEngine.getPageToImage(position + 1);
			} else if (mOfficeEngine.getApplicationType() == 3) {
				bitmap = mOfficeEngine.getPDFPageToImage(position + 1);
			}
		}

		if (bitmap != null) {
			LOG.d(TAG, "bitmap = " + bitmap.getWidth() + "x" + bitmap.getHeight());
			// mHeight is passed for both target sizes, so mWidth plays no part here.
			bitmap = BitmapFunction.toScaleBitmap(bitmap, mHeight, mHeight);
			LOG.d(TAG, "bitmap = " + bitmap.getWidth() + "x" + bitmap.getHeight());
		}

		return bitmap;
	}

	@Override
	public void clear(boolean isClearData) {
		// Zeroing the count empties the grid before the helper is unregistered.
		if (isClearData) {
			setCount(0);
			notifyDataSetChanged();

			if (getBitmapManager() != null) {
				getBitmapManager().setLoadTaskHelper(null);
			}
		}
		super.clear(isClearData);
	}

	private void tryToSleep(long sleepTime) {
		try {
			// An interruption is printed and swallowed, so the polling loop keeps waiting.
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}

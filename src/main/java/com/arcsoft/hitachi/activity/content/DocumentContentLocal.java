/*
 * Shows local documents as a selectable list in portrait or a seven-column grid in landscape, with
 * one shared adapter moved between the two views. showFileContent marks each document whose name
 * and path match a row in DocumentFileDB as already added. On the add-to-list action, selected
 * documents are written to that database, and previously added ones that are no longer marked are
 * removed. A handler registered with RemotePlayManager receives new document lists and, when arg1
 * is 0, deletes the given path from both the view and the database.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.content.adapter.AbsBaseAdapter;
import com.arcsoft.hitachi.activity.content.adapter.DocumentFileAdapter;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.db.DocumentFileDB;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentContentLocal extends BaseMainContent {
	public static final int ADD_DOCUMENT_LIST = 10;
	private ListView mList;
	private GridView mGrid;
	private AbsBaseAdapter<IXMediaInfo> mAdapter;
	/**
	 * Paths found in the database by the last showFileContent call; onAddtolistClick compares
	 * against it to decide which rows to delete.
	 */
	private List<String> bAlReadyAddedList = new ArrayList<String>();
	private final static int LANDSCAPE_MODE_NUM_COLUMNS_FILE = 7;

	/**
	 * Runs on the thread that created this content; dispose removes its pending messages before
	 * the views and adapter are nulled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ADD_DOCUMENT_LIST:

				showFileContent((ArrayList<IXMediaInfo>) msg.obj);
				break;
			// recursive delete progress reported by RemotePlayManager
			case 18:
				// Acts only when arg1 is 0, and skips the message after dispose has cleared the
				// adapter.
				if (msg.arg1 == 0 && mAdapter != null) {
					DocumentFileDB df = new DocumentFileDB(mContext);
					String path = (String) msg.obj;
					deleteFile(path, msg.arg1);
					df.delete(path);
					// Refreshes the select-all state because the deleted item may have been
					// selected.
					setSelectViewStatus(mAdapter.getSelectedAll());
				}
				break;
			default:
				break;
			}
		}
	};

	public DocumentContentLocal(Context context) {
		super(context, R.layout.main_file_layout, 0);
		Init();

		setTitle(context.getString(R.string.document_title));
		setMoreButtonGone(false);
		setAddToListVisible(true);
		setProjectorcontrolButtonGone(false);
		setTitleButtonVisibility(R.id.title_select_all, View.VISIBLE);

		// From here on, RemotePlayManager sends its recursive-operation messages to this content's
		// handler.
		RemotePlayManager.getInstance().setRecursiveHanlder(handler);
	}

	private void Init() {

		mAdapter = new DocumentFileAdapter<IXMediaInfo>(getContext());
		setAdapter(mAdapter);
		mList = (ListView) findViewById(R.id.main_file_view);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleItemOnClick(parent, view, position);

			}
		});

		mGrid = (GridView) findViewById(R.id.main_file_view_landscape);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleItemOnClick(parent, view, position);

			}
		});
		// Must run after both views are found, since it binds the adapter to whichever one fits
		// the current orientation.
		onConfigurationChanged(getContext().getResources().getConfiguration());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mList != null) {
				// The adapter is detached from the hidden view so that only one view is bound to
				// it at a time.
				mList.setAdapter(null);
				mList.setVisibility(View.GONE);
			}

			if (mGrid != null && mAdapter != null) {
				int numColumns = LANDSCAPE_MODE_NUM_COLUMNS_FILE;
				Resolution resolution = new Resolution((Activity) getContext());
				int screenWidth = resolution.getScreenWidth();
				// Column width comes from the full screen width split across seven columns; the
				// adapter is given the same width so its cells match the grid.
				int columnWidth = resolution.getAdjustGridViewWidth(screenWidth, numColumns);
				mGrid.setColumnWidth(columnWidth);
				mGrid.setNumColumns(numColumns);
				if (mAdapter instanceof DocumentFileAdapter) {
					((DocumentFileAdapter) mAdapter).updateColumnsWidth(columnWidth);
				}

				mGrid.setAdapter(mAdapter);
				mGrid.setVisibility(View.VISIBLE);
			}
		} else {
			if (mGrid != null) {
				mGrid.setAdapter(null);
				mGrid.setVisibility(View.GONE);
			}

			if (mList != null && mAdapter != null) {
				mList.setAdapter(mAdapter);
				mList.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void showFileContent(ArrayList<IXMediaInfo> data) {
		if (mAdapter != null && data != null) {
			// Rebuilt from scratch on each call, so it reflects the database only as of this call.
			bAlReadyAddedList.clear();
			DocumentFileDB db = new DocumentFileDB(mContext);
			Cursor c = db.select();
			// column 1 holds the document name, column 3 its path
			while (c.moveToNext()) {
				// Every database row is checked against every document, so work grows as rows ×
				// documents, and a path listed twice in the database is added twice.
				for (int i = 0; i < data.size(); i++) {
					IXMediaInfo info = data.get(i);
					if (info.getName().equals(c.getString(1)) && info.getPath().equals(c.getString(3))) {
						bAlReadyAddedList.add(info.getPath());
					}
				}
			}
			mAdapter.setAlReadyAdded(bAlReadyAddedList);
			mAdapter.updateData(data);
			mAdapter.notifyDataSetChanged();
			setSelectViewStatus(mAdapter.getSelectedAll());
			// The cursor and database stay open until the adapter has been updated.
			c.close();
			db.close();
		}
	}

	private void handleItemOnClick(AdapterView<?> parent, View view, int position) {
		mAdapter.setDocumentSelected(position);
		mAdapter.notifyDataSetChanged();
		setSelectViewStatus(mAdapter.getSelectedAll());
	}

	@Override
	public void clearContent() {
		if (mAdapter != null) {
			// clear(false) here, while dispose uses clear(true); the views stay bound so the
			// content can be filled again.
			mAdapter.clear(false);
			mAdapter.updateData(null);
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void dispose() {
		handler.removeCallbacksAndMessages(null);
		if (mList != null) {
			mList.setAdapter(null);
			mList = null;
		}

		if (mGrid != null) {
			mGrid.setAdapter(null);
			mGrid = null;
		}

		if (mAdapter != null) {
			mAdapter.clear(true);
			mAdapter = null;
		}

		clearAdapter();
	}

	@Override
	protected void onAddtolistClick() {
		DocumentFileDB db = new DocumentFileDB(mContext);

		for (int i = 0; i < mAdapter.getCount(); i++) {
			IXMediaInfo info = mAdapter.getData().get(i);

			if (info == null) {
				continue;
			}

			if (mAdapter.getSelected(i)) {
				File file = new File(info.getPath());
				// Stored in seconds: for example, a lastModified of 5500 ms becomes 5; a missing
				// file is stored as 0.
				long date_modified = 0;
				if (file.exists()) {
					date_modified = file.lastModified() / 1000;
				}
				db.insert(info.getName(), info.getSize(), info.getPath(), info.getMimeType(), date_modified);
			}

			// A path that was in the database when shown, but that the adapter no longer reports
			// as already added, has its database row removed.
			if (bAlReadyAddedList != null && bAlReadyAddedList.contains(info.getPath()) && !(mAdapter.getAlReadyAdded(info.getPath()))) {
				db.delete(info.getPath());
			}
		}
		db.close();
		super.onAddtolistClick();
	}

	@Override
	public void doActionBack() {
		super.doActionBack();

	}

	@Override
	protected void onSelectAll(boolean flag) {
		mAdapter.selectAll(flag);
		mAdapter.notifyDataSetChanged();
	}

}

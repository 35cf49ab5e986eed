/*
 * Browses video files in a ListView in portrait or a GridView in landscape, with one base-class
 * adapter shared between them. Only one view holds the adapter at a time, and
 * onConfigurationChanged swaps it over. Taps toggle selection. "Add to list" appends the selected
 * paths to VideoFileDB after the existing rows. Each selection change checks that the playlist
 * size recorded by VideoContentList plus the selection stays within 32.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.content.adapter.AbsBaseAdapter;
import com.arcsoft.hitachi.activity.content.adapter.VideoFileAdapter;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.db.VideoFileDB;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;

/**
 * This class is the control of video file view.
 */

public class VideoContentLocal extends BaseMainContent {
	/**
	 * Grid columns in landscape: 7 on tablets, 4 otherwise.
	 */
	private static final int LANDSCAPE_TABLET_MODE_NUM_COLUMNS = 7;
	private static final int LANDSCAPE_MODE_NUM_COLUMNS = 4;

	private Context mContext;
	private ListView mList = null;// For the portrait mode displayer.
	private GridView mGrid = null;// For the landscape mode displayer.
	private AbsBaseAdapter<IXMediaInfo> mAdapter = null;

	public VideoContentLocal(Context context) {
		super(context, R.layout.main_video_layout, 3);
		mContext = context;
		init();
		setTitle(context.getString(R.string.video_title));
		setMoreButtonGone(false);
		setAddToListVisible(true);
		setProjectorcontrolButtonGone(false);
		setTitleButtonVisibility(R.id.title_select_all, View.VISIBLE);
        RemotePlayManager.getInstance().setRecursiveHanlder(handler);
	}

	/**
	 * The adapter is taken from the base class. The view for the current orientation is attached
	 * at the end, after both listeners are set.
	 */
	private void init() {
		mAdapter = this.getAdapter();
		mList = (ListView) findViewById(R.id.main_video_view);
		mList.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleItemOnClick(parent, view, position);
			}
		});

		mGrid = (GridView) findViewById(R.id.main_video_view_landscape);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleItemOnClick(parent, view, position);
			}
		});
		onConfigurationChanged(this.getContext().getResources().getConfiguration());

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The view being hidden loses both its adapter and its scroll listener, so the adapter is
		// never bound to two views at once.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Load gridview.
			if (mList != null) {
				mList.setAdapter(null);
				mList.setOnScrollListener(null);
				mList.setVisibility(View.GONE);
			}
			if(mGrid != null && mAdapter != null){
				int columns = SystemUtils.isTablet(mContext) ? LANDSCAPE_TABLET_MODE_NUM_COLUMNS : LANDSCAPE_MODE_NUM_COLUMNS;
				Resolution resolution = new Resolution((Activity)this.getContext());
				int width = resolution.getScreenWidth();
				// The column width comes from the screen width split across the column count, and
				// the adapter is told the width so it can size its items.
				int columnwidth = resolution.getAdjustGridViewWidth(width, columns);
				mGrid.setColumnWidth(columnwidth);
				mGrid.setNumColumns(columns);

				if (mAdapter instanceof VideoFileAdapter) {
					((VideoFileAdapter<IXMediaInfo>)mAdapter).updateColumnsWidth(columnwidth);
				}

				// The adapter also serves as the scroll listener of whichever view shows it.
				mGrid.setOnScrollListener(mAdapter);
				mGrid.setAdapter(mAdapter);
				mGrid.setVisibility(View.VISIBLE);
			}

		} else {
			// Load listview.
			if (mGrid != null) {
				mGrid.setAdapter(null);
				mGrid.setOnScrollListener(null);
				mGrid.setVisibility(View.GONE);
			}
			if (mList != null && mAdapter != null) {
				mList.setOnScrollListener(mAdapter);
				mList.setAdapter(mAdapter);
				mList.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void showFileContent(ArrayList<IXMediaInfo> data) {
		if (mAdapter != null) {
			mAdapter.updateData(data);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Toggles the tapped item, then rechecks the playlist limit.
	 */
	private void handleItemOnClick(AdapterView<?> parent, View view, int position) {
		mAdapter.setSelected(position);
		mAdapter.notifyDataSetChanged();
		checkSelectedItems();
	}

	@Override
	public void clearContent() {
		if (mAdapter != null) {
			mAdapter.clear(false);

			mAdapter.updateData(null);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void dispose() {
		if (mList != null) {
			mList.setAdapter(null);
			mList.setOnScrollListener(null);
			mList = null;
		}

		if (mGrid != null) {
			mGrid.setAdapter(null);
			mGrid.setOnScrollListener(null);
			mGrid = null;
		}

		// Clears any selections so they are not carried over.
		if (mAdapter != null)
			mAdapter.removeAllSelectedFile();
	}

	@Override
	protected void onAddtolistClick() {
		VideoFileDB db = new VideoFileDB(mContext);
		Cursor cursor = db.select();
		// New rows are numbered after the existing ones: with 3 rows and items 0 and 4 selected,
		// they get indices 3 and 4.
		int count = cursor.getCount();
		cursor.close();
	 
    	for (int i = 0; i < mAdapter.getCount(); i++) {
    		if (mAdapter.getSelected(i)) {
				String path = mAdapter.getItem(i).getPath();
				db.insert(path, count++);
    		}
    	}
    	db.close();
		super.onAddtolistClick();
	}

    @Override
    protected void onSelectAll(boolean select) {    	
    	mAdapter.selectAll(select);
    	mAdapter.notifyDataSetChanged();
    	checkSelectedItems();
    }
    
    /**
     * The check uses the size recorded at VideoContentList's last pause: 30 entries plus 3
     * selected is 33, so a toast is shown and the add button is disabled. 30 plus 2 reaches
     * exactly 32 and is allowed.
     */
    private void checkSelectedItems() {
    	int listSize = VideoContentList.getLocalListSize();
    	int nSelect = mAdapter.getSelectCount();
		if (listSize + nSelect > 32) {
			MainApp.makeToast(R.string.message_add_list_max);
			getTitleView().findViewById(R.id.addtolist).setEnabled(false);
		}else {
			getTitleView().findViewById(R.id.addtolist).setEnabled(true);

		}
    }
}

/*
 * Shows the saved video playlist, rebuilt from the rows of VideoFileDB (a path plus an index)
 * matched by path against the video files held in mVideoAdapter. The first time file data arrives,
 * init() hides the ListView and shows a RecyclerView with drag support over mLocalList, which the
 * recycler adapter shares. Clicking an entry or pushing hands the whole playlist to
 * PlayStatusHelper and starts PlayActivity. On dispose the table is rewritten in the current list
 * order. onPause records the playlist size in a static field so the file-browsing screen can cap
 * additions at 32 entries.
 */
package com.arcsoft.hitachi.activity.content;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ListView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.PlayActivity;
import com.arcsoft.hitachi.activity.common.IXMediaInfoEx;
import com.arcsoft.hitachi.activity.common.RecursiveFileObserver;
import com.arcsoft.hitachi.activity.content.adapter.AbsBaseAdapter;
import com.arcsoft.hitachi.activity.content.adapter.OnRecyclerViewItemClickListener;
import com.arcsoft.hitachi.activity.content.adapter.VideoFileAdapter;
import com.arcsoft.hitachi.activity.content.adapter.VideoRecyclerListAdapter;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.db.VideoFileDB;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.recycler.helper.OnStartDragListener;
import com.arcsoft.hitachi.recycler.helper.SimpleItemTouchHelperCallback;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoContentList extends BaseMainContent implements OnStartDragListener, View.OnClickListener {

	/**
	 * Playlist in display order; each entry pairs a media item with its DB index, and the same
	 * list object is handed to the recycler adapter, so changes here show there after a notify.
	 */
	private List<IXMediaInfoEx> mLocalList = new ArrayList<IXMediaInfoEx>();
	private AbsBaseAdapter<IXMediaInfo> mVideoAdapter;
	private VideoRecyclerListAdapter videoReAdapter;
	private RecyclerView mVideoList;
	private ItemTouchHelper mItemTouchHelper;
	private VideoFileDB db;
	/**
	 * Static, so it is shared by all instances; written only in onPause and read by
	 * getLocalListSize.
	 */
	private static int nLocalListSize = 0;
	/**
	 * File count seen at the last pause, compared in onResume to detect files that disappeared.
	 */
	private int mVideoFileSize = 0;

	public VideoContentList(Context context) {
		super(context, R.layout.main_video_layout_local, 3);
		setTitle(context.getString(R.string.video_title));
		isDeleteMode = false;
		mVideoAdapter = new VideoFileAdapter<IXMediaInfo>(getContext());
		findViewById(R.id.img_add).setOnClickListener(this);
		findViewById(R.id.img_delete).setOnClickListener(this);
		setAdapter(mVideoAdapter);
		mTitleActionBar.setPushButtonVisible(true);
		db = new VideoFileDB(mContext);

	}

	@Override
	public void onResume() {
		super.onResume();
		// A row count that differs from the list means rows were added elsewhere, so the list is
		// rebuilt, or built for the first time if file data exists; otherwise it is rebuilt only
		// when files dropped, e.g. 10 at pause and 8 now.
		Cursor cursor = db.select();
		cursor.moveToFirst();
		if (cursor.getCount() != mLocalList.size()) {
			if (videoReAdapter != null) {
				initVideoDBInfoList();
				videoReAdapter.notifyDataSetChanged();
			} else if (mVideoAdapter.getData() != null) {
				init();
			}
		}else {
			if (mVideoAdapter != null) {
				if (mVideoAdapter.getCount() < mVideoFileSize) {
					initVideoDBInfoList();
				}	
				if (videoReAdapter != null) {
					videoReAdapter.notifyDataSetChanged();
					
				}
			}
		}
		if (cursor != null) {
			cursor.close();

		}
		// Paired with the removal in onPause, so file-deletion messages reach this screen only
		// while it is resumed.
		RemotePlayManager.getInstance().setRecursiveHanlder(handler);
			
	}

	@Override
	public void clearContent() {
		if (mVideoAdapter != null) {
			mVideoAdapter.clear(false);
			mVideoAdapter.updateData(null);
			mVideoAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean listIsEmpty() {
		// Reports empty until init() has built the recycler adapter.
		return videoReAdapter == null || videoReAdapter.getItemCount() <= 0;
	}

	@Override
	public void dispose() {
		// Captured before videoReAdapter is nulled below, because it decides whether the order is
		// saved.
		boolean listBuilt = videoReAdapter != null;
		if (mVideoList != null) {
			mVideoList.setAdapter(null);
			mVideoList = null;
		}
		if (mVideoAdapter != null) {
			mVideoAdapter.clear(true);
			mVideoAdapter = null;
		}
		clearAdapter();
		if (videoReAdapter != null) {
			videoReAdapter.clear(true);
			videoReAdapter=null;
		}
		if (listBuilt) {
			// Rewriting renumbers the indices 0..n-1 in list order, which keeps drag reordering: a
			// dragged list B, A, C is stored as B→0, A→1, C→2.
			db.deleteVideoInfoTable();
			for (int i = 0; i < mLocalList.size(); i++) {
				db.insert(mLocalList.get(i).getIxMediaInfo().getPath(), i);
			}
		}
		db.close();
	}

	@Override
	public void setDeleteMode(boolean delete) {
		if (videoReAdapter != null) {
			videoReAdapter.setDelete(delete);
			videoReAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showFileContent(ArrayList<IXMediaInfo> data) {
		if (mVideoAdapter != null) {
			// The file adapter is updated first, because initVideoDBInfoList matches rows against
			// its data.
			mVideoAdapter.updateData(data);
			mVideoAdapter.notifyDataSetChanged();
			if (videoReAdapter != null) {
				initVideoDBInfoList();
				videoReAdapter.notifyDataSetChanged();
			} else if (data != null) {
				init();
			}
		}
	}

	private void initVideoDBInfoList() {
		// Walks the rows in cursor order, matching column 1 (path) against the file data and
		// keeping column 2 as the index. Rows with no matching file are deleted. Null file data
		// wipes the whole table. Two rows with the same path give two entries.
		mLocalList.clear();
		Cursor cursor = db.select();
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			List<IXMediaInfo> list = mVideoAdapter.getData();
			if(list != null) {
				do {
					boolean bDb = false;
					for (IXMediaInfo info : list) {
						if (cursor.getString(1).equals(info.getPath())) {
							IXMediaInfoEx ixmediaInfo = new IXMediaInfoEx();
							ixmediaInfo.setIxMediaInfo(info);
							ixmediaInfo.setIndex(cursor.getInt(2));
							mLocalList.add(ixmediaInfo);
							bDb = true;
							break;
						}
					}
					if (!bDb) {
						db.delete(cursor.getString(1), cursor.getInt(2));
					}

				} while (cursor.moveToNext());
				
			}else {
				db.deleteVideoInfoTable();
			}

		}
		cursor.close();
		db.close();
	}
	private void init() {
		initVideoDBInfoList();
		((ListView)findViewById(R.id.local_video_list)).setVisibility(View.GONE);
		mVideoList = (RecyclerView) findViewById(R.id.recy_video_list_view);
		mVideoList.setVisibility(View.VISIBLE);
		// The adapter gets mLocalList itself, not a copy, so later rebuilds of the list only need
		// a notify.
		videoReAdapter = new VideoRecyclerListAdapter(mContext, mLocalList);
		videoReAdapter.setDelete(isDeleteMode);
		mVideoList.setLayoutManager(new LinearLayoutManager(mContext));
		mVideoList.setHasFixedSize(true);
		mVideoList.setAdapter(videoReAdapter);
		// The callback drives the adapter's drag moves; onStartDrag below starts a drag for a
		// given holder.
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(videoReAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(mVideoList);
		mVideoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The end passed is exclusive: first visible position 5 with 4 children gives
				// onScroll(5, 9).
				int firstVisiblePosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
				videoReAdapter.onScroll(firstVisiblePosition, recyclerView.getChildCount() + firstVisiblePosition);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Any state other than 0 (idle) counts as scrolling.
				videoReAdapter.onScrollStateChanged(newState != 0);
			}

		});
		videoReAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// Clicks are ignored in delete mode and for negative positions; playback starts at
				// the clicked entry with the full playlist.
				if (position >= 0 && !isDeleteMode) {		
					IXMediaInfo info= mLocalList.get(position).getIxMediaInfo();
					List<IXMediaInfo> list = new ArrayList<IXMediaInfo>();
					for (IXMediaInfoEx infoEx : mLocalList) {
						list.add(infoEx.getIxMediaInfo());
					}
					PlayStatusHelper.getInstance().setMeidaPlayList(list);
					PlayStatusHelper.getInstance().setCurrentPosition(position);
					Intent intent = new Intent(getContext(), PlayActivity.class);
					intent.putExtra("DISPLAY_MODE", getDisplayMode());
					intent.putExtra("MEIDA_TEXT", info.getPath());
					getContext().startActivity(intent);					
				}
			}

			@Override
			public void onItemDelete(View view, int position) {
				if (position >= 0 && isDeleteMode) {
					IXMediaInfo info= mLocalList.get(position).getIxMediaInfo();
					// The row is removed by both path and index, so a duplicate path elsewhere in
					// the list keeps its row.
					db.delete(info.getPath(), mLocalList.get(position).getIndex());
					videoReAdapter.delete(position);
				}
			}
		});	
	}

	@Override
	public void doActionPush() {
		// Nothing happens for an empty playlist, which also keeps list.get(0) below in range.
		if (mLocalList.size() > 0) {
			// Pushing is refused with a toast while multi-screen mode is MULTI_SCREEN_MODE_FOUR.
			if (ConfigInit.getMultiScreenMode() == ConfigInit.MULTI_SCREEN_MODE_FOUR) {
				MainApp.makeToast(R.string.message_four_mode_push_not_allowed);
			} else {
				List<IXMediaInfo> list = new ArrayList<IXMediaInfo>();
				for (IXMediaInfoEx infoEx : mLocalList) {
					list.add(infoEx.getIxMediaInfo());
				}
				PlayStatusHelper.getInstance().setMeidaPlayList(list);
				PlayStatusHelper.getInstance().setCurrentPosition(0);
				// Pushing leaves delete mode so the list is not left in that state on return.
				isDeleteMode = false;
				if (videoReAdapter != null) {
					videoReAdapter.setDelete(isDeleteMode);
				}
				Intent intent = new Intent(getContext(), PlayActivity.class);
				// A push always starts at the first entry, with display mode 3 and the push flag
				// set.
				intent.putExtra("DISPLAY_MODE", 3);
				intent.putExtra("MEIDA_TEXT", list.get(0).getPath());
				intent.putExtra("PUSH_MODE", true);
				getContext().startActivity(intent);
			}
		}
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public void onPause() {
		if (mLocalList != null) {
			// Snapshot read by the browsing screen's limit check while this screen is paused.
			nLocalListSize = mLocalList.size();
		}
		if (mVideoAdapter != null) {
			mVideoFileSize = mVideoAdapter.getCount();
		}
		RemotePlayManager.getInstance().removeRecursiveHanlder();
	}

	public static int getLocalListSize() {
		return nLocalListSize;
	}

	@Override
	protected boolean onAddContent() {
		// The playlist holds at most 32 entries; adding is allowed only below that.
		return mLocalList.size() < 32;
	}

	/**
	 * Handles clicks on the add and delete buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_add:
			clickAddButton();
			break;
		case R.id.img_delete:
			clickDeleteButton();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Removes every entry with this path, each with its own DB row, and notifies the adapter after
	 * each removal.
	 */
	private void deleteVideoInfo(String path) {
		if (mLocalList != null) {
			for (Iterator<IXMediaInfoEx> sListIterator = mLocalList.iterator(); sListIterator.hasNext();) {
				IXMediaInfoEx info = sListIterator.next();
				if (info !=null) {
					if (path.equals(info.getIxMediaInfo().getPath())) {
						db.delete(path, info.getIndex());
						sListIterator.remove();
						videoReAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what MSG_FILE_DELETED with arg1 3 is handled. Its obj carries the path of a file whose
            // playlist entries must be removed.
            if (msg.what == RecursiveFileObserver.MSG_FILE_DELETED) {
                if (msg.arg1 == 3) {
                	String filePath = (String) msg.obj;
                	deleteVideoInfo(filePath);             
                }
            }
        }
    };
}

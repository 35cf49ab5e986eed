/*
 * Shows the music play list, an ordered list of tracks stored in MusicFileDB, and starts playback
 * from it. Scanned files arrive through showFileContent into mMusicAdapter. initMusicDBInfoList
 * matches each DB row's path against those files to fill mLocalList, which a drag-reorderable
 * RecyclerView displays once init has swapped it in for the plain ListView. onResume rebuilds the
 * list when the DB row count or the file count has changed since onPause. dispose writes
 * mLocalList back to the DB so reordering and deletions persist, and onPause publishes the list
 * size in a static field that the file browser checks against its 32-entry cap.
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
import com.arcsoft.hitachi.activity.content.adapter.MusicFileAdapter;
import com.arcsoft.hitachi.activity.content.adapter.MusicRecyclerListAdapter;
import com.arcsoft.hitachi.activity.content.adapter.OnRecyclerViewItemClickListener;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.db.MusicFileDB;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.recycler.helper.OnStartDragListener;
import com.arcsoft.hitachi.recycler.helper.SimpleItemTouchHelperCallback;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicContentList extends BaseMainContent implements OnStartDragListener, View.OnClickListener {
    /**
     * Play list entries in display order; each wraps a scanned file plus its stored DB index. The
     * recycler adapter is given this list object in init and is only notified afterwards, and the
     * field is only cleared and refilled, never reassigned.
     */
    private List<IXMediaInfoEx> mLocalList = new ArrayList<IXMediaInfoEx>();
    private RecyclerView mMusicList;
    private MusicRecyclerListAdapter musicReAdapter;
    /**
     * Holds the scanned music files passed to showFileContent; it is the pool of files that DB
     * rows are matched against by path.
     */
    private AbsBaseAdapter<IXMediaInfo> mMusicAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Static so MusicContentLocal can read the list size without a reference to this instance; it
     * is only updated in onPause.
     */
    private static int nLocalListSize = 0;
    /**
     * Adapter file count saved in onPause; onResume compares against it to notice files that
     * disappeared while paused.
     */
    private int mMusicFileSize = 0;
    private MusicFileDB db;

    /**
     * Only what == MSG_FILE_DELETED with arg1 == 1 is acted on. It is registered in onResume and removed in
     * onPause, so remote removals are only applied while this screen is resumed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // remote request to remove a file from the play list
            if (msg.what == RecursiveFileObserver.MSG_FILE_DELETED
                    && msg.arg1 == 1) {
                String path = (String) msg.obj;
                deleteMusicInfo(path);
            }
        }
    };

    public MusicContentList(Context context) {
        super(context, R.layout.main_music_layout_local, 2);
        setTitle(context.getString(R.string.music_title));
        isDeleteMode = false;

        mMusicAdapter = new MusicFileAdapter<IXMediaInfo>(getContext());
        findViewById(R.id.img_add).setOnClickListener(this);
        findViewById(R.id.img_delete).setOnClickListener(this);

        setAdapter(mMusicAdapter);
        mTitleActionBar.setPushButtonVisible(true);

        db = new MusicFileDB(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The DB may have gained rows while paused, because the browser's add-to-list inserts
        // directly, so the row count is compared with mLocalList; for example, 5 rows against 3
        // entries triggers a rebuild.
        Cursor cursor = db.select();
        cursor.moveToFirst();

        if (cursor.getCount() != mLocalList.size()) {
            // If the recycler exists, only its contents are rebuilt; otherwise the recycler is
            // created, but only once file data has arrived, since matching needs it.
            if (musicReAdapter != null) {
                initMusicDBInfoList();
                musicReAdapter.notifyDataSetChanged();
            } else if (mMusicAdapter.getData() != null) {
                init();
            }
        } else {
            if (mMusicAdapter != null) {
                // Same row count but fewer files than at onPause means matched files may be gone,
                // so the list is rebuilt, which also drops their DB rows.
                if (mMusicAdapter.getCount() < mMusicFileSize) {
                    initMusicDBInfoList();
                }
                if (musicReAdapter != null) {
                    musicReAdapter.notifyDataSetChanged();
                }

            }
        }
        if (cursor != null)
            cursor.close();

        RemotePlayManager.getInstance().setRecursiveHanlder(handler);
    }

    @Override
    public void clearContent() {
        if (mMusicAdapter != null) {
            // Empties only the file adapter; mLocalList and the recycler keep their entries until
            // the next rebuild.
            mMusicAdapter.clear(false);
            mMusicAdapter.updateData(null);
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dispose() {
        // Captured before musicReAdapter is nulled below, because the DB rewrite at the end must
        // run only if init built the play list; otherwise the table is left as it is.
        boolean listBuilt = musicReAdapter != null;
        if (mMusicList != null) {
            mMusicList.setAdapter(null);
            mMusicList.setOnScrollListener(null);
            mMusicList = null;
        }

        if (mMusicAdapter != null) {
            mMusicAdapter.clear(true);
            mMusicAdapter = null;
        }

        clearAdapter();

        if (musicReAdapter != null) {
            musicReAdapter.clear(true);
            musicReAdapter = null;
        }

        if (listBuilt) {
            // Rewrites the table from mLocalList order so drags persist: indices are renumbered
            // 0..n-1 by position, e.g. after dragging to C, A, B the rows become C=0, A=1, B=2.
            db.deleteMusicInfoTable();
            for (int i = 0; i < mLocalList.size(); i++) {
                db.insert(mLocalList.get(i).getIxMediaInfo().getPath(), i);
            }
        }
        db.close();
    }

    @Override
    public void setDeleteMode(boolean delete) {
        // Before init runs there is no recycler, so the call has no effect.
        if (musicReAdapter != null) {
            musicReAdapter.setDelete(delete);
            musicReAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showFileContent(ArrayList<IXMediaInfo> data) {
        if (mMusicAdapter != null) {
            mMusicAdapter.updateData(data);
            mMusicAdapter.notifyDataSetChanged();

            // With the recycler present, new file data re-matches the DB rows; otherwise the first
            // non-null data builds the recycler through init.
            if (musicReAdapter != null) {
                initMusicDBInfoList();
                musicReAdapter.notifyDataSetChanged();
            } else if (data != null) {
                init();
            }
        }
    }

    /**
     * Rebuilds the local list from the DB, dropping DB entries whose file is no longer present.
     */
    private void initMusicDBInfoList() {
        mLocalList.clear();
        // A fresh DB helper is opened and closed here, replacing the one held in db.
        db = new MusicFileDB(mContext);
        Cursor cursor = db.select();
        cursor.moveToFirst();
        // An empty table leaves mLocalList empty.
        if (cursor.getCount() > 0) {
            List<IXMediaInfo> list = mMusicAdapter.getData();
            if (list != null) {
                do {
                    boolean bDb = false;
                    // Each row is matched by path (column 1) against the scanned files, keeping
                    // row order and taking the stored index from column 2; if two files share a
                    // path only the first is added.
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
                    // Rows whose path matches no scanned file are deleted as they are met.
                    if (!bDb) {
                        db.delete(cursor.getString(1), cursor.getInt(2));
                    }
                } while (cursor.moveToNext());
            } else {
                // With no file data at all, every row counts as missing, so the whole table is
                // dropped.
                db.deleteMusicInfoTable();
            }

        }

        cursor.close();
        db.close();
    }

    private void init() {

        // The list is filled before the adapter is created so the first layout already shows the
        // DB entries.
        initMusicDBInfoList();

        // The plain ListView is hidden and the RecyclerView shown; after this, a non-null
        // musicReAdapter marks that the switch has happened.
        ListView mLocal = (ListView) findViewById(R.id.local_music_list);

        mLocal.setVisibility(View.GONE);

        mMusicList = (RecyclerView) findViewById(R.id.recy_music_list_view);
        mMusicList.setVisibility(View.VISIBLE);
        musicReAdapter = new MusicRecyclerListAdapter(mContext, mLocalList);
        musicReAdapter.setDelete(isDeleteMode);
        mMusicList.setLayoutManager(new LinearLayoutManager(mContext));
        mMusicList.setHasFixedSize(true);

        mMusicList.setAdapter(musicReAdapter);

        // onStartDrag hands view holders to this helper, so it must exist before any drag starts.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(musicReAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mMusicList);

        // scroll
        mMusicList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The visible range is reported as the first adapter position up to first plus
                // child count, e.g. first 4 with 6 children gives 4 to 10.
                int firstVisibleItemPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                musicReAdapter.onScroll(firstVisibleItemPosition, firstVisibleItemPosition + recyclerView.getChildCount());
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than 0, the idle state, counts as scrolling.
                musicReAdapter.onScrollStateChanged(newState != 0);
            }
        });
        musicReAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks play only outside delete mode; the whole list goes to PlayStatusHelper
                // with the clicked position as the current track.
                if(position >= 0 && !isDeleteMode){
                    IXMediaInfo location = mLocalList.get(position).getIxMediaInfo();
                    List<IXMediaInfo> list = new ArrayList<IXMediaInfo>();
                    for (IXMediaInfoEx p : mLocalList) {
                        list.add(p.getIxMediaInfo());
                    }
                    PlayStatusHelper.getInstance().setMeidaPlayList(list);
                    PlayStatusHelper.getInstance().setCurrentPosition(position);
                    Intent intent = new Intent(getContext(), PlayActivity.class);
                    intent.putExtra("DISPLAY_MODE", getDisplayMode());
                    intent.putExtra("MEIDA_TEXT", location.getPath());
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onItemDelete(View view, int position) {
                // The DB row is removed by path and stored index before the item leaves the
                // adapter.
                if (position >= 0 && isDeleteMode) {
                    IXMediaInfo ixMediaInfo = mLocalList.get(position).getIxMediaInfo();
                    db.delete(ixMediaInfo.getPath(), mLocalList.get(position).getIndex());
                    musicReAdapter.delete(position);
                }
            }
        });
    }

    @Override
    public void doActionPush() {
        // An empty list does nothing, and multi-screen mode MULTI_SCREEN_MODE_FOUR blocks pushing.
        if (mLocalList.size() > 0) {
            if(ConfigInit.getMultiScreenMode() == ConfigInit.MULTI_SCREEN_MODE_FOUR) {
                MainApp.makeToast(R.string.message_four_mode_push_not_allowed);
                return;
            }

            List<IXMediaInfo> list = new ArrayList<IXMediaInfo>();
            for (IXMediaInfoEx p : mLocalList) {
                list.add(p.getIxMediaInfo());
            }
            PlayStatusHelper.getInstance().setMeidaPlayList(list);
            // Shuffle starts at a random entry; Math.random() is below 1, so the index stays in
            // 0..size-1, e.g. 0.99 with 5 entries gives 4. Without shuffle, playback starts at the
            // first entry.
            int position = ConfigInit.getMusicShuffle() ? (int) (Math.random() * list.size()) : 0;

            PlayStatusHelper.getInstance().setCurrentPosition(position);

            // Delete mode is left before the player opens, so the list is in normal mode on
            // return.
            isDeleteMode = false;
	        if(musicReAdapter != null) {
	            musicReAdapter.setDelete(isDeleteMode);
	        }
            Intent intent = new Intent(getContext(), PlayActivity.class);
            intent.putExtra("DISPLAY_MODE", 2);
            intent.putExtra("MEIDA_TEXT", list.get(position).getPath());
            intent.putExtra("PUSH_MODE", true);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }


    @Override
    public void onPause() {
        if (mLocalList != null) {
            // Saved for MusicContentLocal's 32-entry check.
            nLocalListSize = mLocalList.size();
        }

        if (mMusicAdapter != null) {
            mMusicFileSize = mMusicAdapter.getCount();
        }
        RemotePlayManager.getInstance().removeRecursiveHanlder();
    }

    public static int getLocalListSize() {
        return nLocalListSize;
    }

    @Override
    protected boolean onAddContent() {
        // True only while fewer than 32 entries exist, e.g. 31 allows adding and 32 does not.
        boolean isAddContent = mLocalList.size() < 32;

        return isAddContent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add:
                clickAddButton();
                break;
            case R.id.img_delete:
                clickDeleteButton();
                break;
        }

    }

    private void deleteMusicInfo(String path) {
        if (mLocalList != null) {
            Iterator<IXMediaInfoEx> sListIterator = mLocalList.iterator();
            while (sListIterator.hasNext()) {
                IXMediaInfoEx movieFileInfo = sListIterator.next();
                // Every matching entry is removed together with its DB row, not just the first;
                // the iterator's remove keeps the loop valid.
                if (movieFileInfo != null && path.equals(movieFileInfo.getIxMediaInfo().getPath())) {
                    db.delete(path, movieFileInfo.getIndex());
                    sListIterator.remove();
                    musicReAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public boolean listIsEmpty() {
        // Counts as empty until init has built the recycler.
        if (musicReAdapter==null||musicReAdapter.getItemCount() <= 0) {
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Shows the photos of one named folder in a RecyclerView grid, built from PhotoFileDB rows whose
 * file still exists on disk. Beside those rows it keeps mFileList, the file adapter's media
 * entries matched by path, in the same order, so both can be indexed by grid position. A tap plays
 * the whole list from that photo or, in slideshow mode, toggles its selection; push then plays
 * only the checked entries together with the stored music. Dragging reorders mFileList and sets
 * bMove, and saveMovePhotoItem writes photoListInfo back in list order on back, add or dispose.
 * onResume registers a handler that drops remotely deleted photos, and onPause removes it.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.PlayActivity;
import com.arcsoft.hitachi.activity.SecondMainActivity;
import com.arcsoft.hitachi.activity.common.PhotoInfo;
import com.arcsoft.hitachi.activity.content.adapter.AbsBaseAdapter;
import com.arcsoft.hitachi.activity.content.adapter.OnRecyclerViewItemClickListener;
import com.arcsoft.hitachi.activity.content.adapter.PhotoFileAdapter;
import com.arcsoft.hitachi.activity.content.adapter.PhotoRecyclerListAdapter;
import com.arcsoft.hitachi.activity.logic.MainDataManager;
import com.arcsoft.hitachi.activity.manager.MediaDataManager;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.db.MusicFileDB;
import com.arcsoft.hitachi.db.PhotoFileDB;
import com.arcsoft.hitachi.db.PhotoFolderDB;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.recycler.helper.OnStartDragListener;
import com.arcsoft.hitachi.recycler.helper.SimpleItemTouchHelperCallback;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * フォルダー内のPhotoを表示するViewになる
 */
public class PhotoContentList extends BaseMainContent implements
		OnStartDragListener,View.OnClickListener{
	/**
	 * Column counts per orientation; adjustFileView picks between the file pair, 4 in portrait and
	 * 7 in landscape.
	 */
	private static final int PORTRAIT_MODE_NUM_COLUMNS_FOLDER = 2;
	private static final int PORTRAIT_MODE_NUM_COLUMNS_FILE = 4;
	private static final int LANDSCAPE_MODE_NUM_COLUMNS_FOLDER = 4;
	private static final int LANDSCAPE_MODE_NUM_COLUMNS_FILE = 7;	
	/**
	 * Holds the media entries that buildFileList matches by path; the grid itself draws
	 * photoReAdapter.
	 */
	private AbsBaseAdapter<IXMediaInfo> mFileAdapter;
	private PhotoRecyclerListAdapter photoReAdapter = null;
	/**
	 * Entry i must stay the media for photoListInfo entry i, because clicks, deletes, moves, push
	 * and remote deletion all index both lists by the same position.
	 */
	private List<IXMediaInfo> mFileList = new ArrayList<IXMediaInfo>();
	private List<IXMediaInfo> mSlideshowList = new ArrayList<IXMediaInfo>();
	
	/**
	 * One entry per database row, in select order: column 0 id, 1 path, 2 db id, 3 folder id.
	 */
	private List<PhotoInfo> photoListInfo = new ArrayList<PhotoInfo>();
	private PhotoFileDB mFileDB;
	private PhotoFolderDB mFolderDB;

	private String mFolderName;

	private boolean isSlideshowFlag = false;

	private ItemTouchHelper mItemTouchHelper;
	private RecyclerView mPhotoList;
	
	/**
	 * Set by a drag and cleared by saveMovePhotoItem, which writes the order back only while it is
	 * true.
	 */
	private boolean bMove = false;
	
	private LinearLayout localDocBar=null;
	
	private View select;

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 * @param folderName
	 */
	public PhotoContentList(Context context, String folderName) {
		super(context, R.layout.main_photo_layout_local,6);

		mFolderName = folderName;
		mFileAdapter = new PhotoFileAdapter<IXMediaInfo>(getContext());
		
		findViewById(R.id.img_add).setOnClickListener(this);
		findViewById(R.id.img_delete).setOnClickListener(this);
		findViewById(R.id.img_play).setOnClickListener(this);
		
		localDocBar = (LinearLayout)findViewById(R.id.local_doc_bar);
		
		setAdapter(mFileAdapter);
		
		mFolderDB = new PhotoFolderDB(mContext);
		mFileDB = new PhotoFileDB(mContext);
		
		setTitle(context.getString(R.string.photo_title));
		
		// PUSH ボタンは消す
		setTitleButtonVisibility(R.id.title_push, View.GONE);
	}
	
	/**
	 * PhotoInfoの生成する
	 */
	private void initPhotoDBInfo(){
		// Rebuilds from scratch; rows with an empty path, a missing file or an exception while
		// checking the file are skipped, and rows whose file is missing are also deleted from the
		// database.
		photoListInfo.clear();
		Cursor cursor = mFileDB.select(mFolderName);
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				if(!TextUtils.isEmpty(cursor.getString(1))){
					try{
					File file = new File(cursor.getString(1));
					if(!file.exists()){
						// The row is removed by path and its folder id from column 3.
						mFileDB.deleteByPath(cursor.getString(1),cursor.getInt(3));
						cursor.moveToNext();
						continue;
					}
					}catch(Exception e){
						cursor.moveToNext();
						continue;
					}
					PhotoInfo pf = new PhotoInfo();
					pf.setnPhotoId(cursor.getInt(0));
					pf.setsPhotoPath(cursor.getString(1));
					pf.setnPhotoDbId(cursor.getInt(2));
					pf.setnPhotoFolderId(cursor.getInt(3));
					photoListInfo.add(pf);
			}
				// Each branch advances the cursor exactly once: the skip branches before continue,
				// the rest here, so the loop always reaches the end.
				cursor.moveToNext();
			}
		}
		if(cursor!=null){
			cursor.close();
		}		
		
		// mFileList is rebuilt after photoListInfo so that their indices line up.
		buildFileList();
	}

	private void init(){
		initPhotoDBInfo();
		
		GridView mGrid = (GridView)findViewById(R.id.main_photo_view_local);
		mGrid.setVisibility(View.GONE);
		
		photoReAdapter = new PhotoRecyclerListAdapter(mContext,photoListInfo);

		mPhotoList = (RecyclerView)findViewById(R.id.recy_photo_grid_view);
		mPhotoList.setHasFixedSize(true);
		mPhotoList.setAdapter(photoReAdapter);
		mPhotoList.setVisibility(View.VISIBLE);

		Configuration config = getContext().getResources()
				.getConfiguration();
		// adjustFileView sets the layout manager only when an adapter is attached, so setAdapter
		// must come first.
		adjustFileView(mPhotoList, config);

		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(
				photoReAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(mPhotoList);

		// リスナー
		photoReAdapter
				.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
					@Override
					public void onItemClick(View v, int pos) {
						// Negative positions are ignored, and so are taps while in delete mode.
						if (pos >=0 && !isDeleteMode) {
							if(isSlideshowFlag){
								// Toggles the row's check, updates the select-all view from the
								// result, and enables push from the adapter's overall selection
								// status.
								setSelectViewStatus((photoReAdapter.setChecked(pos)));
								mTitleActionBar.setPushEnabled(!(photoReAdapter.getAllPhotoSelectStatus(true)));
								v.findViewById(R.id.item_select).setSelected(photoReAdapter.getChecked(pos));
							}else{
								// 写真再生
								PlayStatusHelper.getInstance().setMeidaPlayList(mFileList);
								PlayStatusHelper.getInstance().setCurrentPosition(pos);
								Intent intent = new Intent(getContext(),
										PlayActivity.class);
								intent.putExtra("DISPLAY_MODE",
										1);
								intent.putExtra("MEIDA_TEXT", photoListInfo.get(pos).getsPhotoPath());
								getContext().startActivity(intent);
							}
						}

						
					}

					@Override
					public void onItemDelete(View view, int position) {
						if(position>=0 && isDeleteMode){
							photoReAdapter.delete(position);
							// The media entry at the same position is removed to keep both lists
							// aligned; an empty mFileList is left as is.
							if(mFileList.size()>0){
								mFileList.remove(position);
							}
						}
					}
				});

		// 移動リスナー
		photoReAdapter
				.setOnItemRemoveListener(new PhotoRecyclerListAdapter.OnRecyclerRemoveListener() {
					@Override
					public void onItemRemove(int from, int to) {
						// Mirrors the grid move, for example from 0 to 2 turns [A,B,C] into
						// [B,C,A].
						IXMediaInfo info = mFileList.get(from);
						mFileList.remove(from);
						mFileList.add(to, info);
						bMove = true;
					}
				});
		
		// The select-all view in the title, whose icon and tag setSlideshow resets when slideshow
		// ends.
		select = getTitleView().findViewById(R.id.title_select_all);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Cursor cursor =null;
		try{
		// The finally block closes the cursor on the early return, the normal path and any
		// exception.
		cursor = mFileDB.select(mFolderName);
		// nothing to reload when the DB still holds the shown photos
		if (cursor.moveToFirst() && photoListInfo != null && photoListInfo.size() != 0
				&& cursor.getCount() == photoListInfo.size()) {
			// The handler is registered on the early return too, matching the path below.
			RemotePlayManager.getInstance().setRecursiveHanlder(handler);
			return;
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		// On the first resume no adapter exists yet, so init builds the grid; later resumes reload
		// the rows in place.
		if(photoReAdapter!=null){
			initPhotoDBInfo();
			photoReAdapter.notifyDataSetChanged();
		}else{
			init();
		}
		RemotePlayManager.getInstance().setRecursiveHanlder(handler);
	}

	/**
	 * 写真をクリアする.
	 */
	@Override
	public void clearContent() {
		// Empties only the media adapter; the grid and photoListInfo are untouched.
		if (mFileAdapter != null) {
			mFileAdapter.clear(false);
			mFileAdapter.updateData(null);
			mFileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void dispose() {
		if (mFileAdapter != null) {
			mFileAdapter.setAbsListView(null);
			mFileAdapter.clear(true);
			mFileAdapter = null;
		}
			
		// Pending moves are saved before the adapters are cleared and the databases closed, since
		// saving writes through mFileDB.
		saveMovePhotoItem();
		
		// photoReAdapter is created only in init, so init must have run through onResume before
		// dispose.
		photoReAdapter.clear();
		clearAdapter();
		mFileDB.close();
		mFolderDB.close();
		
	}
	
	@Override
	public boolean onBackDealed() {
		// Back while in slideshow only leaves slideshow and consumes the event.
		if(isSlideshowFlag){
			isSlideshowFlag = !isSlideshowFlag;
			setSlideshowMode(isSlideshowFlag);
			return true;
		}
		return super.onBackDealed();
	}
	
	@Override
	public void onPause(){
		// With the handler removed, remote deletions are not applied while paused; onResume
		// registers it again.
		RemotePlayManager.getInstance().removeRecursiveHanlder();
	}

	@Override
	public void showFileContent(ArrayList<IXMediaInfo> files) {
		if (mFileAdapter != null) {
			mFileAdapter.updateData(files);
			mFileAdapter.notifyDataSetChanged();
			
			// mFileList is rebuilt so it matches the new media data.
			buildFileList();
		}
	}

	/**
	 * 
	 * @param gridView
	 * @param configuration
	 */
    public void adjustFileView(
			RecyclerView gridView,
			Configuration configuration) {
		int numColumns = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE_MODE_NUM_COLUMNS_FILE
				: PORTRAIT_MODE_NUM_COLUMNS_FILE;
        // Resolution derives the column width from the screen width and column count; the adapter
        // applies that width to its items.
        Resolution resolution = new Resolution((Activity) getContext());
		int width = resolution.getScreenWidth();
		int columnWidth = resolution.getAdjustGridViewWidth(width,
				numColumns);

		if (gridView.getAdapter() != null) {
			mPhotoList.setLayoutManager(new GridLayoutManager(mContext,numColumns));
			photoReAdapter.updateColumnsWidth(columnWidth);
			photoReAdapter.notifyDataSetChanged();
		}
	}
    
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Rotation re-runs column setup, for example switching from 4 to 7 columns in landscape.
		adjustFileView(mPhotoList, config);
	}	
	
	@Override
	protected void doActionBack() {
		// The new order is saved before leaving the folder.
		saveMovePhotoItem();
		super.doActionBack();
	}
	
	@Override
	public void doActionPush() {
		if (isSlideshowFlag) {
			mSlideshowList.clear();
			// Checked positions index mFileList directly, for example checks at 1 and 3 give a
			// play list of entries 1 and 3 starting at the first; null entries are skipped and
			// nothing starts with no checks.
			for(int i=0; i<photoReAdapter.getItemCount() ;i++){
				if(photoReAdapter.getChecked(i)){
					IXMediaInfo media = mFileList.get(i);
					if(media!=null) mSlideshowList.add(media);
				}
			}
			if(mSlideshowList.size()>0){
				PlayStatusHelper.getInstance().setMeidaPlayList(mSlideshowList);
				PlayStatusHelper.getInstance().setCurrentPosition(0);

				// The music list holds the device audio entries whose path matches a stored music
				// row.
				PlayStatusHelper.getInstance().setMusicList(getMusicLsit());
				
				Intent intent = new Intent(getContext(),
						PlayActivity.class);
				intent.putExtra("DISPLAY_MODE",
						1);
				intent.putExtra("MEIDA_TEXT", mSlideshowList.get(0).getPath());
				intent.putExtra("PUSH_MODE", true);
				getContext().startActivity(intent);
			}
		}
	}	
	
	@Override
	protected void setDeleteMode(boolean got){
		if(photoReAdapter!=null){
			photoReAdapter.setDelete(got);
		}
	}

	// スライドショー時のUI
	private void setSlideshow(boolean isSlideshow){
		// Slideshow shows push and select-all, hides the bottom bar and starts with push disabled;
		// leaving it restores the select-all icon and sets its tag to false.
		setTitleButtonVisibility(R.id.title_push, isSlideshow ? View.VISIBLE : View.GONE);
		setTitleButtonVisibility(R.id.title_select_all, isSlideshow ? View.VISIBLE : View.INVISIBLE);
		
		mTitleActionBar.setPushEnabled(!isSlideshow);
		setTitle(getContext().getString(isSlideshow ? R.string.options_slideshow : R.string.photo_title));
		localDocBar.setVisibility(isSlideshow ? View.GONE : View.VISIBLE);
		
		if(!isSlideshow){
			select.setBackgroundResource(R.drawable.title_select_all_reverse);
			select.setTag(false);
		}
		
		ConfigInit.setSlideShow(isSlideshow);
	}
	// 写真のスライドショー機能
	private void setSlideshowMode(boolean isSlideshow) {
		setSlideshow(isSlideshow);
		// Leaving slideshow drops the selection list and every row's check.
		if(!isSlideshow){
			// 選択リストクリア
			mSlideshowList.clear();
			// 選択状態をクリア
			photoReAdapter.reset();
		}
		
		photoReAdapter.setSlideShow(isSlideshow);
		photoReAdapter.notifyDataSetChanged();
		
	}

	/**
	 * photoを作成する.
	 */
	private void buildFileList() {
		// Order comes from the outer loop over photoListInfo; each media entry with a matching
		// path is appended, so a path that appears twice in the media data adds two entries.
		mFileList.clear();
		
		List<IXMediaInfo> listphoto = mFileAdapter.getData();
		if(listphoto!=null){
			for(int i=0;i<photoListInfo.size();i++){
				for (IXMediaInfo info : listphoto) {
					if(info.getPath().equals(photoListInfo.get(i).getsPhotoPath())){
						mFileList.add(info);
					}
				}
				
			}
		}
	}

	/**
	 * Keeps device audio entries whose path equals column 1 of each stored music row, in database
	 * order; the local MusicFileDB hides the photo database field of the same name.
	 */
	private ArrayList<IXMediaInfo> getMusicLsit(){
		ArrayList<IXMediaInfo> data = new ArrayList<IXMediaInfo>();
		MusicFileDB mFileDB = new MusicFileDB(mContext);

		Cursor cursor = mFileDB.select();
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				List<IXMediaInfo> listal = getMusicData();
				do {
					for (IXMediaInfo info : listal) {
						if(cursor.getString(1).equals(info.getPath())){
							data.add(info);
						}
					}

				} while (cursor.moveToNext());
			}
		}
		
		if (cursor != null) {
			cursor.close();
		}
		mFileDB.close();
		return data;
	}
	
	private ArrayList<IXMediaInfo> getMusicData() {
		ArrayList<IXMediaInfo> data = new ArrayList<IXMediaInfo>();
		// gets the music data
		Cursor cursor = mContext.getContentResolver().query(
				MediaDataManager.getQueryUri(MediaDataManager.MEDIA_TYPE.AUDIO),
				null,
				MediaDataManager
						.getQuerySelection(MediaDataManager.MEDIA_TYPE.AUDIO),
				null,
				MediaDataManager
						.getQueryOder(MediaDataManager.MEDIA_TYPE.AUDIO));

		// Builds every audio entry returned by the query that uses MediaDataManager's audio URI,
		// selection and sort order.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					IXMediaInfo obj = MainDataManager.formatAudioInfo(cursor);
					data.add(obj);

				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return data;
	}
	
	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public void onClick(View view) {
	switch (view.getId()) {
		// 追加ボタン
		case R.id.img_add:
			// Add leaves delete mode and saves any reordering before opening SecondMainActivity
			// for this folder.
			isDeleteMode=false;
			setDeleteMode(isDeleteMode);
			saveMovePhotoItem();	
			Intent intent = new Intent(mContext, SecondMainActivity.class);
			intent.putExtra("DISPLAY_MODE",1);
			intent.putExtra("folder_name", mFolderName);
			mContext.startActivity(intent);
			break;

		// 削除ボタン
		case R.id.img_delete:
			 clickDeleteButton();
			break;

		case R.id.img_play:
			// Slideshow toggles only outside delete mode and when the grid has at least one photo.
			if(!isDeleteMode){
				if(photoReAdapter.getItemCount()>0){
					isSlideshowFlag = !isSlideshowFlag;
					setSlideshowMode(isSlideshowFlag);
				}
			}
			break;
		}
	
	}
	
	@Override
	protected void onSelectAll(boolean isSelected){
		// Push is enabled only when selecting all and the grid is not empty.
		mTitleActionBar.setPushEnabled(isSelected && photoReAdapter.getItemCount()>0);
		photoReAdapter.selectAll(isSelected);
		photoReAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 写真の移動した際、保存する
	 */
	private void saveMovePhotoItem(){
		// Deletes every row with the first entry's folder id, then inserts each entry again in
		// list order; nothing happens unless a drag set bMove.
		if(bMove){
			if(photoListInfo.size()>0)
				mFileDB.deleteByForeignId(photoListInfo.get(0).getnPhotoFolderId());
			for(int i=0;i<photoListInfo.size();i++){
				PhotoInfo info = photoListInfo.get(i);
				mFileDB.insertPhoto(info.getsPhotoPath(), info.getnPhotoDbId(), info.getnPhotoFolderId(), mFolderName);
			}
			bMove=false;
		}
	}
	
	
	/**
	 * Per the inline comments, message 18 with arg1 2 carries the path of a remotely deleted file
	 * in obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// remote file action
			case 18:
				switch (msg.arg1) {
				// remote file deletion
				case 2:
					String path = (String) msg.obj;
					if(!TextUtils.isEmpty(path)){
						if(mFileAdapter!=null){
							mFileAdapter.removeSelectedFile(path);
						}
						
						for(PhotoInfo info : photoListInfo){
							if(path.equals(info.getsPhotoPath())){
								mFileDB.deleteByPath(info.getsPhotoPath(), info.getnPhotoFolderId());
								// The index is taken before photoListInfo.remove, so both lists
								// lose the same position.
								mFileList.remove(photoListInfo.indexOf(info));
								photoListInfo.remove(info);
								photoReAdapter.notifyDataSetChanged();
								setSelectViewStatus(photoReAdapter.getAllPhotoSelectStatus(false));
								mTitleActionBar.setPushEnabled(!(photoReAdapter.getAllPhotoSelectStatus(true)));
								// Stopping after the first match also ends the for-each over the
								// list it just changed, which would otherwise throw
								// ConcurrentModificationException.
								break;
							}
						}
					}
					
					break;
				}

				break;
			}

		}

	};
}

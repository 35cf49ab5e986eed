/*
 * Shows the photo folders stored in PhotoFolderDB as a list, each row with the folder name from
 * column 1 of the folder cursor and a thumbnail from the first PhotoFileDB row for that name. init
 * opens a new folder database and cursor and builds the inner adapter, which reads the outer
 * cursor by position. init runs from the constructor, from each onResume, and after a row's delete
 * icon removes a folder. Tapping a row outside delete mode opens SecondMainActivity for that
 * folder name.
 */
package com.arcsoft.hitachi.activity.content;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.SecondMainActivity;
import com.arcsoft.hitachi.db.PhotoFileDB;
import com.arcsoft.hitachi.db.PhotoFolderDB;
import com.arcsoft.hitachi.imageloader.ImageLoader;
import com.arcsoft.hitachi.liveviewer.R;

/**
 * Photo　List　Folderの画面.
 * 
 */
public class PhotoContentFolderList extends BaseMainContent implements
		AdapterView.OnItemClickListener,View.OnClickListener {
	// フォルダ名のリスト
	private ListView mFolderList;

	// フォルダ名リストのアダプター
	private PhotoFolderListAdapter mAdapter;
	/**
	 * PhotoFolderDBの変数
	 */
	private PhotoFolderDB mDB;
	/**
	 * Kept for database, string and activity calls, because init runs again after the constructor
	 * returns.
	 */
	private Context context;
	/**
	 * Cursor
	 */
	private Cursor mCursor;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public PhotoContentFolderList(Context context) {
		super(context, R.layout.main_photo_folder, 1);
		this.context = context;
		// Delete mode starts off, so the first adapter hides the delete icons.
		isDeleteMode=false;
		init();
		
		setTitle(context.getString(R.string.photo_title));
		
		// PUSH ボタンは消す
		setTitleButtonVisibility(R.id.title_push, View.GONE);
	}

	/**
	 * 画面の構築を行う.
	 */
	private void init() {
		mFolderList = (ListView) findViewById(R.id.photo_new_folder);
		
		findViewById(R.id.img_add).setOnClickListener(this);
		findViewById(R.id.img_delete).setOnClickListener(this);
		
		// DBから写真フォルダー情報を取得する
		if (mCursor != null) {
			// The old cursor, the adapter's last thumbnail cursor and the database are released
			// before new ones are opened, because init runs again on every resume and after each
			// delete.
			mCursor.close();
		}
		if (mAdapter != null) {
			mAdapter.closeCursor();
		}
		if (mDB != null) {
			mDB.close();
		}
		mDB = new PhotoFolderDB(context);
		// The adapter's count and row names come from this cursor, so it is set before the adapter
		// is attached.
		mCursor = mDB.select();
		mAdapter = new PhotoFolderListAdapter(context);
		
		mAdapter.setDelete(isDeleteMode);
		mFolderList.setAdapter(mAdapter);
		mFolderList.setOnItemClickListener(this);
	}

	/**
	 * フォルダー名をクリックしたら 写真画面に遷移する.
	 * 
	 * @param position
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps do nothing in delete mode; folders are removed only through the row's delete icon.
		if(!isDeleteMode){
			mCursor.moveToPosition(position);
			String name = mCursor.getString(1);
			
			Intent intent = new Intent(context, SecondMainActivity.class);
			intent.putExtra("DISPLAY_MODE",6);
			intent.putExtra("folder_name", name);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Delete mode is cleared before the base resume and init, so the rebuilt list shows no delete
	 * icons.
	 */
	@Override
	public void onResume(){
		isDeleteMode = false;
		super.onResume();
		init();
	}

	/**
	 * Photo　Folderで何もやらない
	 */
	@Override
	public void clearContent() {
	}

	@Override
	public void dispose() {
		// Closes the folder cursor and the last thumbnail cursor the adapter opened.
		if (mCursor != null) {
			mCursor.close();
		}
		if (mAdapter != null) {
			mAdapter.closeCursor();
		}
	}
	
	
	/**
	 * PhotoContentFolderListAdapter.
	 */
	public class PhotoFolderListAdapter extends BaseAdapter {

		private LayoutInflater inflate;

		/**
		 * Queried once per drawn row for a thumbnail; photoCursor holds only the query for the row
		 * drawn last.
		 */
		private PhotoFileDB db;
		private Cursor photoCursor;
		private Context mContext;
		private boolean isDelete= false;

		/**
		 * コンストラクタ.
		 * 
		 * @param context　
		 */
		public PhotoFolderListAdapter(Context context) {
			inflate = LayoutInflater.from(context);
			mContext = context;
			db = new PhotoFileDB(context);
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// The count follows the outer cursor, so it changes when init swaps in a new one.
			return mCursor.getCount();
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// Fixed values: row data is read through the outer cursor by position instead.
			return null;
		}

		/* (非 Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Delete Flgの設定する.
		 * @param got
		 */
		public void setDelete(boolean got){
			isDelete = got;
		}


		/* (非 Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = inflate.inflate(R.layout.main_photo_folder_item,
						null);
				h.foldername = (TextView) convertView
						.findViewById(R.id.folder_name);
				h.folderthumb = (ImageView) convertView
						.findViewById(R.id.folder_thumbnail);
				h.delete = (ImageView) convertView.findViewById(R.id.photofolder_delete);
				convertView.setTag(h);
			} else
				h = (ViewHolder) convertView.getTag();
			// The default image is set first so a recycled row never keeps another folder's
			// thumbnail, including when this folder has no photos.
			h.folderthumb.setImageResource(R.drawable.common_default_photo);
			String path = "";
			mCursor.moveToPosition(position);
			// Closing the previous row's cursor before the next query keeps at most one thumbnail
			// cursor open.
			closeCursor();
			photoCursor = db.select(mCursor.getString(1));
		
			
			// path is column 1 of the folder's first photo row; with no rows it stays empty.
			if (photoCursor.moveToFirst()) {
				photoCursor.moveToFirst();
				path = photoCursor.getString(1);
			}

			ImageLoader.with(mContext).load(path, h.folderthumb);
			h.foldername.setText(mCursor.getString(1));
			// Icon visibility follows the adapter flag from setDelete, while the click handler
			// checks the outer isDeleteMode; the two are set separately.
			h.delete.setVisibility(isDelete ? View.VISIBLE : View.INVISIBLE);
			h.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Re-reads the name at the captured position, deletes that folder by name,
					// then rebuilds the list, cursor and adapter through init.
					if(isDeleteMode){
						mCursor.moveToPosition(position);
						String folderName = mCursor.getString(1);
						mDB.deleteByNmae(folderName);
						init();
					}
				}
			});
			
			

			return convertView;
		}
		
		class ViewHolder {
			TextView foldername;
			ImageView folderthumb;
			ImageView delete;
		}
		
		/**
		 * Setting the field to null makes later calls from getView, init and dispose do nothing.
		 */
		public void closeCursor(){
			if(photoCursor!=null){
				photoCursor.close();
				photoCursor = null;
			}
		}
	
	}

	@Override
	public void setDeleteMode(boolean got) {
		// Only the adapter flag changes here; notifyDataSetChanged redraws the rows so the icons
		// show or hide.
		mAdapter.setDelete(got);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// The add and delete buttons go to the inherited clickAddButton and clickDeleteButton.
		switch (view.getId()) {
		// 追加ボタン
		case R.id.img_add:
			 clickAddButton();
			break;

		// 削除ボタン
		case R.id.img_delete:
			 clickDeleteButton();
			break;
		}
	}

}

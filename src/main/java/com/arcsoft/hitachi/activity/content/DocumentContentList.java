/*
 * Shows the documents recorded in DocumentFileDB as a ListView, rebuilding the list on every
 * resume and deleting database rows whose files are gone from disk. Each row shows name, size and
 * a type icon; in delete mode its delete icon removes the document from the database and from the
 * list. Tapping a row outside delete mode opens PlayActivity with the document path. While
 * resumed, the pane's own Handler is registered with RemotePlayManager so a file-deleted message
 * drops the matching document, and onPause unregisters it.
 */
package com.arcsoft.hitachi.activity.content;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.PlayActivity;
import com.arcsoft.hitachi.activity.common.DocumentInfo;
import com.arcsoft.hitachi.activity.common.RecursiveFileObserver;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.db.DocumentFileDB;
import com.arcsoft.hitachi.liveviewer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocumentContentList extends BaseMainContent implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Shadows the base class's static adapter, so the base setAdapter, getAdapter and deleteFile
	 * never see this one.
	 */
	private DocListAdapter mAdapter;
	private ListView mDocList;
	
	private DocumentFileDB db;
	private Context ctx;
	
	private List<DocumentInfo> docList = new ArrayList<DocumentInfo>();
	
	public DocumentContentList(Context context) {
		// Display mode 0 makes the inherited clickAddButton launch local content; the push button
		// is hidden on this pane.
		super(context,R.layout.main_file_layout_local,0);
		ctx = context;
		isDeleteMode = false;
		findViewById(R.id.img_add).setOnClickListener(this);
		findViewById(R.id.img_delete).setOnClickListener(this);
		setTitle(context.getString(R.string.document_title));
		setTitleButtonVisibility(R.id.title_push, View.GONE);
	}

	@Override
	public void clearContent() {
	}
	
	@Override
	public void onResume() 
	{
		// Reset before init so the new adapter starts with delete icons hidden.
		isDeleteMode = false;
		super.onResume();
		init();
		RemotePlayManager.getInstance().setRecursiveHanlder(handler);
	}
	
	@Override
	public void setDeleteMode(boolean isDelete) {
		// Before the first init there is no adapter; init copies isDeleteMode into each adapter it
		// creates.
		if (mAdapter != null) {
			mAdapter.setDelete(isDelete);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void dispose() {
		if (db != null) {
			db.close();
		}
	}
	
	@Override
	public void onPause(){
		RemotePlayManager.getInstance().removeRecursiveHanlder();
	}
	private void init() {
		mDocList = (ListView) findViewById(R.id.local_doc_list);
		// A new DocumentFileDB opens on every resume after the previous one is closed.
		if (db != null) {
			db.close();
		}
		db = new DocumentFileDB(ctx);
		// Columns are read by index: 1 name, 2 size, 3 path, 4 type.
		Cursor cursor = db.select();
		if (docList != null) {
			docList.clear();
		}
		while (cursor.moveToNext()) {
			DocumentInfo docInfo = new DocumentInfo();
			// A row whose file is missing is deleted from the database while iterating, so the
			// list holds only files that existed when it was built.
			if (fileIsExists(cursor.getString(3))) {
				docInfo.setDocumentName(cursor.getString(1));
				docInfo.setDocumentSize(cursor.getLong(2));
				docInfo.setDocumentPath(cursor.getString(3));
				docInfo.setDocumentType(cursor.getString(4));
				docList.add(docInfo);
			} else {
				db.delete(cursor.getString(3));
			}
		}
		mAdapter = new DocListAdapter();
		mAdapter.setDelete(isDeleteMode);
		mDocList.setAdapter(mAdapter);
		mDocList.setOnItemClickListener(this);
		cursor.close();
	}
	
	public class DocListAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView type;
			ImageView delete;
			TextView name;
			TextView size;
		}

		private boolean isDelete = false;

		@Override
		public int getCount() {
			return docList.size();
		}

		@Override
		public Object getItem(int position) {
			// getView and the click handlers read docList by position directly, so these return
			// fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void setDelete(boolean isDelete) {
			this.isDelete = isDelete;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.main_file_item, null);
				holder.type = (ImageView) convertView.findViewById(R.id.file_thumbnail);
				holder.name = (TextView) convertView.findViewById(R.id.file_name);
				holder.size = (TextView) convertView.findViewById(R.id.file_size);
				holder.delete = (ImageView) convertView.findViewById(R.id.file_delete);
				convertView.findViewById(R.id.file_arrow).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.file_selected).setVisibility(View.GONE);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final DocumentInfo info = docList.get(position);
			holder.name.setText(info.getDocumentName());
			holder.size.setText(info.getDocumentSize());
			String mimeType = info.getDocumentType();
			// The type is matched by suffix, e.g. a stored type ending in file/pdf gets the PDF
			// icon; a type matching none leaves whatever icon the recycled row already showed.
			if (mimeType.endsWith("file/doc")) {
				holder.type.setImageResource(R.drawable.document_file_word_icon);
			} else if (mimeType.endsWith("file/ppt")) {
				holder.type.setImageResource(R.drawable.document_file_ppt_icon);
			} else if (mimeType.endsWith("file/xls")) {
				holder.type
						.setImageResource(R.drawable.document_file_excel_icon);
			} else if (mimeType.endsWith("file/pdf")) {
				holder.type.setImageResource(R.drawable.document_file_pdf_icon);
			} else if (mimeType.endsWith("file/txt")) {
				holder.type.setImageResource(R.drawable.document_file_txt_icon);
			}
			holder.delete.setVisibility(isDelete?View.VISIBLE:View.INVISIBLE);
			// A new listener is bound each time, capturing this row's position and DocumentInfo.
			// The database row is deleted by path and the list entry by position. The refresh then
			// rebinds the remaining rows with their new positions.
			holder.delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					String path = info.getDocumentPath();
					db.delete(path);
					docList.remove(position);
					DocListAdapter.this.notifyDataSetChanged();
				}
				
			});
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Outside delete mode, PlayActivity opens only while PlayActivity.mDestroy is true;
		// otherwise the tap just sets it true, so a second tap opens it. Taps in delete mode do
		// nothing.
		if(position>=0){
			if(!isDeleteMode) {
                String path = docList.get(position).getDocumentPath();
                if(path != null && PlayActivity.mDestroy) {
                    final Intent it = new Intent(getContext(),
                            PlayActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    it.putExtra("DISPLAY_MODE", getDisplayMode());
                    it.putExtra("MEIDA_TEXT", path);
                    getContext().startActivity(it);
                } else {
                    PlayActivity.mDestroy = true;
                }
			}
		}
	}

	/**
	 * Any exception, such as new File throwing on a null path, counts as missing, so init deletes
	 * that row.
	 */
	private boolean fileIsExists(String strFile) {
		boolean isExists = false;
		try {
			File f = new File(strFile);
			if (f.exists()) {
				isExists = true;
			}
		} catch (Exception e) {

		}
		return isExists;
	}

	@Override
	public void onClick(View v) {
		// img_add runs the inherited clickAddButton; img_delete toggles delete mode, which reaches
		// this class's setDeleteMode.
		switch(v.getId()) {
		case R.id.img_add:
			clickAddButton();
			break;
		case R.id.img_delete:
			clickDeleteButton();
			break;
		}
	}
	
	/**
	 * Message MSG_FILE_DELETED with arg1 0 removes the document whose path is in obj from both the database and
	 * the list. It returns right after removal so the iterator is not used again.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == RecursiveFileObserver.MSG_FILE_DELETED){
				if(msg.arg1 == 0) {
					String path = (String) msg.obj;
					if(!TextUtils.isEmpty(path)) {
						Iterator<DocumentInfo> it = docList.iterator();
						while (it.hasNext()){
							DocumentInfo docInfo = it.next();
							if(path.equals(docInfo.getDocumentPath())){
								db.delete(path);
								docList.remove(docInfo);
								mAdapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}
			}
		}
	};
}

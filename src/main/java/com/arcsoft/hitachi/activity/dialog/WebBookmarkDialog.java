/*
 * Lists the stored bookmarks, lets the user add the current page or delete an entry, and reports
 * the URL of a tapped bookmark after closing. Each show() reloads every bookmark from
 * WebBookmarkManager and attaches the adapter. Add and delete write to the store and then refresh
 * the list in place. Deletion goes through one WebBookmarkDeleteDialog that is created on first
 * use and reused, and the row's URL travels from the delete icon's tag into that dialog.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.manager.WebManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.WebBookmarkManager;
import com.arcsoft.hitachi.resolution.WidthHeightResolution;

import java.util.List;

public class WebBookmarkDialog extends Dialog {
	private static final String TAG = "WebBookmarkDialog";

	private TextView mTitleText;
	private TextView mMessageText;
	private ListView mHistoryList;
	private View mAddBookmarkButton;
	private BookmarkAdapter mBookmarkAdapter;

	/**
	 * Supplies the current page's URL and title. It is null with the one-argument constructor, and
	 * in that case adding a bookmark does nothing.
	 */
	private WebManager mWebManager;
	/**
	 * Created in onCreate after init. The first show() runs onCreate before showWebBookmark, so
	 * the store exists before any reload or click needs it.
	 */
	private WebBookmarkManager mWebBookmarkManager;
	
	private BookmarkItemListener mBookmarkItemListener;
	private WebBookmarkDeleteDialog mBookmarkDeleteDialog;
	
	/**
	 * Shared by every row's delete icon. The URL to delete comes from the view tag set in getView,
	 * not from a list position.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.web_record_item_delete) {
				String url = (String) v.getTag();
				showBookmarkDeleteDialog(url);
			}
		}
	};
	
	public WebBookmarkDialog(Context context) {
		super(context, R.style.dialog_transparent);
	}

	public WebBookmarkDialog(Context context, WebManager manager, BookmarkItemListener listener) {
		super(context, R.style.dialog_transparent);
		mWebManager = manager;
		mBookmarkItemListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_web_bookmark);
		
		init();
		
		mWebBookmarkManager = new WebBookmarkManager(getContext());
	}
	
	private void init() {
		View rootView = findViewById(R.id.web_bookmark_root);
		WidthHeightResolution.adjustWebDialogWidthAndHeight(rootView);
		
		mTitleText = (TextView)findViewById(R.id.web_record_title);
		mTitleText.setText(R.string.web_menu_bookmark);
		mMessageText = (TextView)findViewById(R.id.web_record_message);
		mMessageText.setVisibility(View.GONE);

		mHistoryList = (ListView)findViewById(R.id.web_record_list);
		mHistoryList.setVisibility(View.VISIBLE);
		
		mAddBookmarkButton = findViewById(R.id.web_record_add_btn);
		mAddBookmarkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doAddBookmark();
			}
		});
		
		mBookmarkAdapter = new BookmarkAdapter(getContext());
		// Closes first, then reports. The position indexes the list loaded by the last
		// showWebBookmark.
		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mBookmarkItemListener != null) {
					mBookmarkItemListener.OnBookmarkClick(mBookmarkAdapter.getItem(position).url);
				}
			}
		});
		

		setCanceledOnTouchOutside(true);
	}
	
	private void setAddButtonEnbaled(boolean enabled) {
		if (mAddBookmarkButton != null) {
			mAddBookmarkButton.setEnabled(enabled);
		}
	}
	
	private void doAddBookmark() {
		// Needs both a manager and a current URL. After inserting, it reloads with update=true
		// because the adapter is already attached.
		if (mWebManager != null && mWebManager.getUrl() != null) {
			// Error pages get the url as their title
			if (mWebManager.isErrorHappen(mWebManager.getUrl())) {
				mWebBookmarkManager.insertBookmark(mWebManager.getUrl(), mWebManager.getUrl());
			} else {
				mWebBookmarkManager.insertBookmark(mWebManager.getUrl(), mWebManager.getTitle());
			}
			
			showWebBookmark(true);
		}
	}
	
	private void showWebBookmark(boolean update) {
		// Passes null to getWebBookmark and uses the returned list as the adapter data.
		// update=false is the first load after show(): it attaches the adapter and invalidates old
		// views. update=true only notifies after an add or a delete.
		List<WebBookmarkManager.WebBookmark> data = mWebBookmarkManager.getWebBookmark(null);
		
		mBookmarkAdapter.update(data);
		
		if (update) {
			mBookmarkAdapter.notifyDataSetChanged();
		} else {
			mHistoryList.setAdapter(mBookmarkAdapter);
			mBookmarkAdapter.notifyDataSetInvalidated();
		}

		// At most 10 bookmarks can be added
		if (data != null && 
		    data.size() == 10) {
			setAddButtonEnbaled(false);
		} else {
			setAddButtonEnbaled(true);
		}
	}

	@Override
	public void show() {
		super.show();
		
		showWebBookmark(false);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void showBookmarkDeleteDialog(String url) {
		// Built and given its OK listener only once. Later calls only replace the stored URL,
		// which the listener reads back at confirm time rather than capturing it.
		if (mBookmarkDeleteDialog == null) {
			mBookmarkDeleteDialog = new WebBookmarkDeleteDialog(getContext());
			
			mBookmarkDeleteDialog.setSelectOKListener(new CustomDialog.SelectOkListener() {
				
				@Override
				public void onSelectOK(Dialog dialog) {
					String deleteUrl = mBookmarkDeleteDialog.getBookmarkUrl();
					
					mWebBookmarkManager.deleteBookmarkByUrl(deleteUrl);
					// Reloads so the deleted row disappears and the add-button limit is checked
					// again.
					showWebBookmark(true);
				}
			});
		}
		
		mBookmarkDeleteDialog.setBookmarkUrl(url);
		mBookmarkDeleteDialog.show();
	}
	
	private class BookmarkAdapter extends BaseAdapter {
		private Context mContext;
		private List<WebBookmarkManager.WebBookmark> mData;

		public BookmarkAdapter(Context context) {
			mContext = context;
		}

		public void update(List<WebBookmarkManager.WebBookmark> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// Stays zero until update has been given a non-null list.
			int size = 0;

			if (mData != null) {
				size = mData.size();
			}

			return size;
		}

		@Override
		public WebBookmarkManager.WebBookmark getItem(int position) {
			return mData != null ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0. Clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are inflated once and then recycled. The ViewHolder kept in the tag avoids
			// repeating findViewById on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.dialog_web_record_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.web_record_item_thumbnail);
				holder.title = (TextView)convertView.findViewById(R.id.web_record_item_title);
				holder.url = (TextView)convertView.findViewById(R.id.web_record_item_url);
				holder.delete = (ImageView)convertView.findViewById(R.id.web_record_item_delete);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WebBookmarkManager.WebBookmark bookmark = getItem(position);
			if (bookmark != null) {
				holder.icon.setImageResource(R.drawable.web_bookmark_icon);
				// The tag is reset on every bind, so a recycled row deletes the bookmark it shows
				// now, not the one it showed before.
				holder.delete.setTag(bookmark.url);
				holder.delete.setOnClickListener(mOnClickListener);
				
				// A missing or empty title falls back to the URL, so such a row shows the URL in
				// both text views.
				if (bookmark.title != null && !bookmark.title.equals("")) {
					holder.title.setText(bookmark.title);
				} else {
					holder.title.setText(bookmark.url);
				}
				
				holder.url.setText(bookmark.url);
			}

			return convertView;
		}

		private class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView url;
			public ImageView delete;
		}
	}
	
	/**
	 * Receives the URL of the bookmark tapped in the list, after the dialog has already closed.
	 */
	public interface BookmarkItemListener {
		void OnBookmarkClick(String url);
	}
}

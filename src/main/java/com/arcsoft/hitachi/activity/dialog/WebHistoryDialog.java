/*
 * Shows a dialog that lists the stored web history and lets the user open or delete entries. Each
 * show() reads every entry through WebHistoryManager and either fills HistoryAdapter or shows the
 * empty-state message. Tapping a row dismisses the dialog and hands the row's URL to
 * HistoryItemListener. Tapping a row's delete icon removes that URL and reloads the list in place.
 * dismiss() detaches the adapter, which is why each show() attaches it again.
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

import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.WebHistoryManager;
import com.arcsoft.hitachi.resolution.WidthHeightResolution;

import java.util.List;

public class WebHistoryDialog extends Dialog {
	private static final String TAG = "WebHistoryDialog";

	private TextView mTitleText;
	private TextView mMessageText;
	private ListView mHistoryList;
	private HistoryAdapter mHistoryAdapter;

	public WebHistoryDialog(Context context) {
		super(context, R.style.dialog_transparent);
	}

	public WebHistoryDialog(Context context, HistoryItemListener listener) {
		super(context, R.style.dialog_transparent);
		// The listener may be null, as it always is after the one-argument constructor; row taps
		// then only dismiss the dialog.
		mHistoryItemListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_web_record);
		init();
	}

	private void init() {
		View v = findViewById(R.id.web_record_root);
		// Sizes the root view for the current screen before the child views are looked up.
		WidthHeightResolution.adjustWebDialogWidthAndHeight(v);

		mTitleText = (TextView) findViewById(R.id.web_record_title);
		mTitleText.setText(R.string.web_menu_history);
		mMessageText = (TextView) findViewById(R.id.web_record_message);

		mHistoryList = (ListView) findViewById(R.id.web_record_list);
		// The adapter starts with no data and is only attached to the list by
		// showWebHistory(false), which runs from show().
		mHistoryAdapter = new HistoryAdapter(getContext());
		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Dismissing first clears the ListView's adapter, but the mHistoryAdapter
						// field still holds its data, so getItem(position) below still returns the
						// tapped entry.
						WebHistoryDialog.this.dismiss();
						if (mHistoryItemListener != null)
							mHistoryItemListener.OnHistoryClick(mHistoryAdapter
									.getItem(position).url);
					}

				});

		setCanceledOnTouchOutside(true);

	}

	/**
	 * isUpdate true means the adapter is already attached and only needs a change notification, as
	 * after a delete. false means attach it, as on show(). A null or empty result hides the list,
	 * shows the message and empties the adapter, so getCount() gives 0.
	 */
	private void showWebHistory(boolean isUpdate) {

		WebHistoryManager webHistoryMgr = new WebHistoryManager(getContext());
		List<WebHistoryManager.WebHistory> historys = webHistoryMgr.getWebHistory(null);

		if (historys != null && historys.size() != 0) {
			mMessageText.setVisibility(View.GONE);
			mHistoryList.setVisibility(View.VISIBLE);

			mHistoryAdapter.update(historys);
			if (isUpdate) {
				mHistoryAdapter.notifyDataSetChanged();
			} else {
				// Re-attaching is required because dismiss() set the list's adapter to null.
				mHistoryList.setAdapter(mHistoryAdapter);
				// this is to reset state of each item
				mHistoryAdapter.notifyDataSetInvalidated();
			}
		} else {
			mMessageText.setVisibility(View.VISIBLE);
			mHistoryList.setVisibility(View.GONE);

			mHistoryAdapter.update(null);
			if (isUpdate) {
				mHistoryAdapter.notifyDataSetChanged();
			} else {
				mHistoryList.setAdapter(mHistoryAdapter);
				// this is to reset state of each item
				mHistoryAdapter.notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show() because the first show() triggers onCreate(), which creates
		// mMessageText and mHistoryList; loading earlier would find those fields null.
		showWebHistory(false);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The guard covers a dismiss before onCreate() has ever run, when the list view does not
		// exist yet.
		if (mHistoryList != null)
			mHistoryList.setAdapter(null);
	}

	private class HistoryAdapter extends BaseAdapter {
		private Context mContext;
		private List<WebHistoryManager.WebHistory> mData;

		public HistoryAdapter(Context context) {
			mContext = context;
		}

		public void update(List<WebHistoryManager.WebHistory> datas) {
			mData = datas;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public WebHistoryManager.WebHistory getItem(int pos) {
			// Returns null when there is no data; getView() checks for this and leaves the row
			// unfilled.
			return mData == null ? null : mData.get(pos);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so click handling must rely on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in its tag, so inflating and view
			// lookups happen only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.dialog_web_record_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.web_record_item_thumbnail);
				holder.title = (TextView) convertView
						.findViewById(R.id.web_record_item_title);
				holder.url = (TextView) convertView
						.findViewById(R.id.web_record_item_url);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.web_record_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WebHistoryManager.WebHistory data = getItem(position);
			if (data != null) {
				holder.icon.setImageResource(R.drawable.web_history_icon);
				// The delete icon stores its row's URL in its tag, so the single shared
				// mOnClickListener knows which entry to remove.
				holder.delete.setTag(data.url);
				holder.delete.setOnClickListener(mOnClickListener);
				// A null or empty title falls back to the URL, so such rows show the URL in both
				// text views.
				if (data.title == null || data.title.equals(""))
					holder.title.setText(data.url);
				else
					holder.title.setText(data.title);
				holder.url.setText(data.url);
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

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id check limits the shared listener to delete icons, even though it is only ever
			// set on them here.
			if (v.getId() == R.id.web_record_item_delete) {
				String url = (String) v.getTag();
				WebHistoryManager webHistoryMgr = new WebHistoryManager(
						getContext());
				webHistoryMgr.deleteHistoryByUrl(url);
				// Reloads with isUpdate true so the attached adapter is just notified; deleting
				// the last entry switches to the empty message.
				showWebHistory(true);
			}
		}
	};

	private HistoryItemListener mHistoryItemListener;

	public interface HistoryItemListener {
		public void OnHistoryClick(String url);
	}

}

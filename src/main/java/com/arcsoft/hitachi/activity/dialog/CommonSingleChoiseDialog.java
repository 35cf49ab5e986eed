/*
 * Single-choice list dialog. setSingleChoiceItems loads a string array into the nested
 * SingleChoiseAdapter and records the checked row, and init binds the adapter and buttons when the
 * dialog is created. Tapping a row moves the check mark and reports the position to the item
 * listener without closing the dialog. OK and Cancel call their listeners with the button's view
 * id, then dismiss or cancel. A button is shown only if a listener was given for it.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;

public class CommonSingleChoiseDialog extends Dialog {

	protected DialogInterface.OnClickListener mPositiveButtonListener;
	protected DialogInterface.OnClickListener mNegativeButtonListener;
	protected DialogInterface.OnClickListener mListItemClickListener;
	private TextView mTitleText;
	private Button mButtonCancel;
	private Button mButtonOK;
	private ListView mListView;
	private String mTitle = "";
	private CharSequence mPositiveButtonText;
	private CharSequence mNegativeButtonText;
	private Context mContext = null;
	private SingleChoiseAdapter mListAdapter;

	public CommonSingleChoiseDialog(Context context) {
		super(context, R.style.dialog_transparent);
		this.mContext = context;
		mListAdapter = new SingleChoiseAdapter(context);
	}

	/**
	 * Text and listener are stored and only applied in init, so this must be called before the
	 * first show; a null listener hides the button.
	 */
	public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		this.mPositiveButtonText = mContext.getText(textId);
		this.mPositiveButtonListener = listener;
	}

	public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		this.mNegativeButtonText = mContext.getText(textId);
		this.mNegativeButtonListener = listener;
	}

	public void setTitle(String message) {
		this.mTitle = message;
	}

	@Override
	public void setTitle(int title) {
		this.setTitle(mContext.getString(title));
	}

	/**
	 * Must also come before the first show, because the adapter has no items until then and
	 * getCount reads their length.
	 */
	public void setSingleChoiceItems(int itemsId, int checkedItem,
			final DialogInterface.OnClickListener listener) {
		final CharSequence[] list = mContext.getResources().getTextArray(
				itemsId);
		mListAdapter.setItems(list);
		mListAdapter.setCheckedItem(checkedItem);
		mListItemClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common_singlechoise);
		init();
	}

	private void init() {
		mTitleText = (TextView) findViewById(R.id.title);
		mTitleText.setText(mTitle);
		mTitleText.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
		mButtonOK = (Button) findViewById(R.id.button_ok);
		mButtonOK.setText(mPositiveButtonText);
		mButtonOK
				.setVisibility(mPositiveButtonListener == null ? View.GONE
						: View.VISIBLE);
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		mButtonCancel.setText(mNegativeButtonText);
		mButtonCancel
				.setVisibility(mNegativeButtonListener != null ? View.VISIBLE
						: View.GONE);
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNegativeButtonListener != null) {
					// The which argument here is the button's view id, not a list position.
					mNegativeButtonListener.onClick(
							CommonSingleChoiseDialog.this, v.getId());
				}
				cancel();
			}
		});
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPositiveButtonListener != null) {
					mPositiveButtonListener.onClick(
							CommonSingleChoiseDialog.this, v.getId());
				}
				dismiss();
			}
		});

		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mListAdapter);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Stores the new position and redraws the rows so only the tapped item
						// shows the selected drawable. For example, with checkedItem 2, tapping
						// row 0 moves the mark from row 2 to row 0.
						mListAdapter.setCheckedItem(position);
						mListAdapter.notifyDataSetChanged();
						if (mListItemClickListener != null) {
							mListItemClickListener.onClick(
									CommonSingleChoiseDialog.this, position);
						}
					}
				});
	}

	/**
	 * Adapter over a CharSequence array that marks one row, the checked position, with a selected
	 * background.
	 */
	public static class SingleChoiseAdapter extends BaseAdapter {
		private Context mContext = null;
		private CharSequence[] mItems = null;
		/**
		 * -1 matches no row, so nothing is marked until a position is set.
		 */
		private int mCheckedItem = -1;

		public SingleChoiseAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object getItem(int position) {
			return mItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setItems(CharSequence[] list) {
			this.mItems = list;
		}

		public void setCheckedItem(int position) {
			this.mCheckedItem = position;
		}

		public int getCheckedItem() {
			return mCheckedItem;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered, and caches its child views in
			// a ViewHolder tag so recycled rows skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.dialog_common_singlechoise_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.select = (ImageView) convertView
						.findViewById(R.id.select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(mItems[position]);
			// Each bound row resets its drawable, so a recycled view never keeps a stale check
			// mark.
			if (mCheckedItem == position) {
				holder.select.setBackgroundResource(R.drawable.list_item_select_p);
			} else {
				holder.select.setBackgroundResource(R.drawable.list_item_select);
			}
			return convertView;
		}

		static class ViewHolder {
			TextView title;
			ImageView select;
		}
	}
}

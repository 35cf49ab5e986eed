/*
 * Two-button alert dialog. The setters load the title, message and OK label from string resources,
 * and init applies them to the views when the dialog is first created. Each button first calls its
 * optional listener and then closes the dialog. show(boolean, boolean) can hide the title and the
 * cancel button after display.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;

public class CommonAlertDialog extends Dialog {

	public interface OnClickListener {
		public void onClick(DialogInterface dialog);
	}

	protected OnClickListener mPositiveButtonListener;
	protected OnClickListener mNegativeButtonListener;
	private TextView mTitleText;
	private TextView mMessageText;
	private Button mButtonCancel;
	private Button mButtonOK;
	private String mMessage = "";
	private String mTitle = "";
	private String mPositiveButtonText = "";
	private Context mContext = null;

	public CommonAlertDialog(Context context) {
		super(context, R.style.dialog_transparent);
		this.mContext = context;
	}

	public void setPositiveButtonListener(OnClickListener listener) {
		this.mPositiveButtonListener = listener;
	}

	public void setNegativeButtonListener(OnClickListener listener) {
		this.mNegativeButtonListener = listener;
	}

	/**
	 * Setters only store the resolved string, and init copies it to the views on first creation.
	 * They must therefore be called before the first show; later calls do not change a dialog that
	 * is already built.
	 */
	@Override
	public void setTitle(int title) {
		this.mTitle = mContext.getString(title);
	}

	public void setMessage(int message) {
		mMessage = mContext.getString(message);
	}

	public void setPositiveButton(int pos) {
		this.mPositiveButtonText = mContext.getString(pos);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_common_message);
		init();
	}

	private void init() {
		mTitleText = (TextView) findViewById(R.id.title);
		mTitleText.setText(mTitle);
		mTitleText.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
		mMessageText = (TextView) findViewById(com.arcsoft.hrme.R.id.message);
		mMessageText.setText(mMessage);

		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		mButtonOK = (Button) findViewById(R.id.button_ok);
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNegativeButtonListener != null) {
					mNegativeButtonListener.onClick(CommonAlertDialog.this);
				}
				// cancel, unlike dismiss on the OK button, also fires any OnCancelListener set on
				// the dialog.
				cancel();
			}
		});
		mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPositiveButtonListener != null) {
					mPositiveButtonListener.onClick(CommonAlertDialog.this);
				}
				dismiss();
			}
		});
		// Without a custom label, the OK button keeps the text from the layout.
		if (!TextUtils.isEmpty(mPositiveButtonText)) {
			mButtonOK.setText(mPositiveButtonText);
		}
	}

	public void show(boolean notitle, boolean singlebutton) {
		// Must run first, because show triggers onCreate on first use, and that creates the views
		// hidden below.
		this.show();
		if (notitle) {
			mTitleText.setVisibility(View.GONE);
		}
		if (singlebutton) {
			mButtonCancel.setVisibility(View.GONE);
		}
	}
}

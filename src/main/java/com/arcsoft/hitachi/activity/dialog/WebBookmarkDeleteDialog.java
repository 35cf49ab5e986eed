/*
 * Confirms deletion of one bookmark. The caller stores the bookmark's URL with setBookmarkUrl
 * before showing the dialog and reads it back with getBookmarkUrl inside the OK listener. OK
 * closes the dialog and then notifies the listener, while Cancel only closes it.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;

public class WebBookmarkDeleteDialog extends CustomDialog {
	private static final String TAG = "WebBookmarkDeleteDialog";

	/**
	 * Holds the URL between show and the OK callback. The dialog never reads it itself, so it can
	 * be set before or after onCreate.
	 */
	private String mBookmarkUrl;
	private TextView mMessageText;
	private Button mBtnOK;
	private Button mBtnCancel;
	
	
	public WebBookmarkDeleteDialog(Context context) {
		super(context, R.style.dialog_transparent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_web_bookmark_delete);
		
		init();
	}

	private void init() {
		mMessageText = (TextView)findViewById(R.id.dialog_message);
		mMessageText.setText(R.string.web_setting_delete_bookmark);
		
		mBtnOK = (Button) findViewById(R.id.dialog_button_ok);
		mBtnCancel = (Button) findViewById(R.id.dialog_button_cancel);
		
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
				if (mSelectOkListener != null) {
					mSelectOkListener.onSelectOK( WebBookmarkDeleteDialog.this);
				}
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// A stray tap outside cannot dismiss the prompt. Only the buttons close it from the
		// screen.
		setCanceledOnTouchOutside(false);
	}
	
	public void setBookmarkUrl(String url) {
		mBookmarkUrl = url;
	}
	
	public String getBookmarkUrl() {
		return mBookmarkUrl;
	}
}

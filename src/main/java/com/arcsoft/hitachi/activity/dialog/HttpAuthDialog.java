/*
 * Collects a user name and password for web authentication. A caller can prefill the fields with
 * update and read them back with getUserName and getPassword. Both buttons hide the keyboard for
 * both fields and dismiss before calling their listener, and the fields still hold their text
 * during that callback.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.liveviewer.R;

public class HttpAuthDialog extends CustomDialog {
	
	private static final String TAG = "HttpAuthDialog";
	
	private EditText mUserNameText;
	private EditText mPasswordText;
	
	public HttpAuthDialog(Context context) {
		super(context, R.style.dialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_web_authentication);
		init();
	}
	
	private void init(){
		Button buttonOK = (Button) findViewById(R.id.httpauth_ok);
		Button buttonCancel = (Button) findViewById(R.id.httpauth_cancel);
		
		mUserNameText = (EditText) findViewById(R.id.httpauth_username_edit);
		mPasswordText = (EditText) findViewById(R.id.httpauth_password_edit);
		
		buttonOK.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View arg0) {
				SystemUtils.showSoftInput(mPasswordText, false);
				SystemUtils.showSoftInput(mUserNameText, false);
				HttpAuthDialog.this.dismiss();		
				
				if (mSelectOkListener != null) {
					mSelectOkListener.onSelectOK(HttpAuthDialog.this);
				}
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.showSoftInput(mUserNameText, false);
				SystemUtils.showSoftInput(mPasswordText, false);
				HttpAuthDialog.this.dismiss();
				
				if (mSelectCancelListener != null) {
					mSelectCancelListener.onSelectCancel(HttpAuthDialog.this);
				}
			}
		});
	}

	/**
	 * Either field is set only after onCreate has found it; a call made before the dialog has
	 * first been created changes nothing.
	 */
	public void update(String username, String password) {
		if (mUserNameText != null) {
			mUserNameText.setText(username);
		}
		
		if (mPasswordText != null) {
			mPasswordText.setText(password);
		}
	}
	
	/**
	 * Needs onCreate to have run, since the field is null until then.
	 */
	public String getUserName() {
		return mUserNameText.getText().toString();
	}

	public String getPassword() {
		return mPasswordText.getText().toString();
	}
	
	@Override
	public void show() {
		super.show();
		
		// The keyboard opens on the user name field, which is where typing starts.
		SystemUtils.showSoftInput(mUserNameText, true);
	}
}

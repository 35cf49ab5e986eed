/*
 * Dialog for editing a name stored through ConfigInit. show fills the field with the stored name
 * and opens the keyboard. The OK handler checks the text, saves it and passes it to
 * RemotePlayManager. Either button hides the keyboard, dismisses, and reports back through the
 * listeners inherited from CustomDialog.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.mobilecamera.utils.InputUtils;

public class ChangeDmcNameDiaolg extends CustomDialog {

	@SuppressWarnings("unused")
	private static final String TAG = "ChangeDmcNameDiaolg";

	/**
	 * Assigned in init, so it stays null until the first show has created the dialog's views.
	 */
	private EditText mChangeUsernameEdit;

	public ChangeDmcNameDiaolg(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_changeusername_dialog);
		init();
	}

	private void init() {
		Button buttonOK = (Button) findViewById(R.id.changeusername_ok);
		Button buttonCancel = (Button) findViewById(R.id.changeusername_cancel);
		mChangeUsernameEdit = (EditText) findViewById(R.id.changeusername_edit);
		// Limits typed characters to InputUtils.CHAR_TEXT while still reporting a text input type
		// to the keyboard.
		mChangeUsernameEdit.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_TEXT;
			}

			@Override
			protected char[] getAcceptedChars() {
				return InputUtils.CHAR_TEXT;
			}

		});
		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String name = mChangeUsernameEdit.getText().toString();

				// An empty name is rejected with a toast, and the dialog stays open.
				if (name.equals("")) {
					MainApp.makeToast(R.string.message_dmc_name_blank);
					return;
				}

				String recordName = ConfigInit.getDmcName();

				// Submitting the unchanged name is reported as a cancel, so nothing is saved or
				// sent.
				if (recordName.equals(name)) {
					SystemUtils.showSoftInput(mChangeUsernameEdit, false);
					dismiss();
					
					if (mSelectCancelListener != null) {
						mSelectCancelListener.onSelectCancel(ChangeDmcNameDiaolg.this);
					}
				} else {
					// Saves the name through ConfigInit first, then passes the same name to
					// RemotePlayManager.
					ConfigInit.changeDmcName(name);
					RemotePlayManager.getInstance().changeUserName(name);
					SystemUtils.showSoftInput(mChangeUsernameEdit, false);
					dismiss();
					if (mSelectOkListener != null) {
						mSelectOkListener.onSelectOK(ChangeDmcNameDiaolg.this);
					}					
				}
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.showSoftInput(mChangeUsernameEdit, false);
				dismiss();
				if (mSelectCancelListener != null) {
					mSelectCancelListener.onSelectCancel(ChangeDmcNameDiaolg.this);
				}
			}
		});
	}

	@Override
	public void show() {
		// super.show runs onCreate on the first display, which is why the edit field can only be
		// filled after this call.
		super.show();
		if (mChangeUsernameEdit != null) {
			mChangeUsernameEdit.setText(ConfigInit.getDmcName());
			// Places the caret after the prefilled text.
			mChangeUsernameEdit
					.setSelection(mChangeUsernameEdit.getText().length());
		}
		SystemUtils.showSoftInput(mChangeUsernameEdit, true);
	}
}

/*
 * Asks for a new folder name, stores it through PhotoFolderDB and, on success, opens
 * SecondMainActivity on that folder. OK leaves the dialog open with a toast when the name is
 * empty, or when insertname returns -1, which is reported with the folder-exists message. Only a
 * successful insert hides the keyboard, dismisses, starts the activity and then calls the OK
 * listener. Cancel hides the keyboard, dismisses and calls the cancel listener.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.SecondMainActivity;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.db.PhotoFolderDB;
import com.arcsoft.hitachi.liveviewer.R;

public class FolderNameDialog extends CustomDialog {
	private Context mContext;
	private static final String TAG = "FolderNameDiaolg";
	private EditText mInputEdit;
	
	public FolderNameDialog(Context context) {
		super(context, R.style.dialog);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_folder_name);

		init();
	}
	
	private void init(){
		Button buttonOK = (Button) findViewById(R.id.btn_ok);
		Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
		this.mInputEdit = (EditText) findViewById(R.id.input_edit);
		
		buttonOK.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View arg0) {
				String name = mInputEdit.getText().toString();
				// Only an exact empty string is refused; a name made of spaces goes on to the
				// database insert.
				if (name.equals("")) {
					MainApp.makeToast(R.string.message_folder_name_blank);
				} else {
					PhotoFolderDB photoFolderDB = new PhotoFolderDB(mContext);
					if (photoFolderDB.insertname(name) == -1) {
						Toast.makeText(mContext, mContext.getString(R.string.message_folder_exists_error), Toast.LENGTH_SHORT).show();
					} else {
						SystemUtils.showSoftInput(mInputEdit, false);
						FolderNameDialog.this.dismiss();
						Intent intent = new Intent(mContext, SecondMainActivity.class);
						// The display mode 1 and the new folder name are passed as extras for
						// SecondMainActivity to read.
						intent.putExtra("DISPLAY_MODE", 1);
						intent.putExtra("folder_name", name);
						mContext.startActivity(intent);
						
						// The listener runs after the activity has been started, so it sees the
						// dialog already dismissed.
						if (mSelectOkListener != null) {
							mSelectOkListener.onSelectOK(FolderNameDialog.this);
						}
					}
				}
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtils.showSoftInput(mInputEdit, false);
				FolderNameDialog.this.dismiss();
				
				if (mSelectCancelListener != null) {
					mSelectCancelListener.onSelectCancel(FolderNameDialog.this);
				}
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		
		if (mInputEdit != null) {
			// The cursor is moved to the end of any text already in the field before the keyboard
			// opens.
			mInputEdit.setSelection(mInputEdit.getText().length());
		}
		
		SystemUtils.showSoftInput(mInputEdit, true);
	}
}

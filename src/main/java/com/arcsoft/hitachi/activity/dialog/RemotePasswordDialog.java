/*
 * Collects a password and passes it to the OK listeners. Both buttons hide the soft keyboard and
 * dismiss the dialog before calling any listener, so a listener that opens another dialog does so
 * after this one has closed. show() is overridden to clear the previous entry and raise the
 * keyboard on every showing.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.liveviewer.R;

public class RemotePasswordDialog extends CustomDialog {
    private static final String TAG = "ChangeDmrPwdDialog";
    
    private Button mOkButton; 
    private Button mCancelButton;
    private EditText mPasswordEdit;
    
    public RemotePasswordDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_remote_password);
        init();
    }

    private void init() {
        mOkButton = (Button) findViewById(R.id.password_ok);
        mCancelButton = (Button) findViewById(R.id.password_cancel);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        
        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The text is read before dismiss. Nothing here clears the field until the next
            	// show(), so the value passed on is what the user typed.
            	String password = mPasswordEdit.getText().toString();
                SystemUtils.showSoftInput(mPasswordEdit, false);
                dismiss();
                
                // Both listeners may be set. The plain one is told first, then the extended one
                // receives the password.
                if (mSelectOkListener != null) {
                    mSelectOkListener.onSelectOK( RemotePasswordDialog.this);
                }
                
                if (mSelectOkListenerEx != null) {
                    mSelectOkListenerEx.onSelectOK( RemotePasswordDialog.this, password);
                }
            }
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.showSoftInput(mPasswordEdit, false);
                dismiss();
                if (mSelectCancelListener != null) {
                    mSelectCancelListener.onSelectCancel( RemotePasswordDialog.this);
                }

            }
        });
    }
    
    @Override
    public void show() {
    	// super.show() must precede the field access because the first call runs onCreate, which
    	// assigns mPasswordEdit.
    	super.show();
    	
		if (mPasswordEdit != null) {
			mPasswordEdit.setText("");
			SystemUtils.showSoftInput(mPasswordEdit, true);
		}
    }
}

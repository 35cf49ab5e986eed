/*
 * Shows a network SSID with an optional password row and hands the entered password to the
 * extended OK listener before closing. setSSID and enablePasswordEdit use views found in init, so
 * they work only after onCreate has run, which the first show() triggers.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;

public class QRCodeConnectDialog extends CustomDialog {
    private EditText mPassword;
    private TextView mSSID;
    private View mPasswordTab;
    public QRCodeConnectDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_qrcode_connect);
        
        init();
    }

    public void setSSID(String ssid) {
    	mSSID.setText(ssid);
    }
    
    /**
     * Uses GONE rather than INVISIBLE, so a hidden password row takes no space in the layout.
     */
    public void enablePasswordEdit(boolean show) {
    	mPasswordTab.setVisibility(
    			show ? View.VISIBLE : View.GONE);
    }
    
    private void init() {
    	mPassword = (EditText)findViewById(R.id.password);
    	mSSID = (TextView)findViewById(R.id.ssid);
    	mPasswordTab = findViewById(R.id.qrcode_password_tab);

    	Button buttonOK = (Button)findViewById(R.id.btn_ok);
    	Button buttonCancel = (Button)findViewById(R.id.btn_cancel);
    	
    	buttonOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field's text is passed on even when the password row is hidden. A caller
				// that hid the row still receives whatever the field holds.
				String password = mPassword.getText().toString();
				
				if (password != null) {
					if (mSelectOkListenerEx != null) {
						mSelectOkListenerEx.onSelectOK(QRCodeConnectDialog.this, password);
					}
					
					dismiss();
				}
			}
		});
    	
    	buttonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with OK, the listener runs before dismiss, while the dialog is still showing.
				if (mSelectCancelListener != null) {
					mSelectCancelListener.onSelectCancel(QRCodeConnectDialog.this);
				}
				
				dismiss();
			}
		});

    }
}

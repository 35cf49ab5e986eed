/*
 * Displays a running log of NFC steps under a fixed title. The message given at construction
 * appears in onCreate. updateMessage appends lines to it, and resetMessage clears them.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;

public class NfcProcessDialog extends Dialog {
	private static final String TAG = "NfcConnectDialog";

	private Button mButtonCancel;
	private Button mButtonOK;
	private TextView mTitleText;
	private TextView mMessageText;
	private String mMessage = "";
	private SelectListener mSelectListener;

	public NfcProcessDialog(Context context, String message) {
		super(context, R.style.dialog_transparent);
        mMessage = message;
	}
	
	public void setSelectListener(SelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nfc_process);
		init();
	}

	private void init() {
		mTitleText = (TextView) findViewById(R.id.nfc_process_title);
		mTitleText.setText("NFC Communication");
		mMessageText = (TextView) findViewById(R.id.nfc_process_message);
		mMessageText.setText(mMessage);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Runs directly rather than posted, so it must be called on the UI thread like any view
	 * change.
	 */
	public void resetMessage() {
	    if (mMessageText != null) {
	        mMessageText.setText("");
	    }
	}
	
	/**
	 * The append is posted to the view's queue, so it runs on the UI thread even when called from
	 * another thread. Each call puts a line break before the new text, so resetMessage followed by
	 * updateMessage("A") leaves "\nA". Calls before onCreate are dropped because the view is still
	 * null.
	 */
	public void updateMessage(final String message) {
	    if (mMessageText != null) {
	        mMessageText.post(new Runnable() {
                @Override
                public void run() {
                    String old = mMessageText.getText().toString();
                    mMessageText.setText(old + "\n" + message);
                }
            });
	    }
	}

    public interface SelectListener {
        public void onSelectCancel(Dialog dialog);
        public void onSelectOK(Dialog dialog);
    }
}

/*
 * Shows a fixed message with Cancel and OK buttons and reports which one was pressed to a
 * SelectListener. The dialog never dismisses itself: the listener receives the dialog and decides
 * what follows. With no listener set, the buttons do nothing.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;

public class NfcConnectDialog extends Dialog {
	private static final String TAG = "NfcConnectDialog";

	private Button mButtonCancel;
	private Button mButtonOK;
	private TextView mTitleText;
	private TextView mMessageText;
	/**
	 * Set once by the constructor and copied into the message view in onCreate. Nothing changes it
	 * afterwards.
	 */
	private String mMessage = "";
	private SelectListener mSelectListener;

	public NfcConnectDialog(Context context, String message) {
		super(context, R.style.dialog_transparent);
        mMessage = message;
	}
	
	public void setSelectListener(SelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nfc_connect);
		init();
	}

	private void init() {
		mTitleText = (TextView) findViewById(R.id.nfc_connect_title);
		mTitleText.setText(R.string.message_nfc_connect_title);
		// The title text is filled in but hidden, so only the message shows.
		mTitleText.setVisibility(View.GONE);
		mMessageText = (TextView) findViewById(R.id.nfc_connect_message);
		mMessageText.setText(mMessage);
		mButtonCancel = (Button) findViewById(R.id.nfc_button_cancel);
		mButtonOK = (Button) findViewById(R.id.nfc_button_ok);
		mButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectListener != null) {
				    mSelectListener.onSelectCancel(NfcConnectDialog.this);
				}
			}
		});
		mButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListener != null) {
                    mSelectListener.onSelectOK(NfcConnectDialog.this);
                }
            }
        });
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Both callbacks receive the dialog itself, so the listener can dismiss it or keep it open.
	 */
	public interface SelectListener {
		public void onSelectCancel(Dialog dialog);
		public void onSelectOK(Dialog dialog);
	}
}

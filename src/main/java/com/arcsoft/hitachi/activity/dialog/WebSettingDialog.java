/*
 * Edits the web home page URL kept by ConfigInit. onCreate() fills the field with the stored URL.
 * "Use current page" copies the URL of the WebView given through setWebView(). OK saves the
 * trimmed text, or about:blank when it is blank. dismiss() drops the WebView reference, so
 * setWebView() must be called again before each showing for that button to work.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.resolution.WidthHeightResolution;

public class WebSettingDialog extends Dialog {
	private static final String TAG = "WebSettingDialog";

	private TextView mTitleText;
	private EditText mEditText;
	private Button mBtnUseCurrentPage;
	private Button mBtnCancel;
	private Button mBtnOK;
	/**
	 * Only read by the "use current page" button, and cleared on every dismiss.
	 */
	private WebView mCurWebView;

	public WebSettingDialog(Context context) {
		super(context, R.style.dialog_transparent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_web_setting);
		init();

		// onCreate() runs only once per dialog instance, so the stored URL is loaded on the first
		// showing only; later showings keep whatever text was left.
		String url = ConfigInit.getWebHomePage();
		mEditText.setText(url);
		mEditText.setSelection(url.length());
	}

	private void init() {
		View pRoot = findViewById(R.id.web_setting_root);
		WidthHeightResolution.adjustWebDialogWidth(pRoot);
		
		mTitleText = (TextView) findViewById(R.id.web_record_title);
		mEditText = (EditText) findViewById(R.id.web_setting_homeurl);
		mBtnUseCurrentPage = (Button) findViewById(R.id.web_setting_setcurrenthome);
		mBtnCancel = (Button) findViewById(R.id.web_setting_cancel);
		mBtnOK = (Button) findViewById(R.id.web_setting_ok);
		mBtnUseCurrentPage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurWebView != null) {
					// getUrl() may return null, which leaves the field empty; the cursor is moved
					// to the end only when a URL exists.
					mEditText.setText(mCurWebView.getUrl());
					if (mCurWebView.getUrl() != null)
						mEditText.setSelection(mCurWebView.getUrl().length());
				}
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mBtnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = mEditText.getText().toString().trim();
				// Blank input is saved as about:blank, so the stored home page is never empty.
				if (url.trim().equals(""))
					url = "about:blank";
				ConfigInit.recordWebHomePage(url);
				dismiss();
			}
		});
	}

	public void setWebView(WebView webView) {
		this.mCurWebView = webView;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Releasing the reference keeps a stale page from being used the next time the dialog is
		// shown.
		mCurWebView = null;
	}
}

/*
 * Shows the web menu popup and its history, bookmark and settings dialogs, sends chosen URLs to
 * the shared WebManager, and keeps the last visited page in ConfigInit. The popup and the two list
 * dialogs are built on first use and reused, so their listeners keep the WebManager given to the
 * constructor. A new settings dialog is created on each selection.
 */
package com.arcsoft.hitachi.activity.content;

import android.content.Context;
import android.view.View;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.dialog.WebBookmarkDialog;
import com.arcsoft.hitachi.activity.dialog.WebHistoryDialog;
import com.arcsoft.hitachi.activity.dialog.WebMenuWindow;
import com.arcsoft.hitachi.activity.dialog.WebSettingDialog;
import com.arcsoft.hitachi.activity.manager.WebManager;

public class WebPlayMenu {

	private Context mContext;

	// web menu
	private WebMenuWindow mWebMenuWindow;

	private WebManager mWebManager;

	// history dialog
	private WebHistoryDialog mWebHistoryDialog;

	// bookmark dialog
	private WebBookmarkDialog mWebBookmarkDialog;

	public WebPlayMenu(Context context, WebManager webManager) {
		mContext = context;
		mWebManager = webManager;
	}

	public void showWebMenu(View refView) {
		// The popup and its listener are created once and reused by later calls.
		if (mWebMenuWindow == null) {
			mWebMenuWindow = new WebMenuWindow(mContext, new WebMenuWindow.WebMenuListener() {
				@Override
				public void onMenuItemClick(WebMenuWindow.MENU menu) {
					if (menu == WebMenuWindow.MENU.HOME_PAGE) {
						mWebManager.loadUrl(ConfigInit.getWebHomePage());
					} else if (menu == WebMenuWindow.MENU.HISTORY) {
						showHistoryDialog();
					} else if (menu == WebMenuWindow.MENU.BOOKMARK) {
						showBookmarkDialog();
					} else if (menu == WebMenuWindow.MENU.SETTING) {
						// Bound to the WebView that the manager holds at the time of selection.
						WebSettingDialog dialog = new WebSettingDialog(mContext);
						dialog.setWebView(mWebManager.getWebView());
						dialog.show();
					}
				}
			});
		}
		mWebMenuWindow.show(refView);
	}

	/**
	 * Falls back from the saved last page to the home page, treating "" like null. If both are
	 * empty it returns null and loads nothing; otherwise it starts loading the URL and returns it.
	 */
	public String loadLastPage() {
		String initPageURL;
		initPageURL = ConfigInit.getWebLastPage();
		if (initPageURL == null || initPageURL.equals("")) {
			initPageURL = ConfigInit.getWebHomePage();
		}

		if (initPageURL == null || initPageURL.equals("")) {
			initPageURL = null;
		} else {
			if (mWebManager != null) {
				mWebManager.loadUrl(initPageURL);
			}
		}

		return initPageURL;
	}

	/**
	 * Passes the URL through unchanged, even null, so the next loadLastPage falls back to the home
	 * page.
	 */
	public void recordLastPage(String url) {
		ConfigInit.recordWebLastPage(url);
	}

	private void showHistoryDialog() {
		// Built once; later clicks reuse the same dialog and listener.
		if (mWebHistoryDialog == null) {
			mWebHistoryDialog = new WebHistoryDialog(mContext, new WebHistoryDialog.HistoryItemListener() {
				@Override
				public void OnHistoryClick(String url) {
					if (mWebManager != null) {
						mWebManager.loadUrl(url);
					}
				}
			});
		}
		mWebHistoryDialog.show();
	}

	private void showBookmarkDialog() {
		if (mWebBookmarkDialog == null) {
			mWebBookmarkDialog = new WebBookmarkDialog(mContext, mWebManager, new WebBookmarkDialog.BookmarkItemListener() {
				@Override
				public void OnBookmarkClick(String url) {
					if (mWebManager != null) {
						mWebManager.loadUrl(url);
					}
				}
			});
		}
		mWebBookmarkDialog.show();
	}

}

/*
 * Shows a popup menu with home page, history, bookmark and setting items. Tapping any item first
 * dismisses the popup and then reports the matching MENU value to WebMenuListener, if one was
 * given. show(ref) places the popup at the right edge of the window, just below the reference
 * view.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.arcsoft.hitachi.liveviewer.R;

public class WebMenuWindow extends PopupWindow {
	private View mRootView;
	private View mItemHome;
	private View mItemHistory;
	private View mItemBookmark;
	private View mItemSetting;

	public WebMenuWindow(Context context) {
		super(context);
		init(context);
	}

	public WebMenuWindow(Context context, WebMenuListener listener) {
		super(context);
		mWebMenuListener = listener;
		init(context);
	}

	private void init(Context context) {
		// Dimension resources are converted to pixels, and the cast drops any fractional part.
		int width = (int) context.getResources().getDimension(
				R.dimen.web_menu_width);
		int height = (int) context.getResources().getDimension(
				R.dimen.web_menu_height);
		setWidth(width);
		setHeight(height);
		mRootView = LayoutInflater.from(context).inflate(
				R.layout.dialog_web_menu, null);
		setContentView(mRootView);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// Setting a background, together with being outside-touchable and focusable, lets a touch
		// outside the popup dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		// look up menu items
		mItemHome = mRootView.findViewById(R.id.web_menu_homepage_item);
		mItemHistory = mRootView.findViewById(R.id.web_menu_history_item);
		mItemBookmark = mRootView.findViewById(R.id.web_menu_bookmark_item);
		mItemSetting = mRootView.findViewById(R.id.web_menu_setting_item);

		mItemHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mWebMenuListener != null) {
					mWebMenuListener.onMenuItemClick(MENU.HOME_PAGE);
				}
			}
		});

		mItemHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mWebMenuListener != null) {
					mWebMenuListener.onMenuItemClick(MENU.HISTORY);
				}
			}
		});

		mItemBookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mWebMenuListener != null) {
					mWebMenuListener.onMenuItemClick(MENU.BOOKMARK);
				}
			}
		});

		mItemSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (mWebMenuListener != null) {
					mWebMenuListener.onMenuItemClick(MENU.SETTING);
				}
			}
		});

	}

	public void show(View ref) {
		int location[] = new int[2];
		ref.getLocationInWindow(location);
		Rect bounds = new Rect();
		ref.getDrawingRect(bounds);

		// Window y of the reference view plus the bottom of its drawing rect. For example, a view
		// at y 100 whose rect bottom is 48 places the popup at 148.
		int yp = location[1] + bounds.bottom;
		// With TOP|RIGHT gravity, an x offset of 0 pins the popup to the window's right edge.
		showAtLocation(ref, Gravity.TOP | Gravity.RIGHT, 0, yp);
	}

	public enum MENU {
		HOME_PAGE, HISTORY, BOOKMARK, SETTING
	}

	/**
	 * Stays null after the one-argument constructor, so item taps then only dismiss the popup.
	 */
	private WebMenuListener mWebMenuListener;

	public interface WebMenuListener {
		public void onMenuItemClick(MENU item);
	}
}

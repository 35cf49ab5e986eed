/*
 * Embeds a WebView in the play screen and connects an address bar, refresh and menu buttons, and
 * title-bar back and forward buttons to a WebManager that loads the pages. The constructor runs
 * init() to find the views and attach listeners, then initManager() to create the WebManager and
 * the WebPlayMenu. Listeners read mWebManager and mWebPlayMenu only when they fire, so they act
 * only once initManager has run. Whenever the page may have changed (a load finishes, a drag ends,
 * a swipe gesture arrives or the configuration changes), preparePlayToRenderDelay is called.
 * setFilepath loads the saved last page, and dispose records the current URL before destroying the
 * manager.
 */
package com.arcsoft.hitachi.activity.content;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.manager.WebManager;
import com.arcsoft.hitachi.activity.manager.socket.GestureController;
import com.arcsoft.hitachi.liveviewer.R;

public class WebPlayContent extends BasePlayContent {

	// web container
	private WebView mWebView;

	private EditText mEditText;

	private View mMenuButton;

	private View mRefreshButton;

	private WebManager mWebManager;

	private WebPlayMenu mWebPlayMenu;
	
	private View back;
	private View forward;

	public WebPlayContent(Context context) {
		this(context, R.layout.play_web);
	}

	public WebPlayContent(Context context, int layout_id) {
		super(context, layout_id);
		
		init();
		initManager();
	}

	private void init() {
		mWebView = (WebView) findViewById(R.id.web);
		mMenuButton = findViewById(R.id.web_menu_btn);

		mRefreshButton = (View) findViewById(R.id.web_address_btn);

		mEditText = (EditText) findViewById(R.id.web_address_text);
		
		back = getTitleView().findViewById(R.id.title_web_back);
		forward = getTitleView().findViewById(R.id.title_web_forward);
		back.setVisibility(View.VISIBLE);
		forward.setVisibility(View.VISIBLE);
		
		// Both buttons start disabled and are updated only when a page load reaches 100 percent.
		setBackForwardBtnEnable(false, false);
		
		ConfigInit.saveDisplayMode(4);
		
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A load starts only on the ENTER release, so one key press never loads twice; the
				// text is sent as typed, without the scheme prefix the refresh button adds.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						String url = mEditText.getText().toString();
						if (mWebManager != null) {
							mWebManager.loadUrl(url);
						}
						SystemUtils.showSoftInput(mEditText, false);
						// Returning true consumes the release; any other key falls through to the
						// default handling.
						return true;
					}
				}
				return false;
			}
		});
		
		setScreenShotView(mWebView);
		enableDrawOpration();

		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = mEditText.getText().toString();
				String temp = url.toLowerCase();
				if (!temp.equals("about:blank") && !temp.contains("http://") && !temp.contains("https://")) {
					mEditText.setText("http://" + url.trim());
					url = mEditText.getText().toString();
				}
				if (mWebManager != null) {
					mWebManager.loadUrl(url);
				}
				SystemUtils.showSoftInput(mEditText, false);
			}
		});

		// findViewById may return null for the menu button, hence the check; the back and forward
		// views get no such check.
		if (mMenuButton != null) {
			mMenuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mWebPlayMenu != null) {
						mWebPlayMenu.showWebMenu(mMenuButton);
					}
				}
			});
		}
		
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			
			// Tracks whether the current touch moved; it is reset on each ACTION_DOWN.
			private boolean mMove = false;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (mWebView != null) {
						// Every release runs the string from MainApp.getAdSweepString in the page,
						// whether it was a tap or a drag.
						mWebView.loadUrl(MainApp.getAdSweepString(getContext()));
					}
					if (mMove) {
						preparePlayToRenderDelay();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mMove = true;
					break;
				case MotionEvent.ACTION_DOWN:
					mMove = false;
					break;
				}
				
				// Returning false leaves the event to the WebView, so scrolling and links keep
				// working.
				return false;
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebManager.goBack();
			}
		});
		
		forward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebManager.goForward();
			}
		});
	}

	private void initManager() {
		mWebManager = new WebManager(mWebView);
		mWebManager.setWebStateListener(new WebManager.WebStateListener() {
			@Override
			public void onReceivedTitle(WebView view, String title) {

			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress can arrive while the activity is finishing, and then nothing is shown;
				// the cast requires the Context to be an Activity.
				if (!((Activity)getContext()).isFinishing()) {
					MainApp.makeToast(getContext().getResources().getString(R.string.message_web_loading_percent) + " " + newProgress + "%");
					// Back/forward states are read only at 100 percent, so they reflect the
					// finished load.
					if (newProgress == 100) {
						preparePlayToRenderDelay();
						setBackForwardBtnEnable(mWebManager.canGoBack(), mWebManager.canGoForward());
					}
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only about:blank or an http/https URL goes into the address bar; any other
				// scheme leaves the text unchanged.
				if (!TextUtils.isEmpty(url) && (url.equals("about:blank") || URLUtil.isNetworkUrl(url))) {
					mEditText.setText(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs the same string as a touch release after each finished load.
				view.loadUrl(MainApp.getAdSweepString(getContext()));
				
				if (!TextUtils.isEmpty(url) && (url.equals("about:blank") || URLUtil.isNetworkUrl(url))) {
					mEditText.setText(url);
				}
			}
		});

		mWebPlayMenu = new WebPlayMenu(getContext(), mWebManager);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// A configuration change can resize the view, so the draw panel is reset and a render is
		// scheduled.
		resetDrawPanel();

		preparePlayToRenderDelay();
	}

	@Override
	public void setFilepath(String filepath) {
		// The filepath argument is ignored; loadLastPage picks the saved last page or the home
		// page, starts loading it and returns it for display.
		if (mWebPlayMenu != null) {
			String lastPageURL = mWebPlayMenu.loadLastPage();
			if (mEditText != null) {
				mEditText.setText(lastPageURL);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (mWebPlayMenu != null) {
			// The URL is read from the WebView before the manager is destroyed.
			mWebPlayMenu.recordLastPage(mWebView.getUrl());
		}
		if (mWebManager != null) {
			mWebManager.destroy();
			// Once nulled, the null-checked listeners do nothing.
			mWebManager = null;
		}
	}

	@Override
	public void onDrawClick(View view) {
		SystemUtils.showSoftInput(mEditText, false);
		super.onDrawClick(view);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onBackClick(View view) {
		// Always reports the click as handled; if the base class did not consume it, the WebView
		// is paused on API 11 and later, and exceptions are ignored.
		boolean consume = super.onBackClick(view);
		if (!consume) {
			try {
				if (Build.VERSION.SDK_INT >= 11) {
					if (mWebView != null)
						mWebView.onPause();
				}
			} catch (Exception e) {
			}
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onBackDealed() {
		boolean consume = super.onBackDealed();
		if (!consume) {
			// Back first walks the web history; only when no history is left is the WebView paused
			// and false returned, leaving the back action to the caller.
			if (mWebManager != null && mWebManager.canGoBack()) {
				mWebManager.goBack();
				consume = true;
			} else {
				try {
					if (Build.VERSION.SDK_INT >= 11) {
						if (mWebView != null) {
							mWebView.onPause();
						}
					}
				} catch (Exception e) {
				}
				consume = false;
			}
		}
		return consume;
	}

	@Override
	public void switchToDrawPanel(boolean draw, Bitmap bitmap) {
		super.switchToDrawPanel(draw, bitmap);

		if (mEditText != null) {
			// While drawing, the address bar, refresh and menu are disabled so navigation cannot
			// start; all three return when draw is false.
			mEditText.setEnabled(!draw);
		}

		if (mRefreshButton != null) {
			mRefreshButton.setEnabled(!draw);
		}

		if (mMenuButton != null) {
			mMenuButton.setEnabled(!draw);
		}
	}

	@Override
	public void onGesture(GestureController.DIRECTION direction) {
		super.onGesture(direction);

		// LEFT calls pageUp and RIGHT calls pageDown, each followed by a render delay of 800
		// instead of the default; other directions reach only the base class.
		if (direction == GestureController.DIRECTION.LEFT) {
			if (mWebManager != null) {
				mWebManager.pageUp(false);
				preparePlayToRenderDelay(800);
			}
		} else if (direction == GestureController.DIRECTION.RIGHT) {
			if (mWebManager != null) {
				mWebManager.pageDown(false);
				preparePlayToRenderDelay(800);
			}
		}
	}
	
	private void setBackForwardBtnEnable(boolean bBack, boolean bForWard) {
		back.setEnabled(bBack);
		forward.setEnabled(bForWard);
	}
}

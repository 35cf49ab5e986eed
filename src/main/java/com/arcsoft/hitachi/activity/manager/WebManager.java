/*
 * Wraps one WebView. It sets up its settings, installs its own WebViewClient and WebChromeClient,
 * passes page events to an optional WebStateListener, and records visited pages through
 * WebHistoryManager. mLoadErrorMap links loadUrl, onReceivedError and onReceivedTitle: each load
 * marks its URL true, a failure marks the failing URL false, and a title that arrives for a URL
 * marked false is kept out of history. HTTP authentication uses stored credentials when the
 * handler allows it, and otherwise asks through HttpAuthDialog. The static clearHistory and
 * clearData methods wipe stored browser state. destroy detaches and destroys the view.
 */
package com.arcsoft.hitachi.activity.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.dialog.CustomDialog;
import com.arcsoft.hitachi.activity.dialog.HttpAuthDialog;
import com.arcsoft.hitachi.provider.WebHistoryManager;

import java.util.HashMap;

public class WebManager {
	
	public static final String BLANK_PAGE_URL = "about:blank";
	/**
	 * Appended directly to the default user agent and followed by the package versionName, with no
	 * separator.
	 */
	public static final String USER_AGENT = "Link+/";
	private WebView mWebView;
	private WebHistoryManager mWebHistoryManager ;
	private WebStateListener mWebStateListener;
	/**
	 * Maps a URL to true while it has loaded without error, or to false once onReceivedError has
	 * reported it.
	 */
	private HashMap<String, Boolean> mLoadErrorMap = new HashMap<String, Boolean>();
	
	public WebManager(WebView webview) {
		this.mWebView = webview;
		this.mWebHistoryManager = new WebHistoryManager(webview.getContext());
		initConfig();
	}
	
	public WebManager(WebView webview,WebStateListener listener) {
		this.mWebView = webview;
		this.mWebStateListener = listener;
		this.mWebHistoryManager = new WebHistoryManager(webview.getContext());
		initConfig();
	}
	
	public void setWebStateListener(WebStateListener listener) {
		mWebStateListener = listener;
	}
	private void initConfig() {
		//enable the plugins of webview
		try {
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		// Opening windows from script, together with setSupportMultipleWindows(true) below, sends
		// new-window requests to ArcWebChromeClient.onCreateWindow.
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		//hide the zoom control bar; setDisplayZoomControls() is only called from API 11 on
		try {
			if (Build.VERSION.SDK_INT >= 11) {
				mWebView.getSettings().setDisplayZoomControls(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mWebView.setWebViewClient(new ArcWebViewClient());
		mWebView.setWebChromeClient(new ArcWebChromeClient());
		//enable the zoom function of webview
		mWebView.getSettings().setSupportZoom(true);
		//support to multiple windows
		mWebView.getSettings().setSupportMultipleWindows(true);
		//append the app version to the user agent
		PackageInfo pkg = null;
		Context context = mWebView.getContext();
		try {
			pkg = context.getPackageManager().
					getPackageInfo(context.getPackageName(),0);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String tempUA = mWebView.getSettings().getUserAgentString();
		mWebView.getSettings().setUserAgentString(tempUA + USER_AGENT + pkg.versionName);
		// The app cache, databases and DOM storage are turned on here and wiped by clearData.
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		}
	
	public WebView getWebView() {
		return this.mWebView;
	}
	
	public String getUrl(){
		return this.mWebView.getUrl();
	}
	
	public String getTitle(){
		return this.mWebView.getTitle();
	}
	
	public boolean isErrorHappen(String url) {
		if (mLoadErrorMap.containsKey(url)) {
			// True only for a URL that has been recorded and flagged false; a URL never seen gives
			// false.
			if (!mLoadErrorMap.get(url)) {
				return true;
			}
		}
		
		return false;
	}
	
	public void flingScroll(int vx, int vy){
		mWebView.flingScroll(vx, vy);
	}
	
	public void pageDown(boolean bottom){
		mWebView.pageDown(bottom);
	}
	
	public void pageUp(boolean top){
		mWebView.pageUp(top);
	}
	
	public boolean canGoBack(){
		return mWebView.canGoBack();
	}
	
	public void goBack(){
		mWebView.goBack();
	}
	
	public boolean canGoForward(){
		return mWebView.canGoForward();
	}
	
	public void goForward(){
		mWebView.goForward();
	}
	
	public void loadUrl(String url) {
		// A null or blank URL is ignored.
		if (url == null || url.trim().equals("")) {
			return;
		}
		
		if (mLoadErrorMap != null) {
			mLoadErrorMap.put(url, true);
		}
		
		String tempUrl = url.toLowerCase();
		if (tempUrl.equals(BLANK_PAGE_URL)) {
			mWebView.loadUrl(url);
		} else if (tempUrl.contains("http://") || tempUrl.contains("https://")){
			mWebView.loadUrl(url);
		} else {
			// The error flag goes under the URL that loads, which onReceivedError reports.
			url = "http://" + url.trim();
			mLoadErrorMap.put(url, true);
			mWebView.loadUrl(url);
		}
	}
	
	public void destroy() {
		mWebView.stopLoading();
		((ViewGroup) (mWebView.getParent())).removeView(mWebView);
		mWebView.destroy();
	}
	
	private class ArcWebChromeClient extends WebChromeClient {
        
        @Override
        public boolean onCreateWindow(WebView view, boolean dialog,
                boolean userGesture, Message resultMsg) {
            // A dialog window gets a child WebView shown in an AlertDialog; putting it in the
            // transport and sending resultMsg hands it to the WebView to load into.
            if (dialog) {
                WebView chileWebView = new WebView(view.getContext());
                WebSettings setting = chileWebView.getSettings();
                setting.setJavaScriptEnabled(true);
                chileWebView.setWebChromeClient(new WebChromeClient());
                chileWebView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                new AlertDialog.Builder(view.getContext()).setView(chileWebView)
                        .create().show();
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(chileWebView);
                resultMsg.sendToTarget();
            } else {
            	// A non-dialog window opens in this view: a bare WebView takes the new window and
            	// hands the URL it is sent to on to loadUrl.
            	WebView target = new WebView(view.getContext());
            	target.setWebViewClient(new WebViewClient() {
            		@Override
            		public boolean shouldOverrideUrlLoading(WebView window, String url) {
            			loadUrl(url);
            			return true;
            		}
            	});
            	((WebView.WebViewTransport) resultMsg.obj).setWebView(target);
            	resultMsg.sendToTarget();
            }
            // Returning true tells the WebView that a window was supplied for both kinds of
            // request.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	super.onProgressChanged(view, newProgress);
        	if (mWebStateListener != null) {
        		mWebStateListener.onProgressChanged(view, newProgress);
        	}
        }
        
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        	super.onReceivedIcon(view, icon);
        	if (mWebStateListener != null) {
        		mWebStateListener.onReceivedIcon(view, icon);
        	}
        }
        
        @Override
        public void onReceivedTitle(WebView view, String title) {
        	super.onReceivedTitle(view, title);

        	if (mWebStateListener != null) {
        		mWebStateListener.onReceivedTitle(view, title);
        	}

        	// The case-insensitive six-character "about:" check keeps about: pages out of history,
        	// and isErrorHappen keeps out pages that failed to load.
        	if (!TextUtils.isEmpty(view.getUrl())
        			&& !view.getUrl().regionMatches(true, 0, "about:", 0, 6)
        			&& !isErrorHappen(view.getUrl())
        			&& mWebHistoryManager != null) {
				mWebHistoryManager.updateVisitedHistory(view.getUrl(), title);
			}
        	
        }
    }
	
	private class ArcWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load it itself.
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            LOG.d("test", "doUpdateVisitedHistory ============");
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	if (mWebStateListener != null) {
        		mWebStateListener.onPageStarted(view, url, favicon);
        	}
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	if (mWebStateListener != null) {
        		mWebStateListener.onPageFinished(view, url);
        	}
        }
        
        @Override
        public void onReceivedHttpAuthRequest (final WebView view,
        		final HttpAuthHandler handler,
        		final String host,
        		final String realm) {
        	String username = null;
            String password = null;

            // When the handler says stored credentials may be used, they are looked up for this
            // host and realm; an array of exactly two entries is taken as username and password.
            boolean reuseHttpAuthUsernamePassword = handler
                    .useHttpAuthUsernamePassword();

            if (reuseHttpAuthUsernamePassword && view != null) {
                String[] credentials = view.getHttpAuthUsernamePassword(host,
                        realm);
                if (credentials != null && credentials.length == 2) {
                    username = credentials[0];
                    password = credentials[1];
                }
            }

            // Stored credentials are used at once; the dialog appears only when either value is
            // missing.
            if (username != null && password != null) {
                handler.proceed(username, password);
            } else {
                final HttpAuthDialog httpAuthDialog = new HttpAuthDialog(
                		 mWebView.getContext());
                // Pre-fills the dialog with whatever stored value was found.
                httpAuthDialog.update(username, password);
                
                httpAuthDialog.setSelectOKListener(new CustomDialog.SelectOkListener() {
					
					@Override
					public void onSelectOK(Dialog dialog) {
						 String _username = httpAuthDialog.getUserName();
	                     String _password = httpAuthDialog.getPassword();

	                     if (mWebView != null) {
	                         // Saving the entered pair lets later requests for the same host and
	                         // realm go through without the dialog.
	                         mWebView.setHttpAuthUsernamePassword(host, realm,
	                                 _username, _password);
	                     }
	                     
	                     // Pending message
	                     handler.proceed(_username, _password);
	                }
				});
                httpAuthDialog.setSelectCancelListener(new CustomDialog.SelectCancelListener() {
					
					@Override
					public void onSelectCancel(Dialog dialog) {
						 // The Cancel button and the dialog's own cancel both cancel the handler,
						 // so the request does not stay pending.
						 handler.cancel();
					}
				});
                httpAuthDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						 handler.cancel();
					}
				});
                httpAuthDialog.show();
            }
        }

        @Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			if (mLoadErrorMap != null) {
				// The flag is keyed by failingUrl, which is why loadUrl also records the URL with
				// the added scheme.
				mLoadErrorMap.put(failingUrl, false);
			}

		}
    }

	public interface WebStateListener {
		public void onPageStarted(WebView view, String url, Bitmap favicon);
		public void onPageFinished(WebView view, String url);
		public void onProgressChanged(WebView view, int process);
		public void onReceivedTitle(WebView view, String title);
		public void onReceivedIcon(WebView view, Bitmap icon);
	}
	
	public static void clearHistory(Context context) {
		// Also clears the recorded last page and the rows kept by WebHistoryManager.
		WebView web = new WebView(context);
		web.clearHistory();
		ConfigInit.recordWebLastPage("");	
		WebHistoryManager.deleteHistory(context, null);
	}
	
	public static void clearData(Context context) {
		WebView web = new WebView(context);
		// The true argument also removes the cache files on disk, not just the in-memory cache.
		web.clearCache(true); // Clear Cache
		WebViewDatabase.getInstance(context).clearFormData(); // Clear Form Data
		WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword(); // Clear Http Auth.
		WebViewDatabase.getInstance(context).clearUsernamePassword(); // Clear username and password
		WebStorage.getInstance().deleteAllData(); // Clear all web storage data.
		CookieManager.getInstance().removeAllCookie();
	}
}

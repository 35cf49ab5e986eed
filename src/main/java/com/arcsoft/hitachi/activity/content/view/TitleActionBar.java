/*
 * Builds the app's title bar from a layout inflated without a parent and hands it out through
 * getView for the caller to attach. The constructor wires the projector-control, back, QR-code,
 * more and push buttons: some act directly by starting an Activity or showing a toast, and the
 * back, more and push buttons forward to a ClickListener set later through setClickListener. The
 * remaining methods toggle visibility and enabled state of single buttons, switch between the
 * normal and drawing layouts, and re-enable the push button after a delay through a Handler and a
 * stored Runnable.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.HomeActivity;
import com.arcsoft.hitachi.activity.OptionsActivity;
import com.arcsoft.hitachi.activity.RemoteActivity;
import com.arcsoft.hitachi.activity.dialog.MorePopupWindow;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.google.zxing.client.android.CaptureActivity;

public class TitleActionBar {

	private View mTitleBar;
	private TextView mTitleText = null;
	private ImageView mMoreButton = null;
	private ImageView mBackButton = null;
	private ImageView mPushButton = null;
	private ImageView mDrawButton = null;
	private ImageView mDrawUndo = null;
	private ImageView mDrawRedo = null;
	private ImageView mDrawSave = null;
	private ImageView mWebBack = null;
	private ImageView mWebForward = null;
	private MorePopupWindow mMoreWindow;
	private Context mContext;
	/**
	 * Bound to the thread that constructs the bar; it runs the re-enable Runnable for
	 * setPushEnableDelay.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = null;
	
	private ImageView mProjectorControl;
	
	/**
	 * Only onBackButtonClick, onMoreButtonClick and onPushButtonClick are called from this class.
	 */
	public interface ClickListener {
		public void onMoreButtonClick(View view);
		public void onPushButtonClick(View view);
		public void onBackButtonClick(View view);
		public void onRemoteButtonClick(View view);
		public void onSwitchButtonClick(View view);
	}
	private ClickListener mClickListener;

	/**
	 * The draw, undo, redo, save and push buttons start invisible but keep their space; callers
	 * reveal them through the setters below.
	 */
	public TitleActionBar(Context context) {
		mTitleBar = LayoutInflater.from(context).inflate(
				R.layout.title, null);
		mTitleText = (TextView) mTitleBar
				.findViewById(R.id.title_name);
		mBackButton = (ImageView) mTitleBar.findViewById(R.id.title_back_indicator);
		mMoreButton = (ImageView) mTitleBar.findViewById(R.id.title_more);
		mPushButton = (ImageView) mTitleBar.findViewById(R.id.title_push);
		mDrawButton = (ImageView) mTitleBar.findViewById(R.id.title_draw);
		this.mContext = context;
		mDrawUndo = (ImageView) mTitleBar.findViewById(R.id.title_draw_undo);
		mDrawRedo = (ImageView) mTitleBar.findViewById(R.id.title_draw_redo);
		mDrawSave = (ImageView) mTitleBar.findViewById(R.id.title_draw_save);
		mWebBack = (ImageView) mTitleBar.findViewById(R.id.title_web_back);
		mWebForward = (ImageView) mTitleBar.findViewById(R.id.title_web_forward);
		mDrawUndo.setVisibility(View.INVISIBLE);
		mDrawRedo.setVisibility(View.INVISIBLE);
		mDrawSave.setVisibility(View.INVISIBLE);
		mDrawButton.setVisibility(View.INVISIBLE);
		mPushButton.setVisibility(View.INVISIBLE);
		mProjectorControl = (ImageView)mTitleBar.findViewById(R.id.title_projector_control);
		mProjectorControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing render is checked before moderator mode MODERATORMODE_OTHER. The
				// remote screen opens only when both checks pass.
				if(!RemotePlayManager.getInstance().hasSelectedRender()){
					MainApp.makeToast(R.string.message_no_projector_connected);
				} else if (ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_OTHER) {
					MainApp.makeToast(R.string.message_projector_control_moderator);
				} else {
					Intent intent = new Intent(v.getContext(), RemoteActivity.class);
					v.getContext().startActivity(intent);
				}
			}
		});
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, back clicks do nothing.
				if (mClickListener != null) {
					mClickListener.onBackButtonClick(v);
				}
			}
		});
		mTitleBar.findViewById(R.id.title_qrcode).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the context passed to the constructor to be an Activity.
				Intent intent = new Intent(mContext, CaptureActivity.class);
				// The scan result returns to the calling Activity with request code REQUEST_QRCODE.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity)mContext).startActivityForResult(intent, HomeActivity.REQUEST_QRCODE);
			}
		});
		mMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OptionsActivity starts whether or not a listener is set; the listener is only
				// notified afterwards.
				Intent intent = new Intent(v.getContext(), OptionsActivity.class);
				v.getContext().startActivity(intent);
				if (mClickListener != null) {
					mClickListener.onMoreButtonClick(v);
				}
			}
		});
		mPushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a selected render the click shows a toast and never reaches the
				// listener.
				if (!RemotePlayManager.getInstance().hasSelectedRender()) {
					MainApp.makeToast(R.string.message_no_projector_connected);
				} else {
					if (mClickListener != null) {
						mClickListener.onPushButtonClick(v);
					}
				}
			}
			
		});
		// Kept as one instance so removeCallbacks can cancel a pending re-enable.
		runnable = new Runnable(){
			@Override
			public void run() {
				setPushEnabled(true);
			}
		};
	}

	public void setPushButtonResource(int resId) {
		if (mPushButton != null) {
			mPushButton.setBackgroundResource(resId);
		}
	}

	/**
	 * Entering drawing mode hides the draw button and the title and shows undo, redo and save;
	 * leaving reverses that. Undo and redo are disabled in both directions, so callers enable them
	 * through setUndoEnabled and setRedoEnabled.
	 */
	public void switchToDrawPanel(boolean isDraw) {
		if (mDrawButton != null) {
			mDrawButton.setVisibility(isDraw ? View.INVISIBLE : View.VISIBLE);
		}
		if (mDrawRedo != null) {
			mDrawRedo.setVisibility(isDraw ? View.VISIBLE : View.INVISIBLE);
			mDrawRedo.setEnabled(false);
		}
		if (mDrawUndo != null) {
			mDrawUndo.setVisibility(isDraw ? View.VISIBLE : View.INVISIBLE);
			mDrawUndo.setEnabled(false);
		}
		if (mDrawSave != null) {
			mDrawSave.setVisibility(isDraw ? View.VISIBLE : View.INVISIBLE);
		}
		if (mTitleText != null) {
			mTitleText.setVisibility(isDraw ? View.GONE : View.VISIBLE);
		}
		// The web navigation buttons are changed only in web display mode.
		if (ConfigInit.getDisplayMode() == ConfigInit.DISPLAY_MODE_WEB) {
			if (mWebBack != null && mWebForward != null) {
				mWebBack.setVisibility(isDraw ? View.GONE : View.VISIBLE);
				mWebForward.setVisibility(isDraw ? View.GONE : View.VISIBLE);
			}
		}
	}

	public void setTitleName(String title) {
		if (mTitleText != null) {
			mTitleText.setText(title);
		}
	}

	/**
	 * true shows the control; false sets it GONE so it takes no space.
	 */
	public void setProjectorControlGone(boolean isSelectedProject) {
		if (mProjectorControl != null) {
			mProjectorControl.setVisibility(isSelectedProject ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * true shows the more button; false sets it GONE.
	 */
	public void setMoreButtonGone(boolean mShowMoreGone) {
		if (mMoreButton != null) {
			mMoreButton.setVisibility(mShowMoreGone ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * false makes the draw button INVISIBLE, keeping its space, whereas setPushButtonVisible uses
	 * GONE.
	 */
	public void setDrawButtonVisible(boolean mShowMoreGone) {
		if (mDrawButton != null) {
			mDrawButton.setVisibility(mShowMoreGone ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	public void setPushButtonVisible(boolean mShowMoreGone) {
		if (mPushButton != null) {
			mPushButton.setVisibility(mShowMoreGone ? View.VISIBLE : View.GONE);
		}
	}

	public void setDrawEnabled(boolean enabled) {
		if (mDrawButton != null) {
			mDrawButton.setEnabled(enabled);
		}
	}
	
	public void setDrawButtonGone() {
		if (mDrawButton != null) {
			mDrawButton.setVisibility(View.GONE);
		}
	}

	public void setPushEnabled(boolean enabled) {
		if (mPushButton != null) {
			mPushButton.setEnabled(enabled);
		}
		
	}

	public void setUndoEnabled(boolean enabled) {
		if (mDrawUndo != null) {
			mDrawUndo.setEnabled(enabled);
		}
	}

	public void setRedoEnabled(boolean enabled) {
		if (mDrawRedo != null) {
			mDrawRedo.setEnabled(enabled);
		}
	}

	/**
	 * Disables push at once and re-enables it after delay milliseconds; a pending re-enable is
	 * cancelled first, so repeated calls restart the wait from the latest one.
	 */
	public void setPushEnableDelay(long delay){
		setPushEnabled(false);
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, delay);
		}
	}
	
	/**
	 * Cancels any pending delayed re-enable and enables push immediately.
	 */
	public void setPushEnabled() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
			setPushEnabled(true);
		}
	}

	/**
	 * The id must belong to a view inside the title layout, since findViewById returns null
	 * otherwise and this call would throw.
	 */
	public void setBtnVisibility(int id, int visibility) {
		mTitleBar.findViewById(id).setVisibility(visibility);
	}

	public void setBtnEnabled(int id, boolean enable) {
		mTitleBar.findViewById(id).setEnabled(enable);
	}
	
	/**
	 * The caller adds this view to its own hierarchy, since it was inflated with no parent.
	 */
	public View getView() {
		return mTitleBar;
	}

	public void setClickListener(ClickListener listener) {
		this.mClickListener = listener;
	}
}

/*
 * A drop-down menu anchored under a view, offering projector selection, options, remote control
 * and about entries. The constructor sizes and inflates the window and wires every entry.
 * show(View) then refreshes whether the remote entry is enabled and places the window. Each entry
 * closes the popup before opening its dialog or activity, using the clicked view's context.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.AboutActivity;
import com.arcsoft.hitachi.activity.OptionsActivity;
import com.arcsoft.hitachi.activity.RemoteActivity;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;

public class MorePopupWindow extends PopupWindow {

	private TextView mItemOptions;
	private TextView mItemRemote;
	private TextView mItemAbout;
	private TextView mItemProjector;
	private View mRootView;

	public MorePopupWindow(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
	    
        // The size comes from dimension resources, truncated from float pixels to int.
        int width = (int) context.getResources().getDimension(R.dimen.more_dialog_width);
        int height = (int) context.getResources().getDimension(R.dimen.more_dialog_height);   
        
		setWidth(width);
		setHeight(height);

		mRootView = LayoutInflater.from(context).inflate(R.layout.more_window,
				null);
		setContentView(mRootView);
		setOutsideTouchable(true);
		setFocusable(true);

		// An empty background drawable, together with outside-touchable and focusable, lets
		// touches outside the window and the back key dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
		
		mItemProjector = (TextView) mRootView.findViewById(R.id.more_projector);
		mItemOptions = (TextView) mRootView.findViewById(R.id.more_options);
		mItemRemote = (TextView) mRootView.findViewById(R.id.more_remote);
		mItemAbout = (TextView) mRootView.findViewById(R.id.more_about);
		
		mItemProjector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Projection mode PROJECTION_MODE_DLNA opens DMRenderDialog. Any other mode opens
                // DMRenderDialogAd.
                if(ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA){
                    DMRenderDialog dialog = new DMRenderDialog(v.getContext());
                    dialog.show();
                }
                else{
                    DMRenderDialogAd dialog = new DMRenderDialogAd(v.getContext());
                    dialog.show();
                }
            }
        });
		mItemOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(v.getContext(), OptionsActivity.class);
				v.getContext().startActivity(intent);
			}
		});
		
		mItemRemote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dismiss();
				// Without a selected renderer the user must pick one first. The picker dialog is
				// shown, and RemoteActivity starts when the picker is dismissed only if a renderer
				// was chosen by then, so closing it without a choice opens nothing.
				if (!RemotePlayManager.getInstance().hasSelectedRender()) {
					DMRenderDialog dialog = new DMRenderDialog(v.getContext());
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (RemotePlayManager.getInstance()
									.hasSelectedRender()) {
								Intent intent = new Intent(v.getContext(), RemoteActivity.class);
								v.getContext().startActivity(intent);
							}
						}
					});

				} else {
					// A renderer is already selected, so the remote screen opens directly.
					Intent intent = new Intent(v.getContext(), RemoteActivity.class);
					v.getContext().startActivity(intent);
				}
			}
		});
		mItemAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(v.getContext(), AboutActivity.class);
				v.getContext().startActivity(intent);
			}
		});
	}
	
	public void show(View refView) {
	    // The remote entry is usable only in projection mode PROJECTION_MODE_DLNA.
	    boolean isNormalMode = ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA;
        // Recomputed on every show, so the entry follows the projection mode at that moment rather
        // than the mode at construction.
        if (mItemRemote != null) {
            mItemRemote.setEnabled(isNormalMode);
        }
	    
        
		int[] location = new int[2];
		refView.getLocationInWindow(location);

		Rect rect = new Rect();
		refView.getDrawingRect(rect);

		// Places the popup's top edge at the anchor's bottom in window coordinates, aligned to the
		// right. For example, an anchor at window y 100 with a drawing rect bottom of 48 gives y =
		// 148.
		int y = location[1] + rect.bottom;
		showAtLocation(refView, Gravity.TOP | Gravity.RIGHT, 0, y);
	}
}

/*
 * Asks for a password for a render device, shows that device's name and IP, and locks its inputs
 * while it waits for an answer. Pressing OK hides the keyboard, starts a 15-second TimeOutChecker,
 * disables the buttons and the field, shows the progress bar, and then passes the text to the OK
 * listeners. The owner ends the wait by calling onPasswordError or by dismissing the dialog, and
 * both of these stop the checker; otherwise the timeout fires, shows a toast and unlocks the
 * inputs. The password field's enabled flag also serves as the "request pending" state that the
 * back-key handler reads.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.common.TimeOutChecker;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;

public class PresentationPwdDialog extends CustomDialog {
    private static final String TAG = "ChangeDmrPwdDialog";
    
    private Button mOkButton; 
    private Button mCancelButton;
    private EditText mPasswordEdit;
    
    private TextView mTitleView;
    private TextView mProjectorName;
    private TextView mProjectorIp;
    private ProgressBar mProgressBar;

	/**
	 * Created on the first OK press and reused afterwards. It is null until then, so every use
	 * checks for null.
	 */
	private TimeOutChecker mTimeOutChecker; 
	
    public PresentationPwdDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.presentation_password_dialog);
        init();
    }

    /**
     * Must run after setContentView so that findViewById can resolve the layout's views. Until
     * then the view fields are null, and the null checks in setOperationEnabled and
     * onPasswordError allow for that.
     */
    private void init() {
    	mProgressBar = (ProgressBar)findViewById(R.id.wait_progressbar);
    	mProjectorName = (TextView) findViewById(R.id.profile_projector);
    	mProjectorIp = (TextView) findViewById(R.id.profile_ip);
    	mTitleView = (TextView) findViewById(R.id.password_title);
        
        mOkButton = (Button) findViewById(R.id.password_ok);
        mCancelButton = (Button) findViewById(R.id.password_cancel);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        
        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	String password = mPasswordEdit.getText().toString();
            	
                if (password != null) {
                    // The timer starts before the listeners run. If a listener answers at once
                    // with onPasswordError, it stops a checker that is already tracking instead of
                    // one that starts afterwards.
                    SystemUtils.showSoftInput(mPasswordEdit, false);
                    waitModeratorResponse();
                    
                    // This runs before the listeners, so a listener that reacts at once can unlock
                    // the inputs. Only onPasswordError, onTimeOut or show() enable them again.
                    setOperationEnabled(false);
                    
                    if (mSelectOkListener != null) {
                        mSelectOkListener.onSelectOK( PresentationPwdDialog.this);
                    }
                    
                    if (mSelectOkListenerEx != null) {
                        mSelectOkListenerEx.onSelectOK( PresentationPwdDialog.this, password);
                    }
                }

            }
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.showSoftInput(mPasswordEdit, false);
                dismiss();
                if (mSelectCancelListener != null) {
                    mSelectCancelListener.onSelectCancel( PresentationPwdDialog.this);
                }
            }
        });
        
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back arrives as both ACTION_DOWN and ACTION_UP. The cancel listener fires only
                // on UP, so it runs once per press. Returning true while pending swallows both
                // events and keeps the dialog open, while returning false leaves the key to the
                // dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	// Swallow back while a request is pending
                	if (!isOperationEnabled()) {
                		return true;
                	}
                	
                    if (mSelectCancelListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                        mSelectCancelListener.onSelectCancel( PresentationPwdDialog.this);
                    }
                }

                return false;
            }
        });
        
    	setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stops the timer however the dialog goes away, including through the Cancel
				// button, so the wait does not keep running for a closed dialog.
				if (mTimeOutChecker != null) {
					mTimeOutChecker.stopTrack();
				}
			}
		});
    }
    
    /**
     * Called by the owner when the device rejects the password. It stops the timer, unlocks the
     * inputs and clears the field for a fresh attempt. The null checks let it run even before the
     * views exist.
     */
    public void onPasswordError() {
    	MainApp.makeToast(R.string.message_password_error);
    	if (mTimeOutChecker != null) {
    		mTimeOutChecker.stopTrack();
    	}
    	setOperationEnabled(true);
		if (mPasswordEdit != null) {
			mPasswordEdit.setText("");
		}
    }
    
    /**
     * Switches both buttons and the field together. The progress bar is visible exactly while they
     * are disabled, so enabled=false gives VISIBLE and enabled=true gives INVISIBLE.
     */
    private void setOperationEnabled(boolean enabled) {
    	if (mOkButton != null) {
    		mOkButton.setEnabled(enabled);
    	}
    	
    	if (mCancelButton != null) {
    		mCancelButton.setEnabled(enabled);
    	}
    	
    	if (mPasswordEdit != null) {
    		mPasswordEdit.setEnabled(enabled);
    	}
    	
    	if (mProgressBar != null) {
    		mProgressBar.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    	}
    }
    
    /**
     * Before the views exist this reports true, so the back key is not swallowed.
     */
    private boolean isOperationEnabled() {
    	return mPasswordEdit == null || mPasswordEdit.isEnabled();
    }
    
    /**
     * Looks up the render by UUID. If the lookup gives null, the other overload does nothing and
     * the dialog stays hidden.
     */
    public void show(String dmrUUID, int titleResId) {
    	DMRender render = RemotePlayManager.getInstance().getRenderByUUID(dmrUUID);
    	show(render, titleResId);
    }
    
    public void show(DMRender render, int titleResId) {
    	if (render != null) {
    		// super.show() must come first because the first show runs onCreate, which assigns the
    		// view fields used on the next lines.
    		super.show();
    		mProjectorName.setText(render.getFriendName());
    		mProjectorIp.setText(render.getIp());
    		mTitleView.setText(titleResId);
    		
    		if (mPasswordEdit != null) {
    			mPasswordEdit.setText("");
    			SystemUtils.showSoftInput(mPasswordEdit, true);
    		}
    		
    		// Unlocks the inputs again in case the dialog was dismissed while a request was still
    		// pending.
    		setOperationEnabled(true);
    	}
    }
    
    private void waitModeratorResponse() {
    	if (mTimeOutChecker == null) {    
    		// The timeout only re-enables the inputs and shows a toast. The field keeps its text
    		// so the user can resend it unchanged.
    		mTimeOutChecker = new TimeOutChecker(new TimeOutChecker.TimeCheckerListener() {
    			
    			@Override
    			public void onTimeOut() {
    				MainApp.makeToast(R.string.message_connect_timeout);
    		    	setOperationEnabled(true);
    			}
    		}, 15000L);
    	}
    	
    	// Every OK press restarts tracking on the same checker. The 15000L above is the wait in
    	// milliseconds.
    	mTimeOutChecker.startTrack();
    }
}

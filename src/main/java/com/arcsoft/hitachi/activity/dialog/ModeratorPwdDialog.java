/*
 * Collects a moderator password, sends it through RemotePlayManager.changeToModeRator, and locks
 * the dialog until an answer or a timeout arrives. Pressing OK sends the request and starts a
 * TimeOutChecker. It then hides the keyboard, notifies the OK listener, and disables the buttons
 * and the field while the progress bar shows. The lock is lifted by onPasswordError, which callers
 * invoke when a password is rejected, or by the timeout callback. Dismissing the dialog stops the
 * timer. The enabled state of the password field doubles as the waiting flag that the back-key
 * handler reads.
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

import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.common.TimeOutChecker;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;

public class ModeratorPwdDialog extends CustomDialog {
   
    private Button mOkButton;
    private Button mCancelButton;
    private EditText mPasswordEdit;
    /**
     * Created lazily on the first OK press and reused by every later attempt.
     */
    private TimeOutChecker mTimeOutChecker;
    private ProgressBar mProgressBar;
    
    public ModeratorPwdDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_password_dialog);
        init();
    }
    
    private void init() { 
        mProgressBar = (ProgressBar)findViewById(R.id.wait_progressbar);
        mOkButton = (Button)findViewById(R.id.password_ok);
        mCancelButton = (Button)findViewById(R.id.password_cancel);
        mPasswordEdit = (EditText)findViewById(R.id.password_edit);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String password = mPasswordEdit.getText().toString();
                if(password != null){
                    RemotePlayManager.getInstance().changeToModeRator(true,password);
                    waitModeratorResponse();
                    SystemUtils.showSoftInput(mPasswordEdit, false);
                    if(mSelectOkListener != null){
                        mSelectOkListener.onSelectOK(ModeratorPwdDialog.this);
                    }
                    // Disabling comes last and also shows the progress bar. Until something
                    // re-enables the dialog, the back key is swallowed and OK cannot be pressed
                    // again.
                    setOperationEnabled(false);
                }
            }
        });
        
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.showSoftInput(mPasswordEdit, false);
                // Cancel closes the dialog before notifying the listener, so the listener receives
                // an already dismissed dialog.
                dismiss();
                if(mSelectCancelListener != null){
                    mSelectCancelListener.onSelectCancel(ModeratorPwdDialog.this);
                } 
            }
        });
        
        this.setOnKeyListener(new OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    // Swallow the back key while waiting for the moderator response
                    if(!isOperationEnabled()){
                        return true;
                    }
                    // Returning false lets the dialog's own back handling run. The listener is
                    // called only on ACTION_UP, so one press notifies it once instead of once each
                    // for the down and up events.
                    if(mSelectCancelListener != null && event.getAction() == KeyEvent.ACTION_UP){
                        mSelectCancelListener.onSelectCancel(ModeratorPwdDialog.this);
                    }
                }
                return false;
            }
        });
        
        this.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
               // Stops any pending timeout so its callback cannot toast or re-enable views after
               // the dialog has closed.
               if(mTimeOutChecker  != null)
               {
                   mTimeOutChecker.stopTrack();
               }
            }
        });
    }
    
    /**
     * Called from outside when the password was rejected. It stops the pending timeout so it
     * cannot fire later, unlocks the dialog and clears the field for a fresh entry.
     */
    public void onPasswordError(){
        MainApp.makeToast(R.string.message_password_error);
       if(mTimeOutChecker  != null)
       {
           mTimeOutChecker.stopTrack();
       }
       setOperationEnabled(true);
       if(mPasswordEdit != null){
           mPasswordEdit.setText("");
       }
    }
    
    /**
     * Single switch for the locked state: true enables OK, Cancel and the field and hides the
     * progress bar, and false does the reverse. The null checks allow calls before onCreate has
     * found the views.
     */
    private void setOperationEnabled(boolean flag) {
        if (mOkButton != null)
            mOkButton.setEnabled(flag);
        if (mCancelButton != null)
            mCancelButton.setEnabled(flag);
        if (mPasswordEdit != null)
            mPasswordEdit.setEnabled(flag);
        if (mProgressBar != null)
            mProgressBar.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
    }
    
    /**
     * A missing field, which is the case before onCreate, counts as enabled, so the back key
     * behaves normally then.
     */
    private boolean isOperationEnabled() {
        return mPasswordEdit == null || mPasswordEdit.isEnabled();
    }
    @Override
    public void show() {
        // super.show() runs first because the first show triggers onCreate, which finds the views
        // reset below. Each show starts unlocked with an empty field and the keyboard raised, even
        // if an earlier attempt was left waiting.
        super.show();
        setOperationEnabled(true);
        if(mPasswordEdit != null){
            mPasswordEdit.setText("");
            SystemUtils.showSoftInput(mPasswordEdit, true);
        }
    }
    
    /**
     * Starts or restarts tracking with the 15 * 1000 period given to the checker. On expiry the
     * user sees a timeout toast and the dialog is unlocked for another try, but it stays open.
     */
    private void waitModeratorResponse() {
        if(mTimeOutChecker == null){
            mTimeOutChecker = new TimeOutChecker(new TimeOutChecker.TimeCheckerListener(){  
                @Override
                public void onTimeOut() {
                    MainApp.makeToast(R.string.message_connect_timeout);
                    setOperationEnabled(true);
                }  
            },15 * 1000);
        }
        mTimeOutChecker.startTrack();
    }
}

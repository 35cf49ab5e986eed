/*
 * Ties a SlipButton to switching ModeRator mode. Turning the switch on tells the
 * OnModeRatorChanged listener, then either shows a DMRenderDialog when RemotePlayManager reports
 * no renderer, or opens a password dialog. Confirming sends the password to
 * RemotePlayManager.changeToModeRator and shows a progress dialog. Cancelling, pressing back on
 * the progress dialog, or dismissing the DMRenderDialog forces the switch back to off. Turning the
 * switch off only tells the listener. setModeRatorStatusChanged must be called before any switch
 * change, because the change callback calls the listener without a null check.
 */
package com.arcsoft.hitachi.activity.content.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.activity.dialog.DMRenderDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;

import java.util.Timer;
import java.util.TimerTask;

public class SlipButtonManager {

    /**
     * The last isOff reported by a touch on the switch, returned by getStatus. setStatus does not
     * update it.
     */
    private boolean mIsOff;

    private EditText mPasswordEdit;
    private Button mOkButton;
    private Button mCancelButton;

    private SlipButton mSlipButton;
    private Dialog mDialog;

    /**
     * Shown once a password has been sent to RemotePlayManager.
     */
    public ProgressDialog mProgressDialog;

    private Activity mActivity;

    public String mPassword = "000000";
    public boolean isPass = false;

    private OnModeRatorChanged mOnModeRatorChanged;

    public SlipButtonManager(Activity activity) {
        mActivity = activity;
        init();
    }

    private void init() {
        mProgressDialog = new ProgressDialog(mActivity);
        mSlipButton.SetOnChangedListener(new OnChangedListener() {

            @Override
            public void OnChanged(boolean CheckState, boolean isOff) {
                mIsOff = isOff;
                if (!isOff) {
                    mOnModeRatorChanged.onModeRatorChanged(true);
                    if (!RemotePlayManager.getInstance().isDMRenderAvilable()) {
                        Dialog dialog = new DMRenderDialog(mActivity);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissing the renderer dialog puts the switch back to off. The
                                // dialog flag is used so the handle actually moves.
                                setStatus(true, true);
                            }
                        });
                    } else {
                        showOnDialog();
                    }
                } else {
                    mOnModeRatorChanged.onModeRatorChanged(false);
                }

            }
        });
    }

    /**
     * Always sets the dialog flag, so the handle repositions on the next draw.
     */
    public void setStatus(boolean isOff) {
        mSlipButton.SetInitStatus(isOff, true);
    }

    public void setStatus(boolean isOff, boolean isShowDialog) {
        mSlipButton.SetInitStatus(isOff, isShowDialog);
    }

    public boolean getStatus() {
        return mIsOff;
    }

    public void showOnDialog() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View layoutView = inflater.inflate(R.layout.option_password_dialog,
                (ViewGroup) mActivity.findViewById(R.id.password_dialog));

        mDialog = new Dialog(mActivity, R.style.dialog);
        mDialog.setContentView(layoutView);
        mDialog.show();

        initDialogView(layoutView);
        // The keyboard request is delayed inside showSoftInput, after the dialog has already been
        // shown.
        showSoftInput(mPasswordEdit, true);
    }

    public void initDialogView(View view) {
        mOkButton = (Button) view.findViewById(R.id.password_ok);
        mCancelButton = (Button) view.findViewById(R.id.password_cancel);
        mPasswordEdit = (EditText) view.findViewById(R.id.password_edit);

        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String password = mPasswordEdit.getText().toString();
                LOG.d("OK PUSH", "password entered");
                if (password != null) {
                    // The first argument asks for the switch to ModeRator mode, with the typed
                    // password.
                    RemotePlayManager.getInstance().changeToModeRator(true,
                            password);

                    // The keyboard is hidden while the dialog is still showing, so the edit text's
                    // window token is still valid for hideSoftInputFromWindow.
                    showSoftInput(mPasswordEdit, false);
                    mDialog.dismiss();
                    mProgressDialog.show();

                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                KeyEvent event) {
                            // Key code 4 is KeyEvent.KEYCODE_BACK. Back resets the switch to off,
                            // and returning false lets the dialog's default back handling go on.
                            if (keyCode == 4) {
                                mSlipButton.SetInitStatus(true, true);
                            }
                            return false;
                        }
                    });
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling resets the switch to off, because the switch is already showing on at
                // this point.
                mSlipButton.SetInitStatus(true, true);
                showSoftInput(mPasswordEdit, false);
                mDialog.dismiss();
            }
        });
    }

    /**
     * Does nothing for a null field. Showing makes the field focusable and focused, then asks the
     * input method for the keyboard 298 ms later on a Timer thread. Hiding happens at once.
     */
    public static void showSoftInput(final EditText editText, boolean show) {
        if (editText != null) {
            if (show) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();

                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) editText
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                        // Cancelling after the single run ends the Timer's background thread.
                        timer.cancel();
                    }

                }, 298);
            } else {
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        editText.getWindowToken(), 0);
            }
        }
    }

    public boolean getPasswordSuceed() {
        return isPass;
    }

    public void setModeRatorStatusChanged(OnModeRatorChanged listener) {
        mOnModeRatorChanged = listener;
    }

}

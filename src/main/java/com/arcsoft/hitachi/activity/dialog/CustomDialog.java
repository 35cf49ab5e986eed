/*
 * Dialog base class holding three optional callbacks that subclasses invoke when the user confirms
 * or cancels. The setters only store the listener, and a null value means no callback.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {

    protected SelectOkListener mSelectOkListener;
    protected SelectCancelListener mSelectCancelListener;
    protected SelectOkListenerEx mSelectOkListenerEx;

    public interface SelectOkListener {

        public void onSelectOK(Dialog dialog);
    }

    public interface SelectOkListenerEx {

        /**
         * Confirmation callback variant that also carries an arbitrary data object.
         */
        public void onSelectOK(Dialog dialog, Object data);
    }

    public interface SelectCancelListener {

        public void onSelectCancel(Dialog dialog);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setSelectOKListener(SelectOkListener l) {
        mSelectOkListener = l;
    }

    public void setSelectOKListenerEx(SelectOkListenerEx l) {
        mSelectOkListenerEx = l;
    }

    public void setSelectCancelListener(SelectCancelListener l) {
        mSelectCancelListener = l;
    }
}

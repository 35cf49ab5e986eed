/*
 * Shows one switch for video repeat, preset from ConfigInit when the dialog is created. OK writes
 * the switch state to ConfigInit and closes the dialog; Cancel closes it without writing.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.content.view.SwitchButton;
import com.arcsoft.hitachi.liveviewer.R;

/**
 * Edits video repeat. Nothing is saved unless OK is pressed.
 */
public class OptionsVideoDialog extends Dialog {
    public OptionsVideoDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options_video);
        // Called after setContentView, because the views it finds belong to that layout.
        init();
    }

    private void init() {
        // Final so the OK listener can read its state when pressed.
        final SwitchButton repeat = (SwitchButton) findViewById(R.id.repeat);
        repeat.setChecked(ConfigInit.getVideoRepeat());

        Button buttonOK = (Button) findViewById(R.id.btn_ok);
        Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ConfigInit.setVideoRepeat(repeat.isChecked());
                // Closes only after the value is written.
                dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

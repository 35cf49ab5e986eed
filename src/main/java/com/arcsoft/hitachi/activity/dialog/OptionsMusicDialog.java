/*
 * Shows the music shuffle and repeat switches, each preset from ConfigInit when the dialog is
 * created. OK stores both switch states back into ConfigInit and closes, while Cancel only closes.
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
 * Edits music shuffle and repeat. Nothing is saved unless OK is pressed.
 */
public class OptionsMusicDialog extends Dialog {
    public OptionsMusicDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options_music);
        // Runs after setContentView, since the findViewById lookups search the layout just set.
        init();
    }

    private void init() {
        // Final so the OK listener can read the switch state when it is pressed.
        final SwitchButton shuffle = (SwitchButton) findViewById(R.id.shuffle);
        // Each newly created dialog starts from the stored value, not from edits made before a
        // Cancel.
        shuffle.setChecked(ConfigInit.getMusicShuffle());

        final SwitchButton repeat = (SwitchButton) findViewById(R.id.repeat);
        repeat.setChecked(ConfigInit.getMusicRepeat());

        Button buttonOK = (Button) findViewById(R.id.btn_ok);
        Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both settings are written together; Cancel discards the edits.
                ConfigInit.setMusicShuffle(shuffle.isChecked());
                ConfigInit.setMusicRepeat(repeat.isChecked());
                // The dialog closes only after both values are written.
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

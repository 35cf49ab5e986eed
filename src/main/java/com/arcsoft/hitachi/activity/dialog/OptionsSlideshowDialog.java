/*
 * Edits the slideshow settings: repeat, interval and music. ConfigInit supplies the current values
 * for the controls, and a text watcher limits what can be typed into the interval. Only OK with a
 * valid interval writes all three values back; Cancel discards every edit.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.content.view.SwitchButton;
import com.arcsoft.hitachi.liveviewer.R;

public class OptionsSlideshowDialog extends Dialog {
    public OptionsSlideshowDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options_slideshow);
        init();
    }

    private void init() {
        final SwitchButton repeat = (SwitchButton) findViewById(R.id.slideshow_repeat);
        repeat.setChecked(ConfigInit.getSlideshowRepeat());
        
        final EditText edit = (EditText) findViewById(R.id.slideshow_interval);
        edit.setText(ConfigInit.getSlideshowInterval()+"");
        // Puts the cursor after the loaded value so typing appends to it.
        edit.setSelection(edit.getText().length());
        edit.addTextChangedListener(new TextWatcher() {
            // Captured in beforeTextChanged and read in afterTextChanged for the length check.
            private CharSequence current;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                current = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // No leading zero
                if (s.toString().length() == 1 && text.equals("0")) {
                    // Only a field holding exactly "0" is cleared; for example, typing 0 into an
                    // empty field leaves it empty again.
                    s.clear();
                }
                // At most three digits
                if (current.length() > 3) {
                    MainApp.makeToast(R.string.options_error_slideshow_interval_invalid);
                    // Removes the span from one before the selection start up to the selection
                    // end, which is the character just typed. Typing 4 after "123" with the cursor
                    // at 4 deletes the range 3 to 4 and leaves "123".
                    s.delete(edit.getSelectionStart() - 1, edit.getSelectionEnd());
                }
            }
        });

        final SwitchButton music = (SwitchButton) findViewById(R.id.slideshow_music);
        music.setChecked(ConfigInit.getSlideshowMusic());
        
        Button buttonOK = (Button) findViewById(R.id.btn_ok);
        Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String interval = edit.getText().toString();
                // The interval must be non-empty and at least 3. "2" shows the invalid-interval
                // toast and keeps the dialog open, while "15" saves all three settings and closes
                // it. Nothing is saved unless the interval passes.
                if (interval != null && !interval.equals("")
                        && Integer.parseInt(interval) >= 3) {
                    ConfigInit.setSlideshowRepeat(repeat.isChecked());
                    ConfigInit.setSlideshowInterval(Integer.parseInt(interval));
                    ConfigInit.setSlideshowMusic(music.isChecked());
                    dismiss();
                } else {
                    MainApp.makeToast(R.string.options_error_slideshow_interval_invalid);
                }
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

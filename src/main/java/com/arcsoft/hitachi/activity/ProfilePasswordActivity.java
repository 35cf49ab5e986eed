/*
 * Edits the presentation and control passwords for ProfileActivity. Stored passwords arrive as
 * intent extras and are never put in the fields; a non-empty one shows the tempPwd placeholder
 * instead, which the focus listener clears when that field gains focus. The title arrow returns
 * RESULT_OK with both passwords, keeping the stored value for a field still showing the
 * placeholder and taking the typed text otherwise.
 */
package com.arcsoft.hitachi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileManager;
import com.arcsoft.mobilecamera.utils.InputUtils;

public class ProfilePasswordActivity extends AbsNfcActivity implements View.OnClickListener {

    public static final String KEY_BUNDLE_PWD_PRESENT = "profile_pwd_present";
    public static final String KEY_BUNDLE_PWD_CONTROL = "profile_pwd_control";
    private EditText mPresent;
    private EditText mControl;
    private String pwdPresent;
    private String pwdControl;
    ProfileManager.Profile mProfile;

    private static final String TAG = "ProfileActivity";
    // shown in place of a stored password so the real one is never displayed
    private final String tempPwd = "qscvbn&^%#";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_password);

        initUI();

        Intent intent = getIntent();
        if (intent != null) {
            pwdPresent = intent.getStringExtra("pwdPresent");
            pwdControl = intent.getStringExtra("pwdControl");
            // An empty or missing password leaves its field blank, without the placeholder.
            if (!TextUtils.isEmpty(pwdPresent)) {
                mPresent.setText(tempPwd);
            }
            if (!TextUtils.isEmpty(pwdControl)) {
                mControl.setText(tempPwd);
            }
        }
    }

    private void initUI() {
        mPresent = (EditText) findViewById(R.id.profile_password_present);
        mControl = (EditText) findViewById(R.id.profile_password_control);

        mPresent.setOnFocusChangeListener(focusListener);
        mControl.setOnFocusChangeListener(focusListener);
        NumberKeyListener filter = new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }

            @Override
            protected char[] getAcceptedChars() {
                return InputUtils.CHAR_TEXT_WITHOUT_SYMBOLS;
            }

            // Replaces per-character filtering: if any character of the inserted text is outside
            // CHAR_TEXT_WITHOUT_SYMBOLS the whole insertion is dropped, not just that character;
            // otherwise the text goes in unchanged. A deletion has an empty range, so the loop
            // does not run and it passes through.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!ok(getAcceptedChars(), source.charAt(i))) {
                        source = "";
                        break;
                    }
                }
                return source;
            }
        };
        // One listener instance serves both fields; it keeps no per-field state.
        mPresent.setKeyListener(filter);
        mControl.setKeyListener(filter);

        findViewById(R.id.title_back_indicator).setOnClickListener(this);

        // Focus goes to a label so neither password field starts focused; otherwise the focus
        // listener would clear a placeholder as soon as the screen opened.
        TextView presentView = (TextView) findViewById(R.id.profile_password_textview);
        presentView.setFocusable(true);
        presentView.setFocusableInTouchMode(true);
        presentView.requestFocus();
        presentView.requestFocusFromTouch();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.title_back_indicator: {
            Intent intent = new Intent();
            // Text equal to the placeholder means the field was not edited, so the incoming
            // password is kept. A field that was focused and left blank yields an empty string,
            // which clears that password.
            pwdPresent = mPresent.getText().toString().equals(tempPwd) ? pwdPresent : mPresent
                    .getText().toString();
            pwdControl = mControl.getText().toString().equals(tempPwd) ? pwdControl : mControl
                    .getText().toString();
            intent.putExtra(KEY_BUNDLE_PWD_PRESENT, pwdPresent);
            intent.putExtra(KEY_BUNDLE_PWD_CONTROL, pwdControl);
            setResult(RESULT_OK, intent);

            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the focused view's window token before finishing.
            if (imm != null && imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            finish();
        }
            break;

        default:
            break;
        }
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the placeholder is cleared; typed text survives later focus changes.
            if (hasFocus) {
                if (((EditText) v).getText().toString().equals(tempPwd)) {
                    ((EditText) v).setText("");
                }
            }
        }
    };
}

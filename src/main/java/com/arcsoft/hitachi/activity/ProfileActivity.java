/*
 * Edits one stored projector profile: initUI fills the name, projector and IP fields from the
 * Profile passed in the intent, keeps each loaded value as the field's tag and keeps copies of the
 * two passwords. Passwords are edited on ProfilePasswordActivity and come back through
 * onActivityResult. Save writes the fields into the Profile and passes it to
 * ProfileManager.update, then finishes with RESULT_OK or shows an error picked by the negative
 * result. Leaving by the title arrow or Back compares the fields with the loaded values and asks
 * before discarding changes.
 */
package com.arcsoft.hitachi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.EditText;

import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.dialog.CommonAlertDialog;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileManager;
import com.arcsoft.mobilecamera.utils.InputUtils;

/**
 * class for profile add/edit
 */
public class ProfileActivity extends AbsNfcActivity implements View.OnClickListener {

    /**
     * Request codes; only REQUEST_PROFILE_PASSWORD is handled in onActivityResult here.
     */
    public static final int REQUEST_PROFILE_EDIT = 0x0301;
    public static final int REQUEST_PROFILE_PASSWORD = 0x0601;

    /**
     * action for add new profile
     */
    public static final String ACTION_PROFILE_ADD = "com.arcsoft.liveviewer.profile.ADD";

    /**
     * action for edit profile
     */
    public static final String ACTION_PROFILE_EDIT = "com.arcsoft.liveviewer.profile.EDIT";

    /**
     * key for bundle
     */
    public static final String KEY_BUNDLE_PROFILE = "profile";

    /**
     * When true in the extras, the projector name and IP fields are disabled, leaving only the
     * profile name and passwords editable.
     */
    public static final String KEY_FLAG_KEEP_PROJECTOR_INFO = "keep_projector_info";

    private EditText mProfileName;
    private EditText mProjectorName;
    private EditText mProjectorIP;
    /**
     * Current passwords; they start as empty strings and take the profile's values only when those
     * are non-empty.
     */
    private String pwdPresent = "";
    private String pwdControl = "";
    /**
     * Snapshots of the passwords as loaded, which comparesControlValues uses to detect password
     * edits.
     */
    private String mLoadedPwdPresent = "";
    private String mLoadedPwdControl = "";
    private ProfileManager.Profile mProfile;
    private ProfileManager mProfileManager;

    private static final String TAG = "ProfileActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        initUI();

        mProfileManager = ProfileManager.getInstance();
    }

    private void initUI() {
        mProfileName = (EditText) findViewById(R.id.profile_name);
        mProjectorName = (EditText) findViewById(R.id.profile_projector);
        mProjectorIP = (EditText) findViewById(R.id.profile_ip);

        mProfile = (ProfileManager.Profile) getIntent().getSerializableExtra(KEY_BUNDLE_PROFILE);
        if (mProfile != null) {
            mProfileName.setText(mProfile.name);
            mProfileName.setSelection(mProfileName.getText().length());
            mProjectorName.setText(mProfile.device);
            mProjectorIP.setText(mProfile.ip);
            // Tags hold the loaded text with null turned into an empty string, matching what
            // setText(null) leaves in the field, so an untouched field compares equal later.
            mProfileName.setTag(mProfile.name == null ? "" : mProfile.name);
            mProjectorName.setTag(mProfile.device == null ? "" : mProfile.device);
            mProjectorIP.setTag(mProfile.ip == null ? "" : mProfile.ip);
            // An empty or null stored password keeps the default empty string.
            pwdPresent = TextUtils.isEmpty(mProfile.pwdPresent) ? pwdPresent : mProfile.pwdPresent;
            pwdControl = TextUtils.isEmpty(mProfile.pwdControl) ? pwdControl : mProfile.pwdControl;
            mLoadedPwdPresent = pwdPresent;
            mLoadedPwdControl = pwdControl;
        }

        boolean bkeep = getIntent().getExtras().getBoolean(KEY_FLAG_KEEP_PROJECTOR_INFO, false);
        if (bkeep) {
            mProjectorName.setEnabled(false);
            mProjectorIP.setEnabled(false);
        }

        mProfileName.requestFocus();
        // The profile name rejects input caught by InputUtils.FILTER_EMOJI and is capped at 32
        // characters.
        InputFilter filters[] = new InputFilter[] {
                InputUtils.FILTER_EMOJI,
                new InputFilter.LengthFilter(32)
        };
        mProfileName.setFilters(filters);

        // Limits key input to the InputUtils.CHAR_TEXT set while reporting a plain text input type
        // to the keyboard.
        mProjectorName.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }

            @Override
            protected char[] getAcceptedChars() {
                return InputUtils.CHAR_TEXT;
            }
        });

        // The IP field accepts only the characters in InputUtils.CHAR_NUMBER; the address as a
        // whole is checked by ProfileManager.
        mProjectorIP.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }

            @Override
            protected char[] getAcceptedChars() {
                return InputUtils.CHAR_NUMBER;
            }

        });

        findViewById(R.id.title_back_indicator).setOnClickListener(this);
        findViewById(R.id.profile_action_save).setOnClickListener(this);
        findViewById(R.id.profile_title_webcontrol).setOnClickListener(this);
        findViewById(R.id.profile_title_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.title_back_indicator:
            showCommonDlg();
            break;
        case R.id.profile_action_save:
            // mProfile is changed in place before update, so after a failed save it holds the
            // edited values; comparesControlValues uses the loaded copies instead.
            mProfile.name = mProfileName.getText().toString();
            mProfile.device = mProjectorName.getText().toString();
            mProfile.ip = mProjectorIP.getText().toString();
            mProfile.pwdControl = pwdControl;
            mProfile.pwdPresent = pwdPresent;
            // A result of zero or more means the update was stored; each negative ProfileManager
            // error code selects its own message and any other code gets a generic one. For
            // example, ERROR_PROFILE_IP_DUPLICATE shows the address-exists message and the screen
            // stays open.
            int res = mProfileManager.update(mProfile);
            if (res >= 0) {
                setResult(RESULT_OK);
                finish();
            } else {
                CommonAlertDialog error = new CommonAlertDialog(this);
                error.setTitle(R.string.profile_item_action_class_setup);
                switch (res) {
                case ProfileManager.ERROR_PROFILE_NAME:
                    error.setMessage(R.string.profile_error_info_name);
                    break;
                case ProfileManager.ERROR_PROFILE_IP:
                    error.setMessage(R.string.profile_error_info_ip);
                    break;
                case ProfileManager.ERROR_PROFILE_DEVICE:
                    error.setMessage(R.string.profile_error_info_projector);
                    break;
                case ProfileManager.ERROR_PROFILE_NAME_DUPLICATE:
                    error.setMessage(R.string.profile_error_info_name_duplicate);
                    break;
                case ProfileManager.ERROR_PROFILE_IP_DUPLICATE:
                    error.setMessage(R.string.profile_ip_address_existed);
                    break;
                case ProfileManager.ERROR_SAME_RECORD:
                    error.setMessage(R.string.profile_error_info_same);
                    break;
                default:
                    error.setMessage(R.string.profile_error_info);
                    break;
                }
                error.show(false, true);
            }
            break;
        case R.id.profile_title_password:
            // Passes the current, possibly already edited, passwords; the password screen returns
            // both under its own keys.
            Intent intent = new Intent(this, ProfilePasswordActivity.class);
            intent.putExtra("pwdPresent", pwdPresent);
            intent.putExtra("pwdControl", pwdControl);
            startActivityForResult(intent, REQUEST_PROFILE_PASSWORD);
            break;

        case R.id.profile_title_webcontrol:
            // open web client to control projector
            String ip = mProjectorIP.getText().toString();
            // Uses the IP as typed, not the saved one; it must pass ProfileManager.checkProfileIP
            // to be opened as an http URI through ACTION_VIEW, otherwise an IP error toast
            // appears.
            if (ip != null && ProfileManager.checkProfileIP(ip)) {
                Uri uri = Uri.parse("http://" + ip);
                Intent browintent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browintent);
            } else {
                MainApp.makeToast(R.string.profile_error_info_ip);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled password screen leaves both passwords as they were; a RESULT_OK one replaces
        // both at once.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PROFILE_PASSWORD: {
                pwdPresent = data.getStringExtra(ProfilePasswordActivity.KEY_BUNDLE_PWD_PRESENT);
                pwdControl = data.getStringExtra(ProfilePasswordActivity.KEY_BUNDLE_PWD_CONTROL);
                break;
            }
            default:
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware Back goes through the same unsaved-changes check as the title arrow.
        showCommonDlg();
    }

    /**
     * Confirming discards the edits and closes with RESULT_CANCELED; the negative button gets a
     * null listener.
     */
    private void showBackCommonAlertDialog() {
        CommonAlertDialog warning = new CommonAlertDialog(this);
        warning.setTitle(R.string.profile_item_action_class_setup);
        warning.setMessage(R.string.profile_warning_save);
        warning.setNegativeButtonListener(null);
        warning.setPositiveButtonListener(new CommonAlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog) {
                ProfileActivity.this.setResult(RESULT_CANCELED);
                ProfileActivity.this.finish();
            }
        });
        warning.show();
    }

    /**
     * Returns true when nothing differs from what was loaded: text fields compare against their
     * tags and passwords against the loaded copies. With no Profile in the intent the result is
     * true. For example, a loaded name Office typed over as Office2 gives false, so leaving asks
     * for confirmation.
     */
    private boolean comparesControlValues() {
        boolean bsame = true;

        if (mProfile == null) {
            bsame = true;
        } else {
            bsame = mProfileName.getTag().toString().equals(mProfileName.getText().toString())
                    && mProjectorName.getTag().toString()
                            .equals(mProjectorName.getText().toString())
                    && mProjectorIP.getTag().toString().equals(mProjectorIP.getText().toString())
                    && pwdPresent.equals(mLoadedPwdPresent)
                    && pwdControl.equals(mLoadedPwdControl);
        }

        return bsame;
    }

    private void showCommonDlg() {
        // Unchanged fields close the screen at once with RESULT_CANCELED.
        if (!comparesControlValues()) {
            showBackCommonAlertDialog();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}

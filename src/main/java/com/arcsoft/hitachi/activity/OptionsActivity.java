/*
 * Runs the options screen for projecting to a remote renderer: the user picks a layout (one, two
 * or four screens), picks which slot this device fills, toggles presenter mode, renames the
 * device, clears slots, opens slideshow, video and music option dialogs, and enters the moderator
 * screen. The current layout lives in mScreenMode and in ConfigInit, and OptionsDisplay draws the
 * seven slot buttons from it. onResume registers three callbacks with the RemotePlayManager
 * singleton through initManager and refreshes layout and enable states, and onPause removes the
 * same callbacks. Manager events (password results, screen mode changes, moderator changes, lost
 * connections) are funnelled into updateDisplayMode and onModeratorChanged. isMainframe decides
 * whether layout and slot actions go to the projector and ModeratorActivity, or only change this
 * device's stored slot and re-push the last media.
 */
package com.arcsoft.hitachi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.content.view.SwitchButton;
import com.arcsoft.hitachi.activity.dialog.ChangeDmcNameDiaolg;
import com.arcsoft.hitachi.activity.dialog.CustomDialog;
import com.arcsoft.hitachi.activity.dialog.ModeratorPwdDialog;
import com.arcsoft.hitachi.activity.dialog.OptionsMusicDialog;
import com.arcsoft.hitachi.activity.dialog.OptionsSlideshowDialog;
import com.arcsoft.hitachi.activity.dialog.OptionsVideoDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.resolution.WidthHeightResolution;

import java.util.List;

/**
 * Handles clicks for most of its own views in onClick by switching on the view id. The moderator
 * button and the presenter switch get their own listeners in initManager.
 */
public class OptionsActivity extends AbsNfcActivity implements View.OnClickListener {

    /** no screen is selected. */
    public final int NO_CLICK_POSITION = -1;
    /**
     * 0: One screen mode 1: Four screen mode 2: Two screen mode.
     */
    public int mScreenMode = 0;

    private ImageView mViewOne;
    private ImageView mViewTwo;
    private ImageView mViewFour;
    private TextView mSlideShowOptions;
    private TextView mVideoOptions;
    private TextView mMusicOptions;
    private SwitchButton mPresenterButton;
    private View mModeratorLayout;
    private Button mModeratorSetBtn;
    private View mChangeUsernameButton;
    private View mPresenterArea;
    private Button mClearButton;
    private ModeratorPwdDialog mChangeDmrPwdDialog;
    /**
     * When true, layout changes are sent to the projector, the slots show ModeratorActivity's
     * shared DMC list, and slot presses open the moderator screen. When false, changes touch only
     * this device's ConfigInit slot index and re-push media.
     */
    public boolean isMainframe = false;
    /**
     * Built in initUI over displayButton and used for all slot drawing. Most callers null-check it
     * before use.
     */
    private OptionsDisplay mOptionsDisplay;
    private ImageView mTitleBackButton;
    /**
     * Set by each slot button to its index, 0 to 6, before actionOnDisplayButton runs. It holds
     * NO_CLICK_POSITION until the first slot press.
     */
    public int mDisplayChoose = NO_CLICK_POSITION;
    /**
     * Index 0 is the large single-screen slot, 1 to 4 the small slots and 5 to 6 the middle slots,
     * as sized in initUI. The index is the same number passed to actionOnDisplayButton.
     */
    private Button[] displayButton;

    /**
     * Interaction callback.
     */
    private RemotePlayListener.DmrOptionCallBack mDmrOptionCallBack;
    /**
     * initManager assigns new listener objects on every onResume. onPause removes them by these
     * references, so the fields must still hold the registered instances when onPause runs.
     */
    private RemotePlayListener.DmrModeratorChangeCallBack mDmrModeratorChangeCallBack;
    private RemotePlayListener.StateChangeCallBack mStateChangeCallBack;
    /**
     * Created lazily on the first rename press and reused after that, with its OK listener
     * attached once.
     */
    private ChangeDmcNameDiaolg mChangeUsernameDialog;

    /**
     * Tags the ModeratorActivity launch so onActivityResult can tell its result apart.
     */
    private int REQUEST_CODE = 100;

    /**
     * Only inflates and wires the views. Manager callbacks are registered in onResume so they
     * follow the visible part of the lifecycle.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        initUI();
    }

    private void updateForDmrVersion() {
    }

    /**
     * Looks up every view and routes most clicks to onClick. The presenter switch starts
     * unchecked, and its real state is applied by updateDisplayMode in onResume.
     */
    private void initUI() {

        mChangeUsernameButton = findViewById(R.id.changeusername_bar);
        mClearButton = (Button) findViewById(R.id.clear_button);
        mPresenterArea = findViewById(R.id.presenter_layout);
        mModeratorLayout = findViewById(R.id.moderator_layout);
        mModeratorSetBtn = (Button) findViewById(R.id.moderator_setting_btn);
        mPresenterButton = (SwitchButton) findViewById(R.id.presenter_mode_button);
        mPresenterButton.setChecked(false);
        mViewOne = (ImageView) findViewById(R.id.button_one);
        mViewTwo = (ImageView) findViewById(R.id.button_two);
        mViewFour = (ImageView) findViewById(R.id.button_four);
        mTitleBackButton = (ImageView) findViewById(R.id.title_back_indicator);
        mSlideShowOptions = (TextView) findViewById(R.id.options_slideshow);
        mSlideShowOptions.setOnClickListener(this);
        mVideoOptions = (TextView) findViewById(R.id.options_video);
        mVideoOptions.setOnClickListener(this);
        mMusicOptions = (TextView) findViewById(R.id.options_music);
        mMusicOptions.setOnClickListener(this);

        mChangeUsernameButton.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
        mViewOne.setOnClickListener(this);
        mViewTwo.setOnClickListener(this);
        mViewFour.setOnClickListener(this);
        mTitleBackButton.setOnClickListener(this);

        // The array order must match the ids one_display_view and display_button1 to
        // display_button6, because OptionsDisplay receives the array in this order and onClick
        // passes matching indices.
        displayButton = new Button[7];
        displayButton[0] = (Button) findViewById(R.id.one_display_view);
        displayButton[1] = (Button) findViewById(R.id.display_button1);
        displayButton[2] = (Button) findViewById(R.id.display_button2);
        displayButton[3] = (Button) findViewById(R.id.display_button3);
        displayButton[4] = (Button) findViewById(R.id.display_button4);
        displayButton[5] = (Button) findViewById(R.id.display_button5);
        displayButton[6] = (Button) findViewById(R.id.display_button6);

        int size = displayButton.length;
        for (int i = 0; i < size; i++) {
            displayButton[i].setOnClickListener(this);
        }

        mOptionsDisplay = new OptionsDisplay(this, displayButton, false);
        // Buttons are sized by role: slots 1 to 4 small, slot 0 large, slots 5 and 6 middle, then
        // the three layout pickers and the clear button.
        WidthHeightResolution.adjustOptionDisplaySmallButton(displayButton[1]);
        WidthHeightResolution.adjustOptionDisplaySmallButton(displayButton[2]);
        WidthHeightResolution.adjustOptionDisplaySmallButton(displayButton[3]);
        WidthHeightResolution.adjustOptionDisplaySmallButton(displayButton[4]);
        WidthHeightResolution.adjustOptionDisplayLargeButton(displayButton[0]);
        WidthHeightResolution.adjustOptionDisplayMiddleButton(displayButton[5]);
        WidthHeightResolution.adjustOptionDisplayMiddleButton(displayButton[6]);
        WidthHeightResolution.adjustOptionDisplaySwicthButton(mViewOne);
        WidthHeightResolution.adjustOptionDisplaySwicthButton(mViewTwo);
        WidthHeightResolution.adjustOptionDisplaySwicthButton(mViewFour);
        WidthHeightResolution.adjustOptionDisplayClearButton(mClearButton);
    }

    @Override
    protected void onResume() {
        // Callbacks are registered first so events arriving during the refresh are handled.
        // updateDisplayMode reads the stored mode with set false, because that value already came
        // from ConfigInit.
        initManager();
        updateDisplayMode(isMainframe, ConfigInit.getMultiScreenMode(), false);
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST
                || ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_OTHER) {
            // This only disables the button. In this class it is re-enabled only by
            // onModeRatorUserChanged under MODERATORMODE_NONE.
            mModeratorSetBtn.setEnabled(false);
        }
        // The order matters: setModeButtonEnable may enable the layout controls, then
        // updateForMulticastMode runs afterwards and disables them again in multicast projection.
        setModeButtonEnable();
        mPresenterButton.setEnabled(getPresenterButtonStatus());
        super.onResume();
        updateForMulticastMode();
        updateForDmrVersion();
    }

    @Override
    protected void onPause() {
        // Removes exactly the instances registered in initManager, then asks the manager to query
        // the DMC list once more before the screen goes away.
        RemotePlayManager.getInstance().removeDmrOptionCallBack(mDmrOptionCallBack);
        RemotePlayManager.getInstance().removeStateChangeCallBack(mStateChangeCallBack);
        RemotePlayManager.getInstance().removeDmrModeratorChangeCallBack(
                mDmrModeratorChangeCallBack);
        RemotePlayManager.getInstance().queryDmcListInfo();
        super.onPause();
    }

    /**
     * initial event and callback.
     */
    private void initManager() {
        mModeratorSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no renderer available, only a toast is shown and the moderator mode is not
                // checked at all.
                if (RemotePlayManager.getInstance().isDMRenderAvilable()) {
                    // Moderator mode MODERATORMODE_SELF opens the moderator screen directly,
                    // MODERATORMODE_NONE asks for the password first, and any other mode does
                    // nothing.
                    if (ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_SELF) {
                        startModeratorActivity();
                    } else if (ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_NONE) {
                        showPasswordDialog();
                    }
                } else {
                    MainApp.makeToast(R.string.message_no_projector_connected);
                }
            }
        });
        mPresenterButton
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Stores the flag and the presenter UUID, which is the recorded renderer
                        // UUID when on and an empty string when off. It then tells the manager to
                        // switch.
                        ConfigInit.setPresenterMode(isChecked);
                        ConfigInit.setPresenterUUid(isChecked ? ConfigInit.getRecordDmrUuid() : "");
                        RemotePlayManager.getInstance().changeToPresenter(isChecked);
                    }
                });
        mDmrOptionCallBack = new RemotePlayListener.DmrOptionCallBack() {

            @Override
            public void onSetDisplayModeResult(boolean succeed) {
            }

            @Override
            public void onPresenterModeChanged(boolean enabled) {
                updatePresentorMode(enabled);
            }

            @Override
            public void onSetModeRatorResult(int nResult, int screenMode) {
                switch (nResult) {
                    case 0:
                        // On a mainframe device, result 0 changes nothing.
                        if (!isMainframe) {
                            ConfigInit.setMultiScreenMode(screenMode);
                            RemotePlayManager.getInstance().clearDmcList();
                            // mScreenMode still holds the old layout here, because only ConfigInit
                            // was updated above. The backup taken by startModeratorActivity is
                            // therefore the old value. For example, with mScreenMode 0 and a
                            // reported mode 1, ConfigInit holds 1, the backup holds 0, and
                            // onActivityResult restores 0.
                            startModeratorActivity();
                            if (mChangeDmrPwdDialog != null) {
                                mChangeDmrPwdDialog.dismiss();
                            }
                        }
                        break;

                    case 1:
                        if (mChangeDmrPwdDialog != null) {
                            mChangeDmrPwdDialog.onPasswordError();
                        }
                        break;

                    case 2:
                    case 3:
                        // dismiss the dialog .
                        if (mChangeDmrPwdDialog != null) {
                            mChangeDmrPwdDialog.dismiss();
                        }
                        if (nResult == 3) {
                            mModeratorSetBtn.setEnabled(false);
                        }
                        MainApp.makeToast(R.string.message_moderator_projector_status_error);
                        break;

                    case 4:
                        if (mChangeDmrPwdDialog != null) {
                            mChangeDmrPwdDialog.dismiss();
                        }
                        startModeratorActivity();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScreenModeChanged(int screenMode) {
                // Reacts only to a real change. With mScreenMode 0 and a report of 2, the field
                // becomes 2 and onModeratorChanged redraws and persists it. A repeated report of 2
                // is ignored. The field is assigned first because onModeratorChanged passes it on.
                if (mScreenMode != screenMode) {
                    mScreenMode = screenMode;
                    onModeratorChanged(isMainframe);
                }
            }

            @Override
            public void onModeratorSetOutput(int output, int nIndex, int nResult) {

            }

            @Override
            public void onDmcListChanged(RemoteCommandHelper.DmcInfo info, int type) {
            }

            @Override
            public void onGetDmcListInfo(List<RemoteCommandHelper.DmcInfo> list) {
            }

            @Override
            public void onModeratorSetScreenMode(String dmcUUid, int nMode) {
            }

            @Override
            public void onModeratorScreenToFull(boolean bFull, int nIndex, int nErrorCode) {
            }

        };

        mDmrModeratorChangeCallBack = new RemotePlayListener.DmrModeratorChangeCallBack() {

            @Override
            public void onModeRatorUserChanged(String dmrUUID, String dmcUUID) {
                // In moderator mode MODERATORMODE_OTHER the dialog is dropped as well as dismissed,
                // so the next showPasswordDialog builds a new one.
                if (ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_OTHER) {
                    if (mChangeDmrPwdDialog != null) {
                        mChangeDmrPwdDialog.dismiss();
                        mChangeDmrPwdDialog = null;
                    }
                    mModeratorSetBtn.setEnabled(false);
                } else if (ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_NONE) {
                    mModeratorSetBtn.setEnabled(true);
                    if (isMainframe) {
                        onModeratorChanged(false);
                    }
                }
                // Both the presenter switch and the layout controls depend on the moderator mode,
                // so they are recomputed after either branch.
                mPresenterButton.setEnabled(getPresenterButtonStatus());
                setModeButtonEnable();
            }
        };

        // When Wi-Fi or the renderer is lost, the screen falls back to the local view and clears
        // the DMC list. Connect events are ignored.
        mStateChangeCallBack = new RemotePlayListener.StateChangeCallBack() {
            @Override
            public void onWifiStateChanged(boolean connect) {
                if (!connect) {
                    onModeratorChanged(false);
                    mPresenterButton.setEnabled(getPresenterButtonStatus());
                }
            }

            @Override
            public void onProcessStageChanged(int stage) {
            }

            @Override
            public void onDmrStateChanged(boolean connect) {
                if (!connect) {
                    onModeratorChanged(false);
                    mPresenterButton.setEnabled(getPresenterButtonStatus());
                }
            }
        };
        // set to manager
        RemotePlayManager.getInstance().setDmrOptionCallBack(mDmrOptionCallBack);
        RemotePlayManager.getInstance().setStateChangeCallBack(mStateChangeCallBack);
        RemotePlayManager.getInstance().setDmrModeratorChangeCallBack(mDmrModeratorChangeCallBack);
    }

    /**
     * Redraws with the current mScreenMode and stores it (set is true). It closes a visible
     * password dialog but keeps it for reuse. Then, as moderator, it asks for the DMC list;
     * otherwise it clears that list.
     */
    private void onModeratorChanged(boolean isModerator) {
        updateDisplayMode(isModerator, mScreenMode, true);

        if (mChangeDmrPwdDialog != null) {
            mChangeDmrPwdDialog.dismiss();
        }

        if (isModerator) {
            RemotePlayManager.getInstance().queryDmcListInfo();
        } else {
            RemotePlayManager.getInstance().clearDmcList();
        }
    }

    private void updateForMulticastMode() {
        // This only ever disables controls. Nothing in this method turns them back on when leaving
        // projection mode PROJECTION_MODE_MULTICAST.
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            mModeratorSetBtn.setEnabled(false);
            // disable screen mode while in multicast mode
            if (mViewOne != null) {
                mViewOne.setEnabled(false);
            }
            if (mViewTwo != null) {
                mViewTwo.setEnabled(false);
            }
            if (mViewFour != null) {
                mViewFour.setEnabled(false);
            }
            if (mOptionsDisplay != null) {
                mOptionsDisplay.setEnabled(false);
            }
        }
    }

    /**
     * update the layout for the given screen mode.
     * 
     * @param isModeRator whether to show the moderator's dmc list
     * @param screenMode the screen mode to show
     * @param set whether to store the screen mode
     */
    public void updateDisplayMode(boolean isModeRator, int screenMode, boolean set) {
        // Only the button handlers, onModeratorChanged and onActivityResult pass true. onResume
        // passes false to avoid writing back the value it just read.
        if (set) {
            ConfigInit.setMultiScreenMode(screenMode);
        }

        // Assigned before the slot redraw and the selection checks below, because they all read
        // the field.
        this.mScreenMode = screenMode;
        if (mOptionsDisplay != null) {
            mOptionsDisplay.swicthDisplayMode(screenMode);
        }
        // Mode 0 selects mViewOne, mode 2 selects mViewTwo and mode 1 selects mViewFour. For any
        // value from 0 to 2 exactly one picker is selected; for other values none is.
        if (mScreenMode == 0) {
            mViewOne.setSelected(true);
        } else {
            mViewOne.setSelected(false);
        }
        if (mScreenMode == 2) {
            mViewTwo.setSelected(true);
        } else {
            mViewTwo.setSelected(false);
        }

        if (mScreenMode == 1) {
            mViewFour.setSelected(true);
        } else {
            mViewFour.setSelected(false);
        }

        // selected current dmc user.
        if (!isModeRator) {
            // The local view draws one entry built from ConfigInit. The moderator view draws every
            // entry of ModeratorActivity's shared list, so the slots show all listed devices.
            RemoteCommandHelper.DmcInfo dmcInfo = getLocalDmcInfo();
            onDisplayUpdate(dmcInfo);
        } else {
            List<RemoteCommandHelper.DmcInfo> dmcInfoList = ModeratorActivity.getModeratorDmcInfoList();
            onDisplayUpdate(dmcInfoList);
        }

        // Runs last so the presenter switch's enabled state is computed against the new
        // mScreenMode.
        updatePresentorMode(ConfigInit.isPresenterMode());
    }

    /**
     * Shared by the presenter callback and updateDisplayMode. It sets the checked state first,
     * then whether the switch may be used.
     */
    private void updatePresentorMode(boolean bCheck) {
        mPresenterButton.setChecked(bCheck);
        mPresenterButton.setEnabled(getPresenterButtonStatus());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // on title back.
            case R.id.title_back_indicator:
                finish();
                break;

            case R.id.button_four:
                // Four-screen mode is refused while remote play is on and the display mode is
                // DISPLAY_MODE_MUSIC or DISPLAY_MODE_VIDEO. A toast is shown and the current mode
                // stays.
                if ((ConfigInit.getDisplayMode() == ConfigInit.DISPLAY_MODE_MUSIC || ConfigInit
                        .getDisplayMode() == ConfigInit.DISPLAY_MODE_VIDEO)
                        && RemotePlayManager.getInstance().isRemotePlayEnabled()) {
                    MainApp.makeToast(R.string.message_four_mode_push_not_allowed_toast);
                    break;
                }

                // Acts only when the layout actually changes. On a mainframe device the projector
                // gets the new mode and the DMC list is cleared before the redraw. The redraw
                // persists the mode. A non-mainframe device then re-pushes its last media, and the
                // manager hears of the change in both cases.
                if (mScreenMode != 1) {
                    mScreenMode = 1;
                    if (isMainframe) {
                        RemotePlayManager.getInstance().changeScreenMode(mScreenMode);
                        RemotePlayManager.getInstance().clearDmcList();
                    }
                    updateDisplayMode(isMainframe, mScreenMode, true);
                    if (!isMainframe) {
                        RemotePlayManager.getInstance().repushLastMedia();
                    }
                    RemotePlayManager.getInstance().handleDisplayModeChange(mScreenMode);
                }
                break;

            case R.id.button_two:
                // Same sequence as button_four with mode 2, but without the music or video check.
                if (mScreenMode != 2) {
                    mScreenMode = 2;
                    if (isMainframe) {
                        RemotePlayManager.getInstance().changeScreenMode(mScreenMode);
                        RemotePlayManager.getInstance().clearDmcList();
                    }
                    updateDisplayMode(isMainframe, mScreenMode, true);

                    if (!isMainframe) {
                        RemotePlayManager.getInstance().repushLastMedia();
                    }
                    RemotePlayManager.getInstance().handleDisplayModeChange(mScreenMode);
                }
                break;

            case R.id.button_one:
                // Same sequence with mode 0, which is also the only layout that lets
                // getPresenterButtonStatus enable the presenter switch.
                if (mScreenMode != 0) {
                    mScreenMode = 0;
                    if (isMainframe) {
                        RemotePlayManager.getInstance().changeScreenMode(mScreenMode);
                        RemotePlayManager.getInstance().clearDmcList();
                    }
                    updateDisplayMode(isMainframe, mScreenMode, true);

                    if (!isMainframe) {
                        RemotePlayManager.getInstance().repushLastMedia();
                    }
                    RemotePlayManager.getInstance().handleDisplayModeChange(mScreenMode);
                }
                break;

            case R.id.clear_button:
                // A mainframe device clears the projector screen, the manager's list and the
                // shared moderator list. In every case the local slot drawing is cleared
                // afterwards.
                if (isMainframe) {
                    RemotePlayManager.getInstance().clearScreen();
                    RemotePlayManager.getInstance().clearDmcList();
                    // clear local screen data.
                    ModeratorActivity.getModeratorDmcInfoList().clear();
                }
                actionOnClearButton();
                break;

            case R.id.changeusername_bar:
                showChangeUsernameDialog();
                break;

            case R.id.display_button1:
                // Each slot button records its index, refreshes the DMC list on a mainframe
                // device, then calls actionOnDisplayButton with the same index. one_display_view
                // is slot 0.
                mDisplayChoose = 1;
                if (isMainframe) {
                    RemotePlayManager.getInstance().queryDmcListInfo();
                }
                actionOnDisplayButton(1);
                break;

            case R.id.display_button2:
                mDisplayChoose = 2;
                if (isMainframe) {
                    RemotePlayManager.getInstance().queryDmcListInfo();
                }
                actionOnDisplayButton(2);
                break;

            case R.id.display_button3:
                mDisplayChoose = 3;
                if (isMainframe) {
                    RemotePlayManager.getInstance().queryDmcListInfo();
                }
                actionOnDisplayButton(3);
                break;

            case R.id.display_button4:
                mDisplayChoose = 4;
                if (isMainframe) {
                    RemotePlayManager.getInstance().queryDmcListInfo();
                }
                actionOnDisplayButton(4);
                break;

            case R.id.one_display_view:
                mDisplayChoose = 0;
                if (isMainframe) {
                    RemotePlayManager.getInstance().queryDmcListInfo();
                }
                actionOnDisplayButton(0);
                break;

            case R.id.display_button5:
                mDisplayChoose = 5;
                if (isMainframe) {
                    RemotePlayManager.getInstance().queryDmcListInfo();
                }
                actionOnDisplayButton(5);
                break;

            case R.id.display_button6:
                mDisplayChoose = 6;
                if (isMainframe) {
                    RemotePlayManager.getInstance().queryDmcListInfo();
                }
                actionOnDisplayButton(6);
                break;

            case R.id.options_slideshow:
                new OptionsSlideshowDialog(this).show();
                break;

            case R.id.options_video:
                new OptionsVideoDialog(this).show();
                break;

            case R.id.options_music:
                new OptionsMusicDialog(this).show();
                break;

            default:
                break;
        }
    }

    /**
     * action on display button.
     * 
     * @param index the selected screen index
     */
    private void actionOnDisplayButton(int index) {
        // A mainframe device always opens the moderator screen, whatever the index. Otherwise the
        // slot changes only if it differs from the stored one. For example, with stored index 2,
        // pressing display_button3 stores 3 under the current mScreenMode, redraws the slot and
        // re-pushes media. Pressing it again does nothing.
        if (isMainframe) {
            startModeratorActivity();
        } else {
            if (ConfigInit.getMultiScreenIndex() != index) {
                ConfigInit.changeMultiScreenIndex(mScreenMode, index);
                onDisplayUpdate(getLocalDmcInfo());
                // repush last media.
                RemotePlayManager.getInstance().repushLastMedia();
            }
        }
    }

    /**
     * action on clear display button.
     */
    private void actionOnClearButton() {
        if (mOptionsDisplay != null) {
            mOptionsDisplay.clearDisplayScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * update display.
     * 
     * @param isModeRator whether the change goes to the projector
     * @param info the dmc info to show
     */
    private void onDisplaySelect(boolean isModeRator, RemoteCommandHelper.DmcInfo info) {
        // In the moderator case the index is sent to the manager for that device's UUID; otherwise
        // it is stored locally under mScreenMode. The slot is redrawn either way. info must not be
        // null because its fields are read at once.
        if (isModeRator) {
            RemotePlayManager.getInstance().changeMultiScreenIndex(info.uuid, info.multiScreenIndex);
        } else {
            ConfigInit.changeMultiScreenIndex(mScreenMode, info.multiScreenIndex);
        }

        onDisplayUpdate(info);
    }

    /**
     * onDisplayUpdate.
     * 
     * @param list the dmc infos to show
     */
    private void onDisplayUpdate(List<RemoteCommandHelper.DmcInfo> list) {
        // A null list draws nothing. Entries are drawn in list order, each through the
        // single-entry overload.
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                onDisplayUpdate(list.get(i));
            }
        }
    }

    /**
     * onDisplayUpdate.
     * 
     * @param info the dmc info to show
     */
    private void onDisplayUpdate(RemoteCommandHelper.DmcInfo info) {
        // selectDisplayButton is passed mScreenMode, so callers must update the field before
        // drawing.
        if (mOptionsDisplay != null) {
            mOptionsDisplay.selectDisplayButton(mScreenMode, info);
        }
    }

    /**
     * get current device info.
     * 
     * @return the local dmc info
     */
    private RemoteCommandHelper.DmcInfo getLocalDmcInfo() {
        // Builds a new object on every call from the stored UUID, name and slot index. Its display
        // field is left at its default.
        RemoteCommandHelper.DmcInfo dmcInfo = new RemoteCommandHelper.DmcInfo();
        dmcInfo.uuid = ConfigInit.getDmcUuid();
        dmcInfo.name = ConfigInit.getDmcName();
        dmcInfo.multiScreenIndex = ConfigInit.getMultiScreenIndex();
        return dmcInfo;
    }

    /**
     * show dialog when use press change user.
     */
    public void showChangeUsernameDialog() {
        // After OK, the device info is re-read from ConfigInit. If this UUID has a slot (index not
        // -1), the matching entry in the moderator list gets the new name and lends its display
        // value. The info is then redrawn at that slot. Without a match, display keeps its
        // default.
        if (mChangeUsernameDialog == null) {
            mChangeUsernameDialog = new ChangeDmcNameDiaolg(this);
            mChangeUsernameDialog.setSelectOKListener(new CustomDialog.SelectOkListener() {
                @Override
                public void onSelectOK(Dialog dialog) {
                    if (mOptionsDisplay != null) {
                        RemoteCommandHelper.DmcInfo info = getLocalDmcInfo();
                        int index = mOptionsDisplay.getScreenIndex(info.uuid);
                        if (index != -1) {
                            List<RemoteCommandHelper.DmcInfo> list = ModeratorActivity.getModeratorDmcInfoList();
                            if (list != null) {
                                for (RemoteCommandHelper.DmcInfo dmcInfo : list) {
                                    if (dmcInfo.uuid.equals(info.uuid)) {
                                        dmcInfo.name = info.name;
                                        info.display = dmcInfo.display;
                                        break;
                                    }
                                }
                            }
                            info.multiScreenIndex = index;
                            onDisplayUpdate(info);
                        }
                    }
                }
            });
        }
        mChangeUsernameDialog.show();
    }

    /**
     * show the moderator password dialog.
     */
    public void showPasswordDialog() {
        // Reused across presses until onModeRatorUserChanged drops it in moderator mode
        // MODERATORMODE_OTHER.
        if (mChangeDmrPwdDialog == null) {
            // Reused across presses until onModeRatorUserChanged drops it under
            // MODERATORMODE_OTHER.
            mChangeDmrPwdDialog = new ModeratorPwdDialog(this);
        }
        mChangeDmrPwdDialog.show();
    }

    private void startModeratorActivity() {
        // Puts OptionsDisplay into moderator mode until onActivityResult switches it back.
        mOptionsDisplay.setModeratorMode(true);
        if (!isMainframe) {
            // back up the current screen mode.
            ConfigInit.setOpetionsMultiScreenMode(mScreenMode);
        }
        // Launched for a result so onActivityResult can restore the local layout when the
        // moderator screen closes.
        Intent intent = new Intent(this, ModeratorActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // On return the screen leaves moderator mode and restores the backed-up layout with
            // set true, which writes it back to ConfigInit. A mainframe device takes no backup in
            // startModeratorActivity, so it restores whatever value was stored before. RESULT_OK
            // also tells the manager to leave the moderator role with an empty id.
            mOptionsDisplay.setModeratorMode(false);
            updateDisplayMode(false, ConfigInit.getOpetionsMultiScreenMode(), true);
            if (resultCode == RESULT_OK) {
                RemotePlayManager.getInstance().changeToModeRator(false, "");
            }
        }
    }

    /**
     * Called from onResume and after moderator changes. The view pickers are null-checked, but
     * displayButton is not, so this needs initUI to have run first.
     */
    public void setModeButtonEnable() {
        boolean enable = false;
        // Layout and slot buttons are usable only in moderator mode MODERATORMODE_NONE.
        // updateForMulticastMode may disable them again afterwards.
        if (ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_NONE) {
            enable = true;
        } else {
            enable = false;
        }

        if (mViewOne != null) {
            mViewOne.setEnabled(enable);
        }
        if (mViewTwo != null) {
            mViewTwo.setEnabled(enable);
        }
        if (mViewFour != null) {
            mViewFour.setEnabled(enable);
        }

        for (int i = 0; i < displayButton.length; i++) {
            // All seven slot buttons, including the large and middle ones, follow the same flag as
            // the layout pickers.
            displayButton[i].setEnabled(enable);
        }
    }

    /**
     * get the Presenter button status.
     * 
     * @return whether the presenter button can be used
     */
    private boolean getPresenterButtonStatus() {
        // Presenter mode needs moderator mode MODERATORMODE_NONE, a projection mode other than
        // PROJECTION_MODE_MULTICAST, the single-screen layout (0) and a selected renderer.
        // Switching to two or four screens therefore disables the switch.
        return ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_NONE
                && ConfigInit.getProjectionMode() != ConfigInit.PROJECTION_MODE_MULTICAST
                && mScreenMode == 0
                && RemotePlayManager.getInstance().hasSelectedRender();
    }
}

/*
 * Runs the moderator screen for a multi-screen projection session. The moderator chooses a layout,
 * assigns connected devices to its slots through ParticipantsActivity, switches each slot's output
 * on or off, enlarges one four-split slot, clears the screen, and sends blank or freeze commands.
 * Layout, slot and enlarge state live in static fields and the static moderatorDmcInfoList, so
 * they outlive the activity. onCreate builds the views first and then registers callbacks on the
 * RemotePlayManager singleton; onDestroy removes them again. Remote results come back through
 * those callbacks and update the slot controls.
 */
package com.arcsoft.hitachi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.OptionsDisplay.UserViewHolder;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.dialog.CustomDialog;
import com.arcsoft.hitachi.activity.dialog.PresentationPwdDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper.DmcInfo;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener.DmrModeratorChangeCallBack;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener.StateChangeCallBack;
import com.arcsoft.hitachi.activity.manager.socket.CommandTable;
import com.arcsoft.hitachi.activity.manager.socket.RemoteController;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.resolution.WidthHeightResolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as click listener for its own views, as user-slot listener for OptionsDisplay, and as
 * response listener for RemoteController, so every event flows back into this one class.
 */
public class ModeratorActivity extends AbsNfcActivity implements View.OnClickListener,OptionsDisplay.OnUserItemClickListener, RemoteController.OnResponseListener {
    
    /**
     * Request code for the ParticipantsActivity pick; onActivityResult only handles results that
     * carry this code.
     */
    public  static final int REQUEST_DMC_ITEM_SELECT = 0x0801;
    public final int NO_CLICK_POSITION = -1;
    /**
     * Layout mode, set through changeScreenButton: 0 is one screen, 1 is four-split and 2 is
     * two-split. It is static, so a new instance starts in the last mode used.
     */
    public static int mScreenMode = 0;
    /**
     * When true, layout changes are also sent to the remote side through RemotePlayManager. When
     * false, only the local view is redrawn.
     */
    public boolean isMainframe = true;
    
    /**
     * Four-split slot (1-4) that is enlarged or being enlarged, or -1 when none is.
     * setEnlargeFourToOne and setEnlarge do nothing while it is -1.
     */
    private static int nEnlargeItem = -1;
    /**
     * Last full-screen state confirmed by onModeratorScreenToFull or set through setEnlargeStates.
     * onDisplayUpdate restores the enlarged view only while this is true.
     */
    private static boolean bEnlargeItem= false;
    /**
     * Static and handed out by getModeratorDmcInfoList. It is cleared on layout switch, Clear, the
     * off button and session loss.
     */
    private static List<DmcInfo> moderatorDmcInfoList = new ArrayList<DmcInfo>();  //存放连接到当前Moderator的数据
    
    /**
     * Set by onUserItemClick or by the first device drawn. While it is -1, the on/off buttons do
     * nothing and ParticipantsActivity results are dropped.
     */
    private int nDisplayChoose = -1;        //点击DisplayButton实际显示的数字(0~6): 一分屏为0, 四分屏为1~4, 二分屏为5~6
    /**
     * Array index follows the nDisplayChoose numbering, so displayButton[n] is slot n.
     * setModeratorCmdToLinkplus reads each button's tag as a DmcInfo.
     */
    private Button[] displayButton = new Button[7];
    private Button mfreezeButton;
    private Button mClearButton, mNoButton, mOffButton, mBlankButton, mDisplayEnlarge;
    /**
     * Entry i belongs to four-split slot i+1. Code that starts from a slot number subtracts one
     * before indexing this array and displayImageBtn4To1.
     */
    private CheckBox[] displayCheck = new CheckBox[4];
    private ImageView[] displayImageBtn4To1 = new ImageView[4];
    private ImageView mImageBtn1to4;
    private ImageView mViewOne, mViewTwo, mViewFour;
    private RelativeLayout mSmallFourBtnLayout;
    private TextView offBtn;
    
    private RemotePlayListener.DmrOptionCallBack mDmrOptionCallBack;
    private RemotePlayListener.StateChangeCallBack mStateChangeCallBack;
    private RemotePlayListener.DmrModeratorChangeCallBack mDmrModeratorChangeCallBack;
    private RemoteController mRemoteController;
    private OptionsDisplay mOptionsDisplay;
    private ScrollView scrollView;
    /**
     * Remembers whether blank or freeze was tapped last, so onAuthentication can repeat that click
     * after a password is entered.
     */
    private int nClickBtnId = -1; //当前点击按钮id
    private PresentationPwdDialog mRemotePasswordDialog;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moderator);
        // initUI must run first: initOptionState and updateForMulticastMode use the views and the
        // OptionsDisplay it creates.
        initUI();
        initManager();
        initOptionState();
        // Runs after initOptionState, so in multicast mode its disabling of the layout switches
        // has the last word.
        updateForMulticastMode();
        updateForDmrVersion();
        // Blank and freeze commands go through this controller. Replies reach onResponse, and
        // password prompts reach onAuthentication.
        mRemoteController = new RemoteController();
        mRemoteController.setOnResponseListener(this);
        mRemoteController.updateRender(RemotePlayManager.getInstance().getDMRender());
    }

    private void updateForDmrVersion() {
    }
    
    private void initUI() {
        
        mClearButton = (Button) findViewById(R.id.clear_button);
        mNoButton = (Button) findViewById(R.id.on_button);
        mOffButton = (Button) findViewById(R.id.off_button);
        mBlankButton = (Button) findViewById(R.id.blank_button);
        mfreezeButton = (Button) findViewById(R.id.freeze_button);
        mDisplayEnlarge = (Button) findViewById(R.id.display_four_enlarge);
        scrollView = (ScrollView) findViewById(R.id.morderator_scroll_view);
        
        displayCheck[0] = (CheckBox) findViewById(R.id.select_display_four_1);
        displayCheck[1] = (CheckBox) findViewById(R.id.select_display_four_2);
        displayCheck[2] = (CheckBox) findViewById(R.id.select_display_four_3);
        displayCheck[3] = (CheckBox) findViewById(R.id.select_display_four_4);
        displayImageBtn4To1[0] = (ImageView) findViewById(R.id.btn_fto_display_four_1);
        displayImageBtn4To1[1] = (ImageView) findViewById(R.id.btn_fto_display_four_2);
        displayImageBtn4To1[2] = (ImageView) findViewById(R.id.btn_fto_display_four_3);
        displayImageBtn4To1[3] = (ImageView) findViewById(R.id.btn_fto_display_four_4);
        mImageBtn1to4 = (ImageView) findViewById(R.id.btn_otf_display);
        mSmallFourBtnLayout = (RelativeLayout) findViewById(R.id.display_small_four_layout);
        // On tablets the check boxes and enlarge/shrink icons get larger dp margins. A zero
        // argument keeps that margin as laid out.
        boolean bTablet = SystemUtils.isTablet(this);
        if (bTablet) {
            setPostionUI(mImageBtn1to4, 0, 0, 14, 14);
        }
        for (int i = 0; i < 4; i++) {
            if (bTablet) {
                setPostionUI(displayCheck[i], 12, 12, 0, 0);
                setPostionUI(displayImageBtn4To1[i], 0, 0, 14, 14);
            }
            // Each four-to-one icon is hidden until showSelectDisplayBox finds its slot
            // displaying.
            displayImageBtn4To1[i].setOnClickListener(this);
        }
        
        mViewOne = (ImageView) findViewById(R.id.button_one);
        mViewTwo = (ImageView) findViewById(R.id.button_two);
        mViewFour = (ImageView) findViewById(R.id.button_four);

        mClearButton.setOnClickListener(this);
        mNoButton.setOnClickListener(this);
        mOffButton.setOnClickListener(this);
        mBlankButton.setOnClickListener(this);
        mfreezeButton.setOnClickListener(this);
        mImageBtn1to4.setOnClickListener(this);
        mViewOne.setOnClickListener(this);
        mViewTwo.setOnClickListener(this);
        mViewFour.setOnClickListener(this);
        findViewById(R.id.title_back_indicator).setOnClickListener(this);
        
        displayButton[0] = (Button) findViewById(R.id.display_one);
        displayButton[1] = (Button) findViewById(R.id.display_four_1);
        displayButton[2] = (Button) findViewById(R.id.display_four_2);
        displayButton[3] = (Button) findViewById(R.id.display_four_3);
        displayButton[4] = (Button) findViewById(R.id.display_four_4);
        displayButton[5] = (Button) findViewById(R.id.display_two_1);
        displayButton[6] = (Button) findViewById(R.id.display_two_2);
        for (int i = 0, size=displayButton.length; i < size; i++) {
            displayButton[i].setOnClickListener(this);
        }
        mOptionsDisplay = new OptionsDisplay(this, displayButton, true);
       
        ViewGroup userlayout = ((ViewGroup)findViewById(R.id.user_layout));
        // User views 1-4 are created in order. The number the user taps comes back as the position
        // in onUserItemClick.
        View  mUser1 = mOptionsDisplay.createUserView(1);
        View  mUser2 = mOptionsDisplay.createUserView(2);
        View  mUser3 = mOptionsDisplay.createUserView(3);
        View  mUser4 = mOptionsDisplay.createUserView(4);
        userlayout.addView(mUser1);
        userlayout.addView(mUser2);
        userlayout.addView(mUser3);
        userlayout.addView(mUser4);
        mOptionsDisplay.setUserItemClickListener(this);
        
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
        
        
        // The tags hold the command bytes. onClick casts them to byte[] and passes them to
        // sendControlButton.
        mBlankButton.setTag(CommandTable.CONTRL_BUTTON.BTN_BLANK_TOGGLE);
        mfreezeButton.setTag(CommandTable.CONTRL_BUTTON.BTN_FREEZE_TOGGLE);
        
        offBtn = (TextView)findViewById(R.id.title_off_btn);
        offBtn.setOnClickListener(this);
      
    }

    /**
     * Converts each nonzero dp margin to pixels and leaves zero margins unchanged, e.g. (0, 0, 14,
     * 14) changes only the right and bottom margins. The view's layout params must be
     * RelativeLayout.LayoutParams, or the cast throws.
     */
    private void setPostionUI(View v, int leftMargin, int topMargin, int rightMargin, int bottomMargin){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        lp.leftMargin   = (leftMargin  != 0) ? dip2px(leftMargin   ) : lp.leftMargin;
        lp.topMargin    = (topMargin   != 0) ? dip2px(topMargin    ) : lp.topMargin;
        lp.rightMargin  = (rightMargin != 0) ? dip2px(rightMargin  ) : lp.rightMargin;
        lp.bottomMargin = (bottomMargin!= 0) ? dip2px(bottomMargin ) : lp.bottomMargin;
        v.setLayoutParams(lp);
    }
    
    private void initManager(){
        mDmrOptionCallBack = new RemotePlayListener.DmrOptionCallBack() {
            @Override
            public void onSetModeRatorResult(int nResult, int nReason) {
            }
            
            @Override
            public void onModeratorScreenToFull(boolean bFull, int nIndex, int nErrorCode) {
                // On failure, nEnlargeItem is reset only when the request was to enlarge, so the
                // next enlarge tap starts clean. A failed shrink keeps the enlarged slot.
                if (nErrorCode != 0) {
                    if (bFull) {
                        nEnlargeItem = -1;
                    }
                    MainApp.makeToast(R.string.message_moderator_screen_to_full_error);
                    return;
                }
                
                // On success the state is recorded. setEnlarge(false) also resets nEnlargeItem to
                // -1.
                bEnlargeItem = bFull;
                setEnlarge(bFull);
            }
            
            @Override
            public void onSetDisplayModeResult(boolean bSuccess) {
            }
            
            @Override
            public void onPresenterModeChanged(boolean bEnabled) {
            }
            
            @Override
            public void onModeratorSetScreenMode(String dmcUUid, int nMode) {
                // The sender's slot is looked up by uuid. Index 0, or a slot whose display status
                // is off, is ignored.
                int index = mOptionsDisplay.getScreenIndex(dmcUUid);
                if (index == 0 || !mOptionsDisplay.getDisplayStatus(index)) {
                    return;
                }
                // Mode 1 shrinks only when the sender's slot is the enlarged one. Mode 0 enlarges
                // the sender's slot only when nothing is enlarged yet, e.g. a device in slot 3
                // sending 0 while nEnlargeItem is -1 sets it to 3 and asks for enlarge.
                if (nMode == 1) {        //设置为四分屏
                    if (nEnlargeItem != -1 && index == nEnlargeItem) {
                        setEnlargeFourToOne(false);
                    }
                } else if (nMode == 0) {
                    if (nEnlargeItem == -1) {
                        nEnlargeItem = index;
                        setEnlargeFourToOne(true);
                    }
                }
            }
            
            @Override
            public void onModeratorSetOutput(int nOutput, int nIndex, int nResult) {
                if (nResult != 0) {
                    // Output 1 (start) failures use the push error text, and all other outputs use
                    // the moderator status text.
                    MainApp.makeToast(ModeratorActivity.this.getString(nOutput == 1
                            ? R.string.push_error_projector_status_error
                            : R.string.message_moderator_projector_status_error));
                    return;
                }
                
                // Reports the device held in displayButton[nIndex] to linkplus, as play when
                // output is 1 and stop otherwise.
                setModeratorCmdToLinkplus(nIndex, nOutput == 1);
                
                mOptionsDisplay.setDisplayOutputUpdateUI(mScreenMode, nIndex);
                // With the single slot chosen, the four-split switch is usable only while output
                // is off. Otherwise the slot's enlarge icon follows the output, and the one-screen
                // switch is enabled only if no listed device is displaying.
                if (nDisplayChoose == 0) {
                    mViewFour.setEnabled(nOutput == 0);  //为0时关emit按钮，则可置为可点击。
                } else {
                    displayImageBtn4To1[nIndex - 1].setVisibility(nOutput == 1 ? View.VISIBLE : View.GONE);
                    boolean bEnable = true;
                    for (DmcInfo info : ModeratorActivity.moderatorDmcInfoList) {
                        if (info.display) {
                            bEnable = false;
                            break;
                        }
                    }
                    mViewOne.setEnabled(bEnable);
                }
                
            }
            
            @Override
            public void onGetDmcListInfo(List<DmcInfo> list) {
            }
            
            @Override
            public void onDmcListChanged(DmcInfo dmcInfo, int nStatus) {
                // Status 1 removes a device and status 2 renames it; 0 is ignored. Only the first
                // entry with a matching uuid is handled.
                if (nStatus != 0) {       //remove or changed
                    for ( int i=0; i<moderatorDmcInfoList.size();i++ ){
                        DmcInfo info = moderatorDmcInfoList.get(i);
                        if (dmcInfo.uuid.equals(info.uuid)) {
                            if (nStatus == 1) {        //remove
                                // Removal resets the slot's button, user view and check controls
                                // (slot minus one, so only four-split slots touch the arrays),
                                // shrinks the slot if it was enlarged, and then drops the entry.
                                mOptionsDisplay.clearDisplayButton(info.multiScreenIndex);
                                mOptionsDisplay.setUserViewEnabled(OptionsDisplay.userViewIndex(mScreenMode, info.multiScreenIndex), true);
                                mOptionsDisplay.clearUserView(mScreenMode, info.multiScreenIndex);
                                setControlsStatus(info.multiScreenIndex - 1);
                                if (nEnlargeItem != -1 && nEnlargeItem == info.multiScreenIndex) {
                                    setEnlargeFourToOne(false);
                                }
                                moderatorDmcInfoList.remove(i);
                                // Once no device is left, both layout switches are enabled again.
                                if (moderatorDmcInfoList.size() <= 0) {
                                    mViewOne.setEnabled(true);
                                    mViewFour.setEnabled(true);
                                }
                            } else if (nStatus == 2) {    //changed
                                // A rename updates the stored entry, the slot button text and the
                                // name in the user view holder.
                                info.name = dmcInfo.name;
                                displayButton[info.multiScreenIndex].setText(info.name);
                                UserViewHolder hodler = mOptionsDisplay.getUserViewHolder(mScreenMode, info.multiScreenIndex);
                                hodler.name.setText(info.name);
                            }
                            break;
                        }
                    }
                }
            }
            
            @Override
            public void onScreenModeChanged(int screen) {
            }
        };
        
        mStateChangeCallBack = new StateChangeCallBack() {

            @Override
            public void onWifiStateChanged(boolean connect) {
                // Losing Wi-Fi or the DMR connection ends the moderator session: the shared list
                // is cleared, the moderator mode is set to MODERATORMODE_NONE, and the activity
                // finishes with RESULT_OK.
                if (!connect) {
                    onModeratorChanged(false);
                }
            }
            
            @Override
            public void onProcessStageChanged(int stage) {
                
            }
            
            @Override
            public void onDmrStateChanged(boolean connect) {
                // Losing the DMR connection ends the session in the same way as losing Wi-Fi.
                if (!connect) {
                    onModeratorChanged(false);
                }
                
            }
        };
        
        mDmrModeratorChangeCallBack = new DmrModeratorChangeCallBack() {
            
            @Override
            public void onModeRatorUserChanged(String dmrUUID, String dmcUUID) {
                // An empty or null DMC uuid means no device holds the moderator role, so the
                // session ends.
                if (TextUtils.isEmpty(dmcUUID)) {
                    onModeratorChanged(false);
                }
            }
        };
        // These registrations on the shared manager are removed in onDestroy.
        RemotePlayManager.getInstance().setDmrOptionCallBack(mDmrOptionCallBack);
        RemotePlayManager.getInstance().setStateChangeCallBack(mStateChangeCallBack);
        RemotePlayManager.getInstance().setDmrModeratorChangeCallBack(mDmrModeratorChangeCallBack);
    }
        

    /**
     * With true, the controls are refreshed as moderator and the device list is queried. With
     * false, all session state is torn down and the activity closes.
     */
    private void onModeratorChanged(boolean isModerator) {
        if (isModerator) {
            updateOptionState(isModerator, mScreenMode);
            RemotePlayManager.getInstance().queryDmcListInfo();
            
        } else {
            RemotePlayManager.getInstance().clearDmcList();
            moderatorDmcInfoList.clear();
            // The mode is reset before finish so the calling screen reads MODERATORMODE_NONE
            // together with RESULT_OK.
            ConfigInit.setDMCModeratorMode(ConfigInit.MODERATORMODE_NONE);
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initOptionState(){
       // Opens as moderator in the layout mode kept from the last session.
       updateOptionState(true, mScreenMode);
    }
    
    private void updateForMulticastMode() {
        // Projection mode PROJECTION_MODE_MULTICAST locks every layout switch and the option display.
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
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
    
    private void updateOptionState(boolean mainFrame, int nStatus) {
       // isMainframe is set first, and changeScreenButton then stores nStatus in mScreenMode, so
       // updateDisplayMode receives the new mode.
       isMainframe = mainFrame;
       changeScreenButton(nStatus);
       updateModeratorMode(mainFrame);
       updateDisplayMode(mainFrame, mScreenMode);
    }
    
    private void updateModeratorMode(boolean enabled) {
        // Clear is available only to the moderator.
        if (mClearButton != null) {
            mClearButton.setEnabled(enabled);
        }
    }
    
    /**
    * Update the status & controls of the last set multi screen parameter on the DMC's moderator.
    * @param isModeRator 是否为Moderator用户。
    * @param nStatus 分屏模式。
    */
    public void updateDisplayMode(boolean isModeRator, int nStatus) {
        // The mode is saved in ConfigInit before redrawing. A non-moderator sees only this
        // device's own slot from ConfigInit, and the moderator sees every entry in the shared
        // list.
        ConfigInit.setMultiScreenMode(nStatus);
        if (mOptionsDisplay != null) {
            mOptionsDisplay.swicthDisplayMode(nStatus);
        }
        if (!isModeRator) {
            onDisplayUpdate(getLocalDmcInfo());
            return;
        }
        onDisplayUpdate(moderatorDmcInfoList);
    }
    
    /**
     * Does nothing when the mode does not change. Otherwise the old mode's switch gets its normal
     * drawable and the new one its pressed drawable, e.g. 0 to 1 sets option_btn_one on mViewOne
     * and option_btn_four_push on mViewFour.
     */
    public void changeScreenButton(int nStatus) {
        if (mScreenMode != nStatus) {
            if (mScreenMode == 0) {
                mViewOne.setBackgroundResource(R.drawable.option_btn_one);
            } else if (mScreenMode == 1) {
                mViewFour.setBackgroundResource(R.drawable.option_btn_four);
            } else if (mScreenMode == 2) {
                mViewTwo.setBackgroundResource(R.drawable.option_btn_two);
            }
            mScreenMode = nStatus;
            if (mScreenMode == 0) {
                mViewOne.setBackgroundResource(R.drawable.option_btn_one_push);
            } else if (mScreenMode == 1) {
                mViewFour.setBackgroundResource(R.drawable.option_btn_four_push);
            } else if (mScreenMode == 2) {
                mViewTwo.setBackgroundResource(R.drawable.option_btn_two_push);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Any exception from a branch is caught and dropped, so the click just ends.
        try {
            switch (v.getId()) {
                // Back closes without touching the list or mode, so both carry over to the next
                // opening.
                case R.id.title_back_indicator:
                    finish();
                   break;
                case R.id.title_off_btn:
                    // Off drops all assignments and resets the layout to one screen before closing
                    // with RESULT_OK.
                    moderatorDmcInfoList.clear();
                    RemotePlayManager.getInstance().clearDmcList();
                    mScreenMode = 0;
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.btn_fto_display_four_1:
                    // Stores the slot first because setEnlargeFourToOne ignores the call while
                    // nEnlargeItem is -1. The controls change only when onModeratorScreenToFull
                    // confirms.
                    nEnlargeItem = 1;
                    setEnlargeFourToOne(true);
                    break;
                case R.id.btn_fto_display_four_2:
                    nEnlargeItem = 2;
                    setEnlargeFourToOne(true);
                    break;
                case R.id.btn_fto_display_four_3:
                    nEnlargeItem = 3;
                    setEnlargeFourToOne(true);
                    break;
                case R.id.btn_fto_display_four_4:
                    nEnlargeItem = 4;
                    setEnlargeFourToOne(true);
                    
                    break;
                case R.id.btn_otf_display:
                    // Shrinks whichever slot nEnlargeItem holds.
                    setEnlargeFourToOne(false);
                    break;
                case R.id.display_four_1:
                    // A four-split slot tap toggles its check box only after showSelectDisplayBox
                    // has made it visible, that is, once a device is drawn there.
                    if (displayCheck[0].getVisibility() == View.VISIBLE) {
                        displayCheck[0].setChecked(displayCheck[0].isChecked() ? false : true);
                    }
                    break;
                case R.id.display_four_2:
                    if (displayCheck[1].getVisibility() == View.VISIBLE) {
                        displayCheck[1].setChecked(displayCheck[1].isChecked() ? false : true);
                    }
                    break;
                case R.id.display_four_3:
                    if (displayCheck[2].getVisibility() == View.VISIBLE) {
                        displayCheck[2].setChecked(displayCheck[2].isChecked() ? false : true);
                    }
                    break;
                
                case R.id.display_four_4:
                    if (displayCheck[3].getVisibility() == View.VISIBLE) {
                        displayCheck[3].setChecked(displayCheck[3].isChecked() ? false : true);
                    }
                    break;
            
                case R.id.button_one:
                    // button_one selects mode 0, button_two mode 2 and button_four mode 1. As
                    // moderator, the mode is also sent and the remote list cleared before
                    // redrawing.
                    if (mScreenMode != 0 ) {
                        changeScreenButton(0);
                        if (isMainframe) {
                            RemotePlayManager.getInstance().changeScreenMode(mScreenMode);
                            RemotePlayManager.getInstance().clearDmcList();
                        }
                        updateDisplayMode(isMainframe, mScreenMode);
                        for (int i = 0; i < 4; i++) {
                            setControlsStatus();
                        }
                        moderatorDmcInfoList.clear();
                    }
                    break;
                case R.id.button_two:
                    if (mScreenMode != 2 ) {
                        changeScreenButton(2);
                        if (isMainframe) {
                            RemotePlayManager.getInstance().changeScreenMode(mScreenMode);
                            RemotePlayManager.getInstance().clearDmcList();
                        }
                        updateDisplayMode(isMainframe, mScreenMode);
                        moderatorDmcInfoList.clear();
                    }
                    break;
                case R.id.button_four:
                    if (mScreenMode != 1 ) {
                        changeScreenButton(1);
                        if (isMainframe) {
                            RemotePlayManager.getInstance().changeScreenMode(mScreenMode);
                            RemotePlayManager.getInstance().clearDmcList();
                        }
                        updateDisplayMode(isMainframe, mScreenMode);
                        moderatorDmcInfoList.clear();
                    }
                    break;
                case R.id.on_button:
                    actionOnOrOffDisplay(true);
                    break;
                case R.id.off_button:
                    actionOnOrOffDisplay(false);
                    break;
                case R.id.blank_button:
                case R.id.freeze_button:
                    // The tag set in initUI carries the command bytes. The target address comes
                    // from RemotePlayManager.
                    nClickBtnId = v.getId();
                    if (mRemoteController != null) {
                        mRemoteController.sendControlButton( RemotePlayManager.getInstance().getIp(), (byte[]) v.getTag() );
                    }
                    break;
                case R.id.clear_button:
                    // Clear resets the remote screen and list, clears the local display and
                    // enables both layout switches.
                    RemotePlayManager.getInstance().clearScreen();
                    RemotePlayManager.getInstance().clearDmcList();
                    actionOnClearButton();
                    mViewOne.setEnabled(true);
                    mViewFour.setEnabled(true);
                    int nMaxIndex = 1;
                    // Check controls are reset only in four-split mode. User views 1 through
                    // nMaxIndex are enabled again, so four-split enables 1-4 and other modes only
                    // 1.
                    if (mScreenMode == 1) {
                        for (int i = 0; i < 4; i++) {
                            setControlsStatus(i);
                        }
                        nMaxIndex = 4;
                    }
                    for (int i = 1; i <= nMaxIndex; i++){
                        mOptionsDisplay.setUserViewEnabled(i,true);
                    }
                    moderatorDmcInfoList.clear();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void actionOnClearButton(){
        if (mOptionsDisplay != null) {
            mOptionsDisplay.clearDisplayScreen();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters all three callbacks, asks for a fresh device list and disposes of the
        // controller before the base class destroys the activity.
        RemotePlayManager.getInstance().removeDmrOptionCallBack(mDmrOptionCallBack);
        RemotePlayManager.getInstance().removeStateChangeCallBack(mStateChangeCallBack);
        RemotePlayManager.getInstance().removeDmrModeratorChangeCallBack(mDmrModeratorChangeCallBack);
        RemotePlayManager.getInstance().queryDmcListInfo();
        if (mRemoteController != null) {
            mRemoteController.dispose();
        }
        super.onDestroy();
    }
    
    /**
     * Sends the device's new slot (or -1 for none) to the remote side and redraws it locally.
     */
    private void changeMultiScreenIndex(DmcInfo info) {
        RemotePlayManager.getInstance().changeMultiScreenIndex(info.uuid, info.multiScreenIndex);
        onDisplayUpdate(info);
    }
    
    /**
     * Draws each entry. If an enlarged slot is recorded and a displaying entry sits in it, the
     * enlarged controls are restored once after the loop. A null list is skipped.
     */
    private void onDisplayUpdate(List<DmcInfo> DmcInfoList) {
        if (DmcInfoList != null) {
            boolean bEnlarge = false;
            for ( DmcInfo info : DmcInfoList ) {
                if (bEnlargeItem && nEnlargeItem != -1) {
                    if (info.display == true && nEnlargeItem == info.multiScreenIndex) {
                        bEnlarge = true;
                    }
                }
                onDisplayUpdate(info);
            }
            if (bEnlarge) {
                setEnlarge(true);
            }
        }
    }
    
    private void onDisplayUpdate(DmcInfo dmcInfo) {
        if (mOptionsDisplay != null) {
            mOptionsDisplay.selectDisplayButton(mScreenMode, dmcInfo);
            // Only slot numbers 0-6 refresh the slot controls, so -1 for an unassigned device
            // skips them.
            if (dmcInfo.multiScreenIndex > -1 && dmcInfo.multiScreenIndex < 7) {
                showSelectDisplayBox(dmcInfo.multiScreenIndex);
            }
            // The first drawn device's slot becomes the default target for on/off when the user
            // has not picked one.
            if (nDisplayChoose == -1) {
                nDisplayChoose = dmcInfo.multiScreenIndex;
            }
        }
    }
    
    /**
     * Builds this device's own entry from ConfigInit for the non-moderator view.
     */
    private DmcInfo getLocalDmcInfo(){
        DmcInfo info = new DmcInfo();
        info.uuid = ConfigInit.getDmcUuid();
        info.name = ConfigInit.getDmcName();
        info.multiScreenIndex = ConfigInit.getMultiScreenIndex();
        return info;
    }
    
    public void startParticipantsActivity(String dmc_index_uuid) {
        Intent intent = new Intent(ModeratorActivity.this, ParticipantsActivity.class);
        HashMap<String, Integer> map = mOptionsDisplay.getSceenUUIDs();
        // Both lists come from the same unchanged HashMap, whose key and value views iterate in
        // the same order, so uuids.get(i) pairs with indexs.get(i).
        ArrayList<String> uuids = new ArrayList<String>(map.keySet());
        ArrayList<Integer>  indexs = new ArrayList<Integer>(map.values());
        intent.putStringArrayListExtra("dmc_uuid", uuids);
        intent.putIntegerArrayListExtra("dmc_index", indexs);
        intent.putExtra("index_request", dmc_index_uuid);
        startActivityForResult(intent, REQUEST_DMC_ITEM_SELECT);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A positive index_selected assigns that device to the chosen slot. 0, the default, clears
        // the chosen slot.
        if (resultCode == RESULT_OK && requestCode == REQUEST_DMC_ITEM_SELECT) {
            int position = data.getIntExtra("index_selected", 0);
            DmcInfo info = null;
            if (position > 0) {
                List<DmcInfo> list = RemotePlayManager.getInstance().getDMCList();
                info = list.get(position);
                // A slot must have been chosen in 0-6 for the assignment to go ahead.
                if (info == null || nDisplayChoose < 0 || nDisplayChoose > 6) {
                    return;
                }
                
                // Evicts whatever device held the chosen slot. Only the first match is removed.
                for (int i = 0; i < moderatorDmcInfoList.size(); i++) {
                    DmcInfo _info = moderatorDmcInfoList.get(i);
                    if (_info.multiScreenIndex == nDisplayChoose) {
                        moderatorDmcInfoList.remove(i);
                        break;
                    } 
                }
                // The picked device takes the slot with its display flag reset to false, so it
                // starts with output off.
                info.multiScreenIndex = nDisplayChoose;
                if (info.display) {
                    info.display = false;
                }
                moderatorDmcInfoList.add(info);
                changeMultiScreenIndex(info);
                showSelectDisplayBox(nDisplayChoose);
                return;
            } else {
                HashMap<String, Integer>  map = mOptionsDisplay.getSceenUUIDs();
                // The slot is cleared only when some device is mapped to it. That device leaves
                // the list, is sent index -1, and the slot's check controls are reset.
                if (map.containsValue(nDisplayChoose)) {
                    UserViewHolder hodler = mOptionsDisplay.getUserViewHolder(mScreenMode ,nDisplayChoose);
                    if (hodler != null) {
                        List<DmcInfo> list = moderatorDmcInfoList;
                        for (int i = 0; i < list.size(); i++){
                            DmcInfo listInfo = list.get(i);
                            if (hodler.info.uuid.equals(listInfo.uuid)) {
                                list.remove(i);
                                break;
                            }
                        }
                        hodler.info.multiScreenIndex = -1;
                        changeMultiScreenIndex(hodler.info);
                    }
                    setControlsStatus(nDisplayChoose - 1);
                    return;
                }
            }
        }
    }
    
    @Override
    public void onUserItemClick(int position, DmcInfo data) {
       // Maps the user view number to a slot number: 1 becomes 0 in one-screen, 5 in two-split and
       // 1 in four-split; 2 becomes 2 in four-split and 6 otherwise; 3 and 4 stay. Any other
       // number returns without opening the list.
       switch ( position ) {
         case 1:
            nDisplayChoose = 1;
            
            if (mScreenMode == 0) {
                nDisplayChoose = 0;
            } else if (mScreenMode == 2) {
                nDisplayChoose = 5; //二分屏左侧
            }
            break;
         case 2:
            nDisplayChoose = mScreenMode == 1 ? 2 : 6; //四分屏 左侧为2. 二分屏右侧为6
            break;
         case 3:
             nDisplayChoose = 3;
            break;
         case 4:
             nDisplayChoose = 4;
            break;
         default:
            return;
       }
       // An empty slot sends an empty uuid as index_request.
       startParticipantsActivity( (data == null) ? "" : data.uuid );
    }
    
    /**
    * 根据指定MultiScreenIndex的显示状态更新对应的controls。
    * @param nIndex MultiScreenIndex
    */
    private void showSelectDisplayBox(int nIndex) {
        // Negative indices are ignored, and slots 5 and 6 change nothing. A displaying single slot
        // locks the four-split switch, and a displaying four-split slot locks the one-screen
        // switch.
        if (nIndex >= 0) {
            boolean bVisibility = mOptionsDisplay.getDisplayStatus(nIndex);
            if (nIndex == 0) {
                if (bVisibility && mViewFour.isEnabled()) {
                    mViewFour.setEnabled(false);
                }
            } else if (nIndex >= 1 && nIndex <= 4) {
                // Converts slot 1-4 to array index 0-3, e.g. slot 3 uses displayCheck[2].
                nIndex--;
                displayCheck[nIndex].setVisibility(View.VISIBLE);
                displayImageBtn4To1[nIndex].setVisibility(bVisibility ? View.VISIBLE : View.GONE);
                if (bVisibility && mViewOne.isEnabled()) {
                    mViewOne.setEnabled(false);
                }
            }
        }
    }
    
    /**
    * 将上传按钮全部设置为隐藏状态 ，并将上传Check按钮的选中false列表清除。
    */
    private void setControlsStatus() {
        // All four check boxes and enlarge icons are hidden and unchecked.
        for (int i = 0; i < 4; i++) {
            displayImageBtn4To1[i].setVisibility(View.GONE);
            displayCheck[i].setVisibility(View.GONE);
            displayCheck[i].setChecked(false);
        }
    }
    
    /**
    * 将第N个MultiScreenCheck按钮转为隐藏状态和从选中false列表清除。
    * @param nChoose 第N个MultiScreenCheck按钮 从0-3
    */
    private void setControlsStatus(int nChoose) {
        // Values outside 0-3 are ignored, such as -1 from single-screen index 0 or 4-5 from two-screen slots 5-6.
        if (nChoose >= 0 && nChoose < displayCheck.length) {
                displayCheck[nChoose].setChecked(false);
                displayCheck[nChoose].setVisibility(View.GONE);
                displayImageBtn4To1[nChoose].setVisibility(View.GONE);
        }
    }
    
    /**
     * Only asks OptionsDisplay to change the enlarge state; the controls change in setEnlarge once
     * the result arrives. Callers must set nEnlargeItem first, or nothing happens.
     */
    private void setEnlargeFourToOne(boolean b4to1) {
        if (mOptionsDisplay != null && nEnlargeItem != -1) {
            mOptionsDisplay.setDisplayEnlarge(nEnlargeItem, b4to1);
        }
    }
    
    private void setEnlarge(boolean b4to1) {
        if (mOptionsDisplay != null && nEnlargeItem != -1) {
            // While a slot is enlarged, Clear, On and Off are disabled and only the shrink control
            // stays active.
            mClearButton.setEnabled(!b4to1);
            mNoButton.setEnabled(!b4to1);
            mOffButton.setEnabled(!b4to1);
            mDisplayEnlarge.setVisibility( b4to1 ? View.VISIBLE : View.GONE) ;
            mImageBtn1to4.setVisibility(b4to1 ? View.VISIBLE : View.GONE);
            // INVISIBLE hides the small four-slot layout but keeps its space, so the page does not
            // shift.
            mSmallFourBtnLayout.setVisibility( b4to1 ? View.INVISIBLE : View.VISIBLE);
            if ( b4to1 ){
                mDisplayEnlarge.setText(mOptionsDisplay.getDisplayText(nEnlargeItem));
            } else {
                // Reset after the controls are restored, because the guard above needs a valid
                // slot.
                nEnlargeItem = -1;
            }
        }
    }
    
    /**
    * 打开或关闭上传按钮触发此方法。
    * @param bON 上传参数 为ON或者OFF
    */
    private void actionOnOrOffDisplay(boolean bON){
        // Output for a slot is switched only when its current status differs from the request,
        // e.g. slot 2 checked and on with Off pressed calls setDisplayOutput(mode, 2).
        if (nDisplayChoose != -1 && mOptionsDisplay != null) {
            if (nDisplayChoose == 0) {
                if ((mOptionsDisplay.getDisplayStatus(0) && !bON) || (!mOptionsDisplay.getDisplayStatus(0) && bON)) {
                    mOptionsDisplay.setDisplayOutput(mScreenMode, 0);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    if (displayCheck[i].isChecked()) {
                        if ((mOptionsDisplay.getDisplayStatus(i + 1) && !bON) || (!mOptionsDisplay.getDisplayStatus(i + 1) && bON)) {
                            mOptionsDisplay.setDisplayOutput(mScreenMode, i + 1);
                        }
                    }
                    // Every box is unchecked after the pass, so each On or Off press needs a fresh
                    // selection.
                    displayCheck[i].setChecked(false);
                }
            }
        }
    }
    
    //设置夸平台手机dip2px
    private int dip2px(float dpValue) {
        // Rounds to the nearest pixel, e.g. 13 dp at density 1.5 gives 19.5 + 0.5 = 20.
        float scale = getResources().getDisplayMetrics().density;
        return (int)(dpValue * scale + 0.5f);
    }
    
    /**
    *   将链接到此moderator的信息发送到linkplus。
    *   @param nIndex 当前控制的DMC索引和信息。
    *   @param bStartPlay 是否开始播放。
    */
    private void setModeratorCmdToLinkplus(int nIndex, boolean bStartPlay){
        // The slot button's tag must hold a DmcInfo. The command carries 1 to start play and 0 to
        // stop.
        DmcInfo dmcInfo = (DmcInfo) displayButton[nIndex].getTag();
        RemotePlayManager.getInstance().setModeratorCmdToLinkplus(dmcInfo.uuid, bStartPlay ? 1 : 0);
    }
    
    public static List<DmcInfo> getModeratorDmcInfoList() {
        // Returns the shared static list itself, so callers see and change the same entries.
        return moderatorDmcInfoList;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the off button is made focusable and takes focus, in touch
        // mode as well.
        offBtn.setFocusable(true);
        offBtn.setFocusableInTouchMode(true);
        offBtn.requestFocus();
        offBtn.requestFocusFromTouch();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (scrollView != null) {
               // Each time the window gains focus, the page scrolls back to the top.
               scrollView.scrollTo(0, 0);
            }
        }
    }
    
    public static void setEnlargeStates(boolean bEnlarge) {
        // Lets other code set the enlarge flag that onDisplayUpdate reads.
        bEnlargeItem = bEnlarge;
    }

    @Override
    public void onGetVolume(int currentVolume, int maxVolume) {
        
    }

    @Override
    public void onResponse(int resultCode, int action) {
        // Negative codes and codes REPLY_NAK and REPLY_ERROR show a control error; all other codes
        // pass silently.
        if (resultCode < 0 || resultCode == CommandTable.REPLY_NAK || resultCode == CommandTable.REPLY_ERROR) {
            MainApp.makeToast(R.string.error_projector_control);
        }
    }

    @Override
    public void onAuthentication() {
        // The dialog is reused while open. Both OK and Cancel dismiss it and null the field, so
        // the next prompt builds a new one.
        if (mRemotePasswordDialog == null) {
            mRemotePasswordDialog = new PresentationPwdDialog(this);
        }
        mRemotePasswordDialog.setSelectOKListenerEx(new CustomDialog.SelectOkListenerEx() {
            @Override
            public void onSelectOK(Dialog dialog, Object params) {
                String password = (String) params;
                if (mRemoteController != null) {
                    mRemoteController.updatePassword( password);
                    if(nClickBtnId != -1){
                        // Replays the last blank or freeze tap through onClick, so the command is
                        // sent again with the new password.
                        findViewById(nClickBtnId).performClick();
                    }
                }
                mRemotePasswordDialog.dismiss();
                mRemotePasswordDialog = null;
            }
        });
        mRemotePasswordDialog.setSelectCancelListener(new CustomDialog.SelectCancelListener() {

            @Override
            public void onSelectCancel(Dialog dialog) {
                mRemotePasswordDialog.dismiss();
                mRemotePasswordDialog = null;
            }
        });
        mRemotePasswordDialog.show(RemotePlayManager.getInstance().getDMRender(), R.string.remote_authentication_password);        
    }
    
}

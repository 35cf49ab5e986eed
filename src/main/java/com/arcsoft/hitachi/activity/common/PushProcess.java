/*
 * Drives a push to one or more projectors as a chain of asynchronous steps over the UUID queue
 * mRenderList. A push-permission check goes to each render, then an input-source query, then an
 * optional switch of non-LAN renders to LAN, and last a push request per render. Each step pops
 * one UUID, sends one command and moves on only when the reply reaches the handler or
 * onRequestPush. A step that drains the queue calls reset, which refills it for the next step.
 * Password dialogs appear on authentication or push-password failures and resume the chain, and
 * the outcome goes to the PushAllowCallBack.
 */
package com.arcsoft.hitachi.activity.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.dialog.CommonAlertDialog;
import com.arcsoft.hitachi.activity.dialog.CustomDialog;
import com.arcsoft.hitachi.activity.dialog.PresentationPwdDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.activity.manager.socket.AbsSocketThread;
import com.arcsoft.hitachi.activity.manager.socket.CommandTable;
import com.arcsoft.hitachi.activity.manager.socket.RemoteController;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileManager;

import java.util.LinkedList;
import java.util.Set;

public class PushProcess implements RemotePlayListener.DmrRequestPushCallBack {

    /**
     * onPushAllow reports whether the push may go ahead. onSetPushEnabled is called on the
     * communication-error, refusal, error and cancel paths.
     */
    public interface PushAllowCallBack {
        void onPushAllow(boolean bflag);
        void onSetPushEnabled();
    }

    private static PushProcess mPushProcess;

    private final String TAG = "PushProcess";

    private Context context;

    private String mPwd = null;
    /**
     * Pending render UUIDs for the current step. Each step pops them from the front, and reset
     * refills the list whenever a step drains it.
     */
    private LinkedList<String> mRenderList = new LinkedList<String>();
    /**
     * Renders found not to be on the LAN input during the query step. setLANChannel drains it, and
     * it is cleared if the user declines the switch.
     */
    private LinkedList<DMRender> mToLANList = new LinkedList<DMRender>();
    /**
     * The render that the last SET_LAN or push request went to; both password dialogs and
     * getRemoteIp act on it.
     */
    private DMRender mRender = null;

    private CommonAlertDialog comAlertDlg = null;
    private PresentationPwdDialog mPwdDialog = null;

    private PushAllowCallBack mPushAllowCall;

    /**
     * Asks for the projector control password after MESSAGE_AUTHENTICATION_ERROR. mPwdDialog
     * instead asks for the push password after onRequestPush reports -1.
     */
    private PresentationPwdDialog mRemotePasswordDialog = null;
    
    private RemoteController mRemoteController;

    public static PushProcess getInstance() {
        if (mPushProcess == null) {
            synchronized (PushProcess.class) {
                if (mPushProcess == null) {
                    mPushProcess = new PushProcess();
                }
            }
        }

        return mPushProcess;
    }

    public PushProcess() {
        mRemoteController = new RemoteController();
    }

    /**
     * Needed before push, so that dialogs have a Context and push results arrive in onRequestPush.
     * It also refills the queue.
     */
    public void setPushProcessContext (Context _context) {
        context = _context;
        RemotePlayManager.getInstance().setDmrRequestPushCallBack(this);
        reset();
    }

    /**
     * Projection mode PROJECTION_MODE_MULTICAST queues every multicast UUID. Any other mode queues
     * only the recorded DMR UUID.
     */
    public void reset() {
        mRenderList.clear();
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            Set<String> uuids = RemotePlayManager.getMulticastManager()
                    .getUUIDMap().keySet();
            mRenderList.addAll(uuids);
        } else {
            mRenderList.add(ConfigInit.getRecordDmrUuid());
        }
    }
    
    /**
     * Sends the push-permission check to the next render and returns false while that check is
     * outstanding; UUIDs with no known render are skipped by recursion. When the queue is empty it
     * refills it and returns true, so the caller can start the next step. The handler calls it
     * again on each MESSAGE_PUSH_VERIFICATION_ALLOW.
     */
    public boolean getDMRPushAllow() {
        boolean brtn = false;
        if (mRenderList.size() > 0) {
            String uuid = mRenderList.pop();
            DMRender render = RemotePlayManager.getInstance().getRenderByUUID(uuid);
            if (render == null) {
                return getDMRPushAllow();
            }
            mRemoteController.sendPusVerification(render.getIp(), CommandTable.PORT_PUSH, CommandTable.PUSH_VERIFICATION.PUSH, RemoteController.PUSH_ALLOW_TYPE.PUSH_ALLOW, handler);
        } else {
            reset();
            brtn = true;
        }
        return brtn;
    }

    /**
     * Queries the input source of the next known render and returns false while its reply is
     * awaited. Once every UUID has been popped, it refills the queue and returns true.
     */
    private boolean getLANChannel() {
        boolean brtn = true;
        if (mRenderList.size() > 0) {
            String uuid = mRenderList.pop();
            DMRender render = RemotePlayManager.getInstance().getRenderByUUID(uuid);
            if (render != null) {
                mRemoteController.sendPusVerification(render.getIp(), CommandTable.PORT_PUSH, CommandTable.INPUT_SOURCE.GET_SOURCE, RemoteController.PUSH_ALLOW_TYPE.GET_LAN, handler);
                brtn = false;
            } else {
                brtn = getLANChannel();
            }
        } else {
            reset();
        }
        return brtn;
    }
    
    /**
     * Pops the next render to switch, makes it current in both mRender and the controller, and
     * sends SET_LAN on the projector control port. It returns true without sending when the switch
     * queue is empty, and it does not touch mRenderList, which the query step already refilled.
     */
    private boolean setLANChannel() {
        boolean brtn = true;
        if (mToLANList.size() > 0) {
            mRender = mToLANList.pop();
            mRemoteController.updateRender(mRender);
            mRemoteController.sendPusVerification(mRender.getIp(), CommandTable.PORT_PROJECTOR_CONTROL, CommandTable.INPUT_SOURCE.SET_LAN, RemoteController.PUSH_ALLOW_TYPE.SET_LAN, handler);
            brtn = false;
        }
        return brtn;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {
            case AbsSocketThread.MESSAGE_SEND_RESPONSE:
            {
                if (mPushAllowCall != null) {
                    mPushAllowCall.onSetPushEnabled();
                }
                MainApp.makeToast(R.string.message_communication_error);
            }
                break;
            case AbsSocketThread.MESSAGE_AUTHENTICATION_ERROR: {
                if (mRemotePasswordDialog == null) {
                    mRemotePasswordDialog = new PresentationPwdDialog(context);
                }
                // The type of the failed command arrives in the reply bundle and is captured here,
                // so OK retries only a SET_LAN.
                final RemoteController.PUSH_ALLOW_TYPE type = (RemoteController.PUSH_ALLOW_TYPE) data.getSerializable("push_type_key");
                // The listeners are replaced on every error, so a reused dialog always acts on the
                // latest type.
                mRemotePasswordDialog.setSelectOKListenerEx(new CustomDialog.SelectOkListenerEx() {
                    
                    @Override
                    public void onSelectOK(Dialog dialog, Object userdata) {
                        String password = (String) userdata;
                        // The entered password goes onto the current render and into the
                        // controller before the retry, so later commands to that render use it.
                        mRender.setPJControlPwd(password);
                        if (mRemoteController != null) {
                            mRemoteController.updatePassword(password);
                            if (type == RemoteController.PUSH_ALLOW_TYPE.SET_LAN) {
                                mRemoteController.sendPusVerification(getRemoteIp(), CommandTable.PORT_PROJECTOR_CONTROL, CommandTable.INPUT_SOURCE.SET_LAN, RemoteController.PUSH_ALLOW_TYPE.SET_LAN, handler);
                            }
                        }
                        mRemotePasswordDialog.dismiss();
                        mRemotePasswordDialog = null;
                    }
                });
                // Cancel skips the current render and sends SET_LAN to the next queued one. Only
                // when the switch queue is empty does it start the push requests and release the
                // dialog.
                mRemotePasswordDialog.setSelectCancelListener(new CustomDialog.SelectCancelListener() {
                    
                    @Override
                    public void onSelectCancel(Dialog dialog) {
                        if (setLANChannel()) {
                            requestPush();
                            mRemotePasswordDialog.dismiss();
                            mRemotePasswordDialog = null;
                        }
                    }
                });
                mRemotePasswordDialog.show(mRender, R.string.remote_authentication_password);
            }
            break;
            case AbsSocketThread.MESSAGE_PUSH_VERIFICATION_ALLOW: {
                // Once every projector has answered, start querying the LAN input source
                if (getDMRPushAllow()) {
                    getLANChannel();
                }
            }
                break;
            // Reports the refusal first, then falls into the re-enable and reset steps shared with
            // MESSAGE_PUSH_VERIFICATION_ERROR and MESSAGE_PUSH_VERIFICATION_NAK.
            case AbsSocketThread.MESSAGE_PUSH_VERIFICATION_NOTALLOW:
            {
                if (mPushAllowCall != null) {
                    mPushAllowCall.onPushAllow(false);
                }
                MainApp.makeToast(R.string.push_error_projector_status_error);
            }
                // fall through
            case AbsSocketThread.MESSAGE_PUSH_VERIFICATION_ERROR:
            case AbsSocketThread.MESSAGE_PUSH_VERIFICATION_NAK:
            {
                if (mPushAllowCall != null) {
                    mPushAllowCall.onSetPushEnabled();
                }
                reset();
            }
                break;
            // A reply carrying a non-empty IP queues the matching render for switching. Then, as
            // in MESSAGE_LAN_CHANNEL, the next render is queried.
            case AbsSocketThread.MESSAGE_NOT_LAN_CHANNEL: {
                String ip = data.getString("get_lan_dmr_ip_key");
                if (!TextUtils.isEmpty(ip)) {
                    DMRender render = RemotePlayManager.getInstance().getRenderByIP(ip);
                    if (render != null) {
                        mToLANList.add(render);
                    }
                }
            }
                // fall through
            case AbsSocketThread.MESSAGE_LAN_CHANNEL:
            {
                // A true result means every render has answered. If any render is queued for
                // switching the confirmation dialog appears; otherwise the push requests start at
                // once.
                if (getLANChannel()) {
                    if (mToLANList.size() > 0) {
                        switchLANDialog();
                    } else {
                        requestPush();
                    }
                }
            }
                break;
            // Each acknowledged switch sends SET_LAN to the next queued render, and after the last
            // one the push requests begin.
            case AbsSocketThread.MESSAGE_SET_LAN_ACK:
            {
                if (setLANChannel()) {
                    requestPush();
                }
            }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Declining starts the push requests with the inputs left as they are and drops the switch
     * queue. Accepting starts the SET_LAN chain, which then continues through MESSAGE_SET_LAN_ACK.
     */
    private void switchLANDialog() {
        comAlertDlg = new CommonAlertDialog(context);
        comAlertDlg.setMessage(R.string.dialog_switch_lan_message);
        comAlertDlg.setNegativeButtonListener(new CommonAlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog) {
                requestPush();
                mToLANList.clear();
                comAlertDlg.dismiss();
                comAlertDlg = null;
            }
        });
        comAlertDlg.setPositiveButtonListener(new CommonAlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog) {
                setLANChannel();
                comAlertDlg.dismiss();
                comAlertDlg = null;
            }
        });
        comAlertDlg.show();
    }
    
    private String getRemoteIp() {
        // Returns an empty string when no render is current.
        return mRender != null ? mRender.getIp() : "";
    }

    /**
     * Sends a push request to the next known render and returns false; the reply comes to
     * onRequestPush, whose result 0 calls this again. The password is the render's stored push
     * password if set, else the one saved in the profile for that UUID, else the empty string.
     * Once all renders are done it refills the queue and returns true.
     */
    public boolean requestPush() {
        boolean bRtn = true;
        if (mRenderList.size() > 0) {
            String uuid = mRenderList.pop();
            mRender = RemotePlayManager.getInstance().getRenderByUUID(uuid);
            if (mRender == null) {
                return requestPush();
            }
            String strPwd = mRender.getPJPushPwd() != null ? mRender
                    .getPJPushPwd() : ProfileManager.getInstance()
                    .queryPresentPwdbyUUID(uuid);
            if (strPwd == null) {
                strPwd = "";
            }
            RemotePlayManager.getInstance().requestPush(strPwd, mRender);
            bRtn = false;
        } else {
            reset();
            bRtn = true;
        }

        return bRtn;
    }

    public DMRender getRender() {
        return mRender;
    }

    /**
     * 显示配对Dialog，该Dialog主要方便反复输入
     * 
     * @param uuid
     */
    public void showPasswordDialog(String uuid) {
        // The dialog and its listeners are built once and reused across wrong-password retries.
        // Cancel, result 0 and dismissDlg release it, so the next call builds a new one.
        if (mPwdDialog == null) {
            mPwdDialog = new PresentationPwdDialog(context);
            mPwdDialog.setSelectOKListenerEx(new CustomDialog.SelectOkListenerEx() {

                @Override
                public void onSelectOK(Dialog dialog, Object object) {
                    // Kept until result 0, so that the accepted password can then be saved.
                    mPwd = (String) object;
                    if (mRender != null) {
                        RemotePlayManager.getInstance().requestPush(mPwd,
                                mRender);
                    }
                }

            });

            mPwdDialog.setSelectCancelListener(new CustomDialog.SelectCancelListener() {

                @Override
                public void onSelectCancel(Dialog dialog) {
                    if (mPushAllowCall != null) {
                        mPushAllowCall.onSetPushEnabled();
                    }
                    reset();
                    mPwdDialog = null;
                }
            });
        }
        mPwdDialog.show(uuid, R.string.options_password_title);
    }

    @Override
    public void onRequestPush(String uuid, int result) {

        switch (result) {
        case -1:
            if (mPwdDialog != null) {
                mPwdDialog.onPasswordError();
            }
            if (!TextUtils.isEmpty(uuid)) {
                showPasswordDialog(uuid);
            }
            break;
        case 0:
            if (mPwdDialog != null) {
                mPwdDialog.dismiss();
                if (mPwd != null) {
                    ProfileManager.getInstance().updatePresentPwdbyUUID(uuid,
                            mPwd);
                    mRender = RemotePlayManager.getInstance().getRenderByUUID(
                            uuid);
                    mRender.setPJPushPwd(mPwd);
                    mPwd = null;
                }
                mPwdDialog = null;
            }
            // requestPush returns true only when no renders remain, so the final result is
            // reported once, after the last render accepts.
            if (requestPush() && mPushAllowCall != null) {
                if (ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE) {
                    // The 2 passed here is what onGetModeratorStatus checks in statusItems[1];
                    // replies with any other value are ignored.
                    RemotePlayManager.getInstance().getModeratorStatus(
                            2, ConfigInit.getDmcUuid());
                } else {
                    mPushAllowCall.onPushAllow(true);
                }
            }
            break;
        // Any of these errors ends the chain: the toast is shown and the queue is refilled for a
        // new attempt.
        case RemoteCommandHelper.ERROR_INTERNEL_NO_SUCH_DMC:
        case RemoteCommandHelper.ERROR_INTERNEL_OUTPUT_IS_FALSE:
        case RemoteCommandHelper.ERROR_INTERNEL_SCREEN_INDEX_INVALID:
            if (mPushAllowCall != null) {
                mPushAllowCall.onSetPushEnabled();
            }
            MainApp.makeToast(R.string.push_error_not_allowed);
            reset();
            break;
        case RemoteCommandHelper.ERROR_INTERNEL_NOT_PRESENTER:
            // Unlike ERROR_INTERNEL_NO_SUCH_DMC to ERROR_INTERNEL_SCREEN_INDEX_INVALID, the queue is
            // reset before the callbacks, and the caller is also told the push is not allowed.
            reset();
            if (mPushAllowCall != null) {
                mPushAllowCall.onPushAllow(false);
                mPushAllowCall.onSetPushEnabled();
            }
            MainApp.makeToast(R.string.push_error_presenter_mode);
            break;
        default:
            break;
        }
    }

    @Override
    public void onGetModeratorStatus(String[] statusItems) {
        // Needs at least four items, with the second equal to 2 and the fourth giving the index. A
        // negative index refuses the push.
        if (statusItems.length > 3) {
            if (Integer.parseInt(statusItems[1]) == 2) {
                int index = Integer.parseInt(statusItems[3]);
                if (index < 0) {
                    MainApp.makeToast(R.string.push_error_not_allowed);
                } else {
                    // Push is refused only when display mode is DISPLAY_MODE_MUSIC or
                    // DISPLAY_MODE_VIDEO and the index is 1 to 4. For example, DISPLAY_MODE_MUSIC
                    // with index 3 is refused, while DISPLAY_MODE_MUSIC with index 5 is allowed.
                    if (((ConfigInit.getDisplayMode() != ConfigInit.DISPLAY_MODE_MUSIC) 
                            && (ConfigInit.getDisplayMode() != ConfigInit.DISPLAY_MODE_VIDEO)) 
                            || (index < 1) || (index > 4)) {
                        if (mPushAllowCall != null) {
                            mPushAllowCall.onPushAllow(true);
                        }
                    } else {
                        MainApp.makeToast(R.string.message_four_mode_push_not_allowed);
                    }
                }
            }
        }
    }

    public void setPushAllowCallBack (PushAllowCallBack callBack) {
        mPushAllowCall = callBack;
    }

    /**
     * Unregisters from RemotePlayManager and dismisses open password dialogs.
     * setPushProcessContext registers the instance again.
     */
    public void clear() {
        RemotePlayManager.getInstance().removeDmrRequestPushCallBack(this);
        if (mPwdDialog != null) {
            mPwdDialog.dismiss();
        }
        if (mRemotePasswordDialog != null) {
            mRemotePasswordDialog.dismiss();
        }
    }

    /**
     * In moderator mode, verification and LAN switching are skipped and the push requests start at
     * once. Otherwise four-screen display modes, and list pushes in projection mode
     * PROJECTION_MODE_MULTICAST, are refused before verification begins.
     */
    public void push(boolean bPushList) {
        // Determine if the current state for moderator authentication
        if (ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE) {
            requestPush();
        } else {
            if ((ConfigInit.getMultiScreenMode() == ConfigInit.MULTI_SCREEN_MODE_FOUR)
                    && ((ConfigInit.getDisplayMode() == ConfigInit.DISPLAY_MODE_MUSIC) 
                            || (ConfigInit.getDisplayMode() == ConfigInit.DISPLAY_MODE_VIDEO))) {
                MainApp.makeToast(R.string.message_four_mode_push_not_allowed);
            } else if ((ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST)
                    && bPushList) {
                MainApp.makeToast(R.string.message_feature_not_supported);
            } else {
                // Starts the chain; the remaining steps run from the handler as the replies
                // arrive.
                getDMRPushAllow();
            }
        }
    }

    /**
     * Only dialogs that are currently showing are dismissed and released.
     */
    public void dismissDlg() {
        if (comAlertDlg != null && comAlertDlg.isShowing()) {
            comAlertDlg.dismiss();
            comAlertDlg = null;
        }

        if (mPwdDialog != null && mPwdDialog.isShowing()) {
            mPwdDialog.dismiss();
            mPwdDialog = null;
        }
        if (mRemotePasswordDialog != null && mRemotePasswordDialog.isShowing()) {
            mRemotePasswordDialog.dismiss();
            mRemotePasswordDialog = null;
        }
    }

    /**
     * Clears both stored passwords of the render and removes its UUID from the pending queue, so
     * the current step does not reach it until the next reset.
     */
    public void resetDMRenderPwd(String uuid) {
        DMRender render = RemotePlayManager.getInstance().getRenderByUUID(uuid);
        if (render != null) {
            render.setPJControlPwd(null);
            render.setPJPushPwd(null);
        }
        if (mRenderList != null) {
            mRenderList.remove(uuid);
        }
    }
}

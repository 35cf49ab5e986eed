/*
 * Hosts two child lists, discovered projectors and saved profiles, in one container and switches
 * which is shown along with the matching bottom bar. Its view creation registers a connect
 * callback and a moderator callback with RemotePlayManager; onDestroyView removes them, and a
 * later onCreateView on the cached root registers the same instances again. A connect notification
 * reads an error code from forInfo[2], records the moderator state in ConfigInit and
 * RemotePlayManager, and forwards the DMR uuid to whichever list is visible. Static helpers turn a
 * serial string and a status into a category icon, and a DMR uuid into the status that indexes
 * those icons.
 */
package com.arcsoft.hitachi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.ProfileActivity;
import com.arcsoft.hitachi.activity.dialog.CommonAlertDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileManager;
import com.arcsoft.multicast.MulticastManager;

public class ProjectorFragment extends Fragment implements View.OnClickListener{

    /**
     * The category sits in the low three bits of the numeric serial; PROJECTOR_MASK_OEM_ID covers
     * bits 3 to 7.
     */
    public static final int PROJECTOR_MASK_CATEGORY_ID = 0x0007;
    public static final int PROJECTOR_MASK_OEM_ID = 0x00F8;
    public static final int PROJECTOR_OEM_ID_HITACHI_1 = 0x0000;
    public static final int PROJECTOR_OEM_ID_HITACHI_2 = 0x0080;

    public static final int RESET_QRCODE_MSG = 0x10;
    /**
     * Indexed by status, so only DMR_CONNECTED (1) gets the selected colour.
     */
    public static final int PROJECTOR_COLOR[] = {
            R.color.render_unselect,
            R.color.render_select,
            R.color.render_unselect,
    };

    /**
     * Rows are categories 0 to 3; columns are normal, selected and disabled, matching DMR_ONLINE,
     * DMR_CONNECTED and DMR_OFFLINE.
     */
    public static final int[][] PROJECTOR_CATEGORY_ICON = {
            {R.drawable.ic_device_standard_normal, R.drawable.ic_device_standard_select, R.drawable.ic_device_standard_disable},
            {R.drawable.ic_device_high_normal, R.drawable.ic_device_high_select, R.drawable.ic_device_high_disable},
            {R.drawable.ic_device_short_normal, R.drawable.ic_device_short_select, R.drawable.ic_device_short_disable},
            {R.drawable.ic_device_ultrashort_normal, R.drawable.ic_device_ultrashort_select, R.drawable.ic_device_ultrashort_disable},
    };
    public final static int DMR_ONLINE = 0;
    public final static int DMR_CONNECTED = 1;
    public final static int DMR_OFFLINE = 2;

    private Context context;

    private DiscoverListFragment mDiscoveryFragment;
    private ProfileListFragment mProfileFragment;
    private RemotePlayListener.DmrModeratorChangeCallBack mDmrModeratorChangeCallBack = null;
    private RemotePlayListener.DmrConnectCallBack dmrConnectCallBack = null;
    private View root;

    public static int getIconResource(String serial, int status) {
        // A serial that is not an integer leaves nSerial at 0 and so falls back to category 0.
        int nSerial = 0;
        Log.d("DMRender", "[TYPE]"+serial+", "+status);
        try {
            nSerial = Integer.parseInt(serial);
        } catch (NumberFormatException nfe) {
        }
        // Serial "130" gives 130 & 7 = 2, the third row; "6" gives 6, which is above 3 and becomes
        // 0. status must be 0 to 2, or the array lookup throws.
        int category = (nSerial & ProjectorFragment.PROJECTOR_MASK_CATEGORY_ID);
        if (category >3)
            category = 0;
        return PROJECTOR_CATEGORY_ICON[category][status];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First call inflates and runs initView, which registers the callbacks; later calls reuse
        // root and re-register the callbacks that onDestroyView removed.
        if (root == null) {
            context = inflater.getContext();
            root = inflater.inflate(R.layout.fragment_projector, null);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
            RemotePlayManager.getInstance().setDmrConnectCallBack(dmrConnectCallBack);
            RemotePlayManager.getInstance().setDmrModeratorChangeCallBack(mDmrModeratorChangeCallBack);
        }
        return root;
    }

    public void initView() {
        // Both children go into the same container, with the profile list hidden, so switching
        // needs only hide and show.
        mDiscoveryFragment = new DiscoverListFragment();
        mProfileFragment = new ProfileListFragment();
        getFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_projector_list, mDiscoveryFragment)
                .add(R.id.fragment_projector_list, mProfileFragment)
                .hide(mProfileFragment)
                .show(mDiscoveryFragment)
                .commit();
        root.findViewById(R.id.goto_profile_list).setOnClickListener(this);
        root.findViewById(R.id.goto_projector_list).setOnClickListener(this);
        root.findViewById(R.id.add_profile).setOnClickListener(this);
        mDiscoveryFragment.setProjectorFragment(this);

        // When any profile exists, the profile list is shown first.
        if (ProfileManager.getInstance().getProfileCount() > 0) {
            transactFragments(true);
        }

        // The callbacks are kept in fields so the same instances can be removed in onDestroyView
        // and registered again later.
        mDmrModeratorChangeCallBack = new RemotePlayListener.DmrModeratorChangeCallBack() {

            @Override
            public void onModeRatorUserChanged(String dmrUUID, String dmcUUID) {
                // only relevant in multi-screen projection mode (PROJECTION_MODE_MULTICAST)
                if (TextUtils.isEmpty(dmrUUID) || ConfigInit.getProjectionMode() != ConfigInit.PROJECTION_MODE_MULTICAST) {
                    return;
                }

                // Both lists are told about the change, even the hidden one.
                mDiscoveryFragment.projectionModeChange(dmrUUID);
                mProfileFragment.projectionModeChange(dmrUUID);
            }
        };

        dmrConnectCallBack = new RemotePlayListener.DmrConnectCallBack() {

            @Override
            public void onDmrNotify(String dmrUUID, String[] forInfo) {
                // Stays 2 when forInfo[2] is missing or not a number, and 2 matches neither
                // branch, so the notification is ignored; e.g. a third entry of "0" takes the
                // success path.
                int errorCode = 2;
                try {
                    errorCode = Integer.parseInt(forInfo[2]);
                } catch (Exception e) {
                }

                // 1: server full, 0: dispatched successfully
                if (errorCode == 1) {

                    MainApp.makeToast(R.string.message_connect_max_error);
                } else if (errorCode == 0) {
                    // forInfo[1] holds the moderator DMC uuid. An empty value or the literal
                    // "null" clears the moderator and sets MODERATORMODE_NONE.
                    if (!TextUtils.isEmpty(forInfo[1]) && !forInfo[1].equals("null")) {
                        // With no render selected, only the mode and uuid are recorded. Otherwise
                        // the discovery list is updated first, the profile list only when
                        // discovery returns false, and a toast follows.
                        if (!RemotePlayManager.getInstance().hasSelectedRender()) {
                            // Moderator mode is MODERATORMODE_SELF when the local side is
                            // moderator and MODERATORMODE_OTHER otherwise.
                            ConfigInit.setDMCModeratorMode(RemotePlayManager.getInstance().isLocalModerator() ? ConfigInit.MODERATORMODE_SELF : ConfigInit.MODERATORMODE_OTHER);
                            RemotePlayManager.getInstance().setModeRatorDmcUUID(forInfo[1]);
                        } else {
                            boolean bProjectionChange = mDiscoveryFragment.projectionModeChangeEx();
                            if (!bProjectionChange) {
                                mProfileFragment.projectionModeChangeEx();
                            }
                            ConfigInit.setDMCModeratorMode(RemotePlayManager.getInstance().isLocalModerator() ? ConfigInit.MODERATORMODE_SELF : ConfigInit.MODERATORMODE_OTHER);
                            RemotePlayManager.getInstance().setModeRatorDmcUUID(forInfo[1]);
                            MainApp.makeToast(R.string.message_moderator_on);
                        }
                    } else {
                        RemotePlayManager.getInstance().setModeRatorDmcUUID("");
                        ConfigInit.setDMCModeratorMode(ConfigInit.MODERATORMODE_NONE);
                    }

                    // Only the visible list gets dmrConnect; if neither is visible, the connect is
                    // dropped.
                    if (mDiscoveryFragment.isVisible()) {
                        mDiscoveryFragment.dmrConnect(dmrUUID);
                    } else if (mProfileFragment.isVisible()) {
                        mProfileFragment.dmrConnect(dmrUUID);
                    }
                }
            }

        };

        // Registered once both callbacks exist, since the manager may call either one straight
        // away.
        RemotePlayManager.getInstance().setDmrConnectCallBack(dmrConnectCallBack);
        RemotePlayManager.getInstance().setDmrModeratorChangeCallBack(mDmrModeratorChangeCallBack);
    }

    @Override
    public void onClick(View v) {
        // The two goto buttons switch lists; add_profile opens the editor for a new profile unless
        // the maximum is reached.
        switch (v.getId()){
            case R.id.goto_profile_list:
                transactFragments(true);
                break;
            case R.id.goto_projector_list:
                transactFragments(false);
                break;
            case R.id.add_profile:
                // At most PROFILE_COUNT_MAX profiles are allowed.
                if (ProfileManager.getInstance().getProfileCount() >= ProfileManager.PROFILE_COUNT_MAX) {
                    CommonAlertDialog error = new CommonAlertDialog(context);
                    error.setTitle(R.string.profile_error_info);
                    error.setMessage(R.string.message_add_profile_max);
                    error.show();
                    return;
                }
                //转跳添加页面
                Intent intent = new Intent(context, ProfileActivity.class);
                // A new empty profile is passed serialized under "profile". Because the activity
                // starts it with request code REQUEST_PROFILE_EDIT, the result goes to the
                // activity's onActivityResult.
                ProfileManager.Profile profile = new ProfileManager.Profile();

                Bundle bundle = new Bundle();
                bundle.putSerializable("profile", profile);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, ProfileActivity.REQUEST_PROFILE_EDIT);
                break;
            default:
                break;
        }
    }

    public void transactFragments(boolean bProfile) {
        // Does nothing when the requested list is already visible; otherwise it swaps the bottom
        // bars and the shown child in one step.
        if(bProfile && !mProfileFragment.isVisible()) {
            root.findViewById(R.id.bottom_projector).setVisibility(View.GONE);
            root.findViewById(R.id.bottom_profile).setVisibility(View.VISIBLE);
            getFragmentManager()
                    .beginTransaction()
                    .hide(mDiscoveryFragment)
                    .show(mProfileFragment)
                    .commit();
        } else if(!bProfile && !mDiscoveryFragment.isVisible()) {
            root.findViewById(R.id.bottom_projector).setVisibility(View.VISIBLE);
            root.findViewById(R.id.bottom_profile).setVisibility(View.GONE);
            getFragmentManager()
                    .beginTransaction()
                    .hide(mProfileFragment)
                    .show(mDiscoveryFragment)
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        // Removal uses the stored instances; the fields are kept so the next onCreateView can
        // register them again.
        RemotePlayManager.getInstance().removeDmrConnectCallBack(dmrConnectCallBack);
        RemotePlayManager.getInstance().removeDmrModeratorChangeCallBack(mDmrModeratorChangeCallBack);
        super.onDestroyView();
    }

    /**
     * In PROJECTION_MODE_DLNA a DMR is connected only if its uuid equals the recorded one;
     * otherwise the multicast manager's state decides. This method never returns DMR_OFFLINE.
     */
    public static int getConnectionStatus(String uuid) {
        // Defaults to online; it becomes DMR_CONNECTED only by the check below.
        int nDMRStatus = DMR_ONLINE;
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
                // equals is called on the recorded uuid, so a null uuid argument just compares
                // false.
                if(ConfigInit.getRecordDmrUuid().equals(uuid))
                    nDMRStatus = DMR_CONNECTED;
        } else {
            if (RemotePlayManager.getMulticastManager().getDMRenderConnectStateByUUID(uuid) == MulticastManager.ConnectState.Connected) {
                nDMRStatus = DMR_CONNECTED;
            }
        }
        return nDMRStatus;
    }

    /**
     * showMode SHOW_PROFILE targets the profile list and SHOW_DISCOVER the discovery list; other
     * values are ignored.
     * When wifiChanged is true, the target is only stored, not connected.
     */
    public void connectDmrForQRCode(int showMode, String ip, String name, boolean wifiChanged) {
        if (!wifiChanged) {
            if (showMode == ConfigInit.SHOW_PROFILE) {
                mProfileFragment.connectDmrForQRCode(ip, name);
            } else if (showMode == ConfigInit.SHOW_DISCOVER) {
                mDiscoveryFragment.connectDmrForQRCode(ip, name);
            }
        } else {
            // The ip and name are only stored on the chosen list, for use later.
            if (showMode == ConfigInit.SHOW_PROFILE) {
                mProfileFragment.setQRCodeDmrInfo(ip, name);
            } else if (showMode == ConfigInit.SHOW_DISCOVER) {
                mDiscoveryFragment.setQRCodeDmrInfo(ip, name);
            }
        }
    }
}

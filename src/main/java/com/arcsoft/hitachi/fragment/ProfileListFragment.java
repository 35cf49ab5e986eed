/*
 * Lists the saved projector profiles and lets the user connect, disconnect, edit or delete each
 * one. Each row's colour and icon come from a status: 2 when there is no Wi-Fi or no render at the
 * profile's IP, otherwise the value from ProjectorFragment. Broadcast receivers for render, Wi-Fi
 * and multicast changes, a preference listener and an observer on the profile table all feed back
 * into showProfileList or a plain adapter refresh. Connecting and disconnecting branch on
 * ConfigInit's projection mode (single DLNA or multicast), and can move members between the two
 * modes. A projector IP and device from a QR code are cached for eight seconds and connected on
 * the next list refresh that finds them.
 */
package com.arcsoft.hitachi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.ModeratorActivity;
import com.arcsoft.hitachi.activity.ProfileActivity;
import com.arcsoft.hitachi.activity.common.PushProcess;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.dialog.CommonAlertDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileDBAdapter;
import com.arcsoft.hitachi.provider.ProfileManager;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.utilis.LogUtils;
import com.arcsoft.multicast.MulticastManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The view and every receiver live from onCreateView to onDestroyView. The public connect and
 * mode-change methods read the adapter's current list, so they need a list that has already been
 * loaded.
 */
public class ProfileListFragment extends Fragment {
    private static final String TAG = "ProfileList";

    private ListView mProfileList;
    private ProfileAdapter mProfileAdapter;
    private RenderBroadcastReceiver mRenderReceiver;
    private WifiBroadcastReceiver mWifiReceiver;
    private ConfigChangeListener mPreferenceChangeListener;
    private MulticastBroadcastReceiver mMulticastReceiver;
    private ContentObserver mContentObserver;

    private ProfileManager mProfileManager;
    private TextView mMessageText;

    /**
     * Values of mCurState. INITIAL_STATE is held only until the first showProfileList call.
     */
    private static final int INITIAL_STATE = -1;
    private static final int NO_WIFI_STATE = 0;
    private static final int NO_RENDER_STATE = 1;
    private static final int HAVE_RENDER_STATE = 2;
    /**
     * Written only by showProfileList. NO_WIFI_STATE forces every profile to status 2 and makes
     * dmrClick return at once.
     */
    private int mCurState = INITIAL_STATE;  //0:没有wifi;1:没有renderp;2:有render
    private String mDmcName = null;
    private String mDmcMac = null;
    /**
     * Inflated once and kept on the fragment, so the same view tree and adapter are reused when
     * the fragment's view is recreated.
     */
    private View layout;
    private Activity context;

    /**
     * Both QR fields must be non-empty for showProfileList to try a connection. The handler clears
     * them when they expire, and connectQRCodeDmr clears them once it connects.
     */
    private String mQRCodeDmrIp;//二维码ip
    private String mQRCodeDmrDevice;//二维码DmrDevice
    private boolean bQRCodeConnect = false;//是否为二维码连接操作


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates the view and builds the adapter. Later calls reuse the kept view
        // and only register the listeners again, because onDestroyView removed them.
        if (layout == null) {
            context = getActivity();
            layout = context.getLayoutInflater().inflate(
                    R.layout.fragment_profilelist, null);
            init();
            registerReceiver();
        } else {
            // A view that still has a parent cannot be returned to a new container, so the kept
            // layout is detached from the old one first.
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null)
                parent.removeView(layout);
            registerReceiver();
        }

        // Both values are read again on every view creation and later passed to each
        // addRemoteMember call in dmrConnect.
        mDmcName = ConfigInit.getDmcName();
        mDmcMac = RemotePlayManager.getInstance().getDMCMac();
        return layout;
    }

    @Override
    public void onResume() {
        // Reloads the list on every resume, so edits made in ProfileActivity show up when the user
        // comes back.
        showProfileList();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registerReceiver call in onCreateView, so receivers never outlive the
        // view they update.
        unregisterReceiver();
        super.onDestroyView();
    }

    private void init() {
        mMessageText = (TextView) layout.findViewById(R.id.render_message);
        mProfileManager = ProfileManager.getInstance();
        mProfileAdapter = new ProfileAdapter(context);
        mProfileList = (ListView) layout.findViewById(R.id.list_profilelist);
        mProfileList.setAdapter(mProfileAdapter);
        // A long press asks before deleting. The press is consumed in every case, so it never also
        // acts as a click.
        mProfileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // A profile with status 1 cannot be deleted, and the press is swallowed without
                // showing a dialog.
                if (getProfileStatus(mProfileAdapter.getItem(position)) == 1){
                    return true;
                }

                CommonAlertDialog delete = new CommonAlertDialog(context);
                delete.setTitle(R.string.profile_warning_delete_title);
                delete.setMessage(R.string.profile_warning_delete);
                delete.setNegativeButtonListener(null);
                delete.setPositiveButtonListener(new CommonAlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog) {
                        // The position captured at press time is used to remove the row from the
                        // database and then from the adapter's list, so the row disappears without
                        // waiting for a reload.
                        ProfileManager.Profile profile = mProfileAdapter.getItem(position);
                        mProfileManager.delete(profile);
                        mProfileAdapter.deleteItem(position);
                        mProfileAdapter.notifyDataSetChanged();
                    }
                });
                delete.show();
                return true;
            }
        });
    }

    private int getProfileStatus(ProfileManager.Profile profile) {
        int status;
        // Example: with Wi-Fi present and a render found at profile.ip, the result is whatever
        // getConnectionStatus returns for profile.uuid. If Wi-Fi is missing or no render is found,
        // the result is 2 without any lookup.
        status = (mCurState == NO_WIFI_STATE || RemotePlayManager.getInstance().getRenderByIP(profile.ip) == null) ?
                2 :
                ProjectorFragment.getConnectionStatus(profile.uuid);
        return status;
    }

    /**
     * 从数据库重新更新各配置项
     */
    private void updateProfileItem() {
        // Walks the manager's current list and passes each profile to updateProfileItem before the
        // adapter takes the list.
        List<ProfileManager.Profile> profiles = mProfileManager.getProfileList();
        for (ProfileManager.Profile profile : profiles) {
            mProfileManager.updateProfileItem(profile);
        }
    }

    private void registerReceiver() {
        // Each registration is guarded by a null field, so a repeated call registers nothing
        // twice. unregisterReceiver nulls the fields again so the next call can register afresh.
        if (mRenderReceiver == null) {
            mRenderReceiver = new RenderBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.arcsoft.dlnaengine.renderchanged");
            getActivity().registerReceiver(mRenderReceiver, filter);
        }

        if (mWifiReceiver == null) {
            mWifiReceiver = new WifiBroadcastReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mFilter.addAction("android.net.wifi.STATE_CHANGE");
            getActivity().registerReceiver(mWifiReceiver, mFilter);
        }

        if (mPreferenceChangeListener == null) {
            mPreferenceChangeListener = new ConfigChangeListener();
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        }

        if (mMulticastReceiver == null) {
            mMulticastReceiver = new MulticastBroadcastReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("intent.action.MULTICAST_STATE_CHANGED");
            getActivity().registerReceiver(mMulticastReceiver, mFilter);
        }

        if (mContentObserver == null) {
            // The handler is created on the calling thread, so onChange, and with it
            // showProfileList, runs there. Any change under CONTENT_URI, including child URIs,
            // reloads the list.
            mContentObserver = new ContentObserver(new Handler()) {

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    showProfileList();
                }
            };
            getActivity().getContentResolver().registerContentObserver(ProfileDBAdapter.CONTENT_URI, true, mContentObserver);
        }

    }

    private void unregisterReceiver() {
        // Each listener is removed only if it is registered and then set to null, matching the
        // guards in registerReceiver.
        if (mRenderReceiver != null) {
            getActivity().unregisterReceiver(mRenderReceiver);
            mRenderReceiver = null;
        }

        if (mWifiReceiver != null) {
            getActivity().unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }

        if (mPreferenceChangeListener != null) {
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .unregisterOnSharedPreferenceChangeListener(
                            mPreferenceChangeListener);
            mPreferenceChangeListener = null;
        }

        if (mMulticastReceiver != null) {
            getActivity().unregisterReceiver(mMulticastReceiver);
            mMulticastReceiver = null;
        }

        if (mContentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    private void showProfileList() {
        // A null render list leaves the adapter's data untouched. An empty list still reloads the
        // profiles from the database.
        List<IXServerInfo> renders = RemotePlayManager.getInstance().getRenderList(getActivity());
        if (renders != null) {
            updateProfileItem();
            mProfileAdapter.update(mProfileManager.getProfileList());
        }
        // The "not found" message shows only when there are no saved profiles and no renders.
        // Example: 3 saved profiles and 0 renders still take the else branch, and the rows are
        // shown with status 2.
        if (mProfileAdapter.getCount() == 0 && (renders == null || renders.size() == 0)) {
            mMessageText.setText(R.string.message_projector_not_found);
            mMessageText.setVisibility(View.VISIBLE);
            mCurState = NO_RENDER_STATE;
        } else {
            mMessageText.setVisibility(View.GONE);
            mProfileList.setVisibility(View.VISIBLE);
            // With profiles or renders present, the state is decided by Wi-Fi alone, so
            // getProfileStatus and dmrClick read it on the next redraw or click.
            mCurState = SystemUtils.judgeWifiIsOK() ? HAVE_RENDER_STATE : NO_WIFI_STATE;
            mProfileAdapter.notifyDataSetChanged();
            // A pending QR code request is tried on each refresh that reaches this branch, until
            // it connects or expires.
            if (!TextUtils.isEmpty(mQRCodeDmrIp) && !TextUtils.isEmpty(mQRCodeDmrDevice)) {
                connectQRCodeDmr();
            }
        }
    }

    @SuppressLint("InflateParams")
    private class ProfileAdapter extends BaseAdapter {
        /**
         * Holds whatever list was last passed to update. It stays null until then, and getCount
         * returns 0 while it is null.
         */
        private List<ProfileManager.Profile> mData;
        private Context mContext;

        public ProfileAdapter(Context context) {
            mContext = context;
        }

        public void update(List<ProfileManager.Profile> data) {
            mData = data;
        }

        /**
         * Removes only from the adapter's list. The caller deletes the database row and triggers
         * the redraw itself.
         */
        public void deleteItem(int position) {
            if (mData != null)
                mData.remove(position);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        /**
         * Returns null only before any data has been set. Callers other than dmrClick use the
         * result without a null check.
         */
        @Override
        public ProfileManager.Profile getItem(int position) {
            return mData != null ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. The child views are looked up once per new row and kept in the
            // tag, while the listeners and texts below are set again on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_profile, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.profileName = (TextView) convertView.findViewById(R.id.profile_name);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                holder.deviceIp = (TextView) convertView.findViewById(R.id.device_ip);
                holder.indicator = (ImageView) convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listeners are rebuilt on each bind because a recycled row may now show a
            // different position.
            holder.indicator.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The status is read when the row is tapped, not when it was drawn, so a later
                    // change in connection state is respected.
                    ProfileManager.Profile profile = mProfileAdapter.getItem(position);
                    int status = getProfileStatus(profile);
                    if (status == 1) {
                        MainApp.makeToast(R.string.profile_warning_edit);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("profile", profile);
                        // Status 0 opens the editor with keep_projector_info set. Request code
                        // REQUEST_PROFILE_EDIT goes through the activity, so the activity receives
                        // the result.
                        if (status == 0) {
                            bundle.putBoolean("keep_projector_info", true);
                        }
                        Intent intent = new Intent(v.getContext(), ProfileActivity.class);
                        intent.putExtras(bundle);
                        getActivity().startActivityForResult(intent, ProfileActivity.REQUEST_PROFILE_EDIT);
                    }
                }
            });

            // Tapping the icon toggles the connection through dmrClick, which applies the mode
            // rules.
            holder.icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dmrClick(position);
                }
            });

            ProfileManager.Profile profile = mProfileAdapter.getItem(position);
            holder.profileName.setText(profile.name);
            holder.deviceName.setText(profile.device);
            holder.deviceIp.setText(profile.ip);
            int status = getProfileStatus(profile);
            // The status is used as an index into ProjectorFragment.PROJECTOR_COLOR, so that array
            // must cover every value getProfileStatus can return (0, 1 and 2 here).
            holder.profileName.setTextColor(getActivity().getResources().getColor(ProjectorFragment.PROJECTOR_COLOR[status]));
            holder.icon.setBackgroundResource(ProjectorFragment.getIconResource(profile.serialNumber, status));

            return convertView;
        }

        private class ViewHolder {
            public ImageView icon;
            public TextView profileName;
            public TextView deviceName;
            public TextView deviceIp;
            public ImageView indicator;
        }

        public List<ProfileManager.Profile> getProfileList() {
            return mData;
        }
    }

    private class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // If the extra is missing, the default 1 equals WIFI_STATE_DISABLED, so it is
                // treated as Wi-Fi off. The list is refreshed unless it already shows no Wi-Fi.
                int nowState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 1);
                if (nowState == WifiManager.WIFI_STATE_DISABLED) {
                    if (mCurState != NO_WIFI_STATE) {
                        showProfileList();
                    }
                }
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    if (isConnected) {
                        if (mCurState == NO_WIFI_STATE) {
                            showProfileList();
                        }
                    }
                }
            }

        }
    }

    private class RenderBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.arcsoft.dlnaengine.renderchanged")) {

                String uuid = intent.getStringExtra("dmruuid");
                // A missing type defaults to -1, which skips the lost-render handling but still
                // clears the cache and refreshes below.
                int type = intent.getIntExtra("type", -1);
                // Type 2 is handled as a lost render. In single mode a render with status 1 is
                // disconnected by UUID, and the multicast manager is told in both modes.
                if (type == 2) {
                    if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
                        if (ProjectorFragment.getConnectionStatus(uuid) == 1) {
                            disconnectDmr(uuid, "");
                        }
                    }
                    RemotePlayManager.getMulticastManager().onProjectorLost(uuid);
                }
                // Runs for every render change, so a name cached for that UUID is dropped and the
                // rows are rebuilt against the new render list.
                RemotePlayManager.getInstance().removeDmrNameFromCache(uuid);
                showProfileList();
            }
        }
    }

    /**
     * 点击投影机连接
     */
    private void dmrClick(int position) {
        // Without Wi-Fi nothing can be connected or disconnected, so the tap does nothing.
        if (mCurState == NO_WIFI_STATE) {
            return;
        }
        ProfileManager.Profile profile = mProfileAdapter.getItem(position);
        if (profile != null) {
            //if profile is exist
            int ret = getProfileStatus(profile);
            // Status 2 means no render answers at the profile's IP, so there is nothing to connect
            // or toggle.
            if (ret == 2) return;
            // The render passed to sendDmcState is looked up by the profile's UUID, while the
            // availability checks go by IP.
            DMRender render = RemotePlayManager.getInstance().getRenderByUUID(profile.uuid);
            if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
                String uuid = ConfigInit.getRecordDmrUuid();
                DMRender oldRender = RemotePlayManager.getInstance().getRenderByUUID(uuid);
                // No recorded render (or a recorded UUID no render matches) means this tap is a
                // fresh single connection.
                if (oldRender == null) {
                    DMRender newRender = RemotePlayManager.getInstance().getRenderByIP(profile.ip);
                    if (newRender != null) {
                        RemotePlayManager.getInstance().sendDmcState(render);
                    }
                } else {
                    // Single mode with a different recorded render: the new render is only asked
                    // to join while presenter (moderator) mode is off. Tapping the recorded render
                    // itself disconnects it.
                    if (!profile.ip.equals(oldRender.getIp())) {
                        if (ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE) {
                            MainApp.makeToast(R.string.message_moderator_mode_multicast_not_allowed);
                        } else {
                            RemotePlayManager.getInstance().sendDmcState(render);
                        }

                    } else {
                        disconnectDmr(profile);
                    }
                }
            } else if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {

                MulticastManager.ConnectState state = RemotePlayManager.getMulticastManager().getDMRenderConnectState(profile.ip);
                // Multicast mode: a disconnected render may join only when fewer than 4 are
                // selected and remote play is not running. A connected one is disconnected, and
                // any other state is ignored.
                if (state == MulticastManager.ConnectState.DisConnect) {//new dmc
                    if (RemotePlayManager.getMulticastManager().getSelectDMRenderCount() == 4) {
                        MainApp.makeToast(R.string.message_multicast_max);
                    } else {
                        if (RemotePlayManager.getInstance().isRemotePlayEnabled()) {
                            MainApp.makeToast(R.string.message_pj_connected_error);
                        } else {
                            RemotePlayManager.getInstance().sendDmcState(render);
                        }
                    }
                } else if (state == MulticastManager.ConnectState.Connected) { //old dmc, disconnect!
                    disconnectDmr(profile);
                }
            }
        }
    }

    /**
     * In single mode with nothing recorded, the render at the profile's IP becomes the recorded
     * one. A different IP turns the old and new renders into multicast members and switches to
     * PROJECTION_MODE_MULTICAST with presenter mode off. The same IP changes nothing beyond the
     * toast. In multi mode only a disconnected render is added.
     */
    public void dmrConnect(String dmrUUid) {
        // Only a UUID found in the adapter's list has any effect. An unknown UUID returns
        // silently, without a toast, and leaves bQRCodeConnect unchanged.
        ProfileManager.Profile profile = selectProfile(dmrUUid);
        if (profile != null) {
            if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) { //单投
                String uuid = ConfigInit.getRecordDmrUuid();
                DMRender oldRender = RemotePlayManager.getInstance().getRenderByUUID(uuid);
                if (oldRender == null) {
                    DMRender newRender = RemotePlayManager.getInstance().getRenderByIP(profile.ip);
                    if (newRender != null) {
                        // The recorded IP is cleared and the new UUID recorded before
                        // updateSelectedRender is called.
                        ConfigInit.setRecordDmrIp("");
                        ConfigInit.setRecordDmrUuid(newRender.getUUID());
                        RemotePlayManager.getInstance().updateSelectedRender();
                    }
                } else {
                    // Both renders are added as members with this device's name and MAC, so the
                    // switch to multicast starts with two members.
                    if (!profile.ip.equals(oldRender.getIp())) {
                        RemotePlayManager.getMulticastManager().addRemoteMember(uuid, oldRender.getIp(), mDmcName, mDmcMac);
                        RemotePlayManager.getMulticastManager().addRemoteMember(profile.uuid, profile.ip, mDmcName, mDmcMac);
                        ConfigInit.setProjectionMode(ConfigInit.PROJECTION_MODE_MULTICAST);
                        ConfigInit.setPresenterMode(false);
                    }
                }
            } else { //多投
                MulticastManager.ConnectState state = RemotePlayManager.getMulticastManager().getDMRenderConnectState(profile.ip);
                if (state == MulticastManager.ConnectState.DisConnect) {
                    RemotePlayManager.getMulticastManager().addRemoteMember(profile.uuid, profile.ip, mDmcName, mDmcMac);
                }
            }

            // The toast text depends on whether the connection came from a QR code, and the flag
            // is reset so the next connection gets the normal message.
            mProfileAdapter.notifyDataSetChanged();
            MainApp.makeToast(bQRCodeConnect ? R.string.qrcode_message_success : R.string.message_projector_connected);
            bQRCodeConnect = false;
        }
    }

    /**
     * 投影机的UUID包含在多投列表中，基于对多投列表的遍历，需要把可能存在的投影机从多投列表中移除。
     *
     * @param dmrUUID 选中的投影机的UUID
     */
    public boolean projectionModeChange(String dmrUUID) {
        boolean bChange = false;
        HashMap<String, String> uuidMap;
        HashMap<String, String> map = RemotePlayManager.getMulticastManager().getUUIDMap();
        // The loop walks a clone, so it keeps a fixed set of UUIDs even if disconnectDmr changes
        // the multicast map.
        uuidMap = (HashMap<String, String>) map.clone();
        Iterator<String> keys = uuidMap.keySet().iterator();
        List<ProfileManager.Profile> list = mProfileAdapter.getProfileList();
        while (keys.hasNext()) {
            String uuid = keys.next();
            for (ProfileManager.Profile profile : list) {
                // Every listed profile in the map except dmrUUID is disconnected, with one toast
                // per disconnect. Example: members {A, B, C} with dmrUUID B disconnect A and C,
                // and the result is true.
                if (profile.uuid.equals(uuid) && !profile.uuid.equals(dmrUUID)) {
                    disconnectDmr(profile);
                    bChange = true;
                    MainApp.makeToast(R.string.message_moderator_on);
                }
            }
        }
        return bChange;
    }

    private void disconnectDmr(ProfileManager.Profile profile) {
        // Single mode clears the recorded render entirely. Presenter (moderator) mode and the
        // presenter flag are dropped because there is no longer a target.
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
            ConfigInit.setRecordDmrIp("");
            ConfigInit.setRecordDmrUuid("");
            RemotePlayManager.getInstance().updateSelectedRender();
            // The moderator list is cleared only when a moderator mode was active, in the same
            // step that resets the mode.
            if (ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE) {
                ConfigInit.setDMCModeratorMode(ConfigInit.MODERATORMODE_NONE);
                ModeratorActivity.getModeratorDmcInfoList().clear();
            }
            ConfigInit.setPresenterMode(false);
            ConfigInit.setPresenterUUid("");
        } else if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            // Multicast mode: the render is sent a close notice with this device's UUID, but only
            // if it can still be found. The member is removed either way.
            DMRender renderClose = RemotePlayManager.getInstance().getRenderByUUID(profile.uuid);
            if (renderClose != null) {
                RemoteCommandHelper.notifyDmcClose(renderClose, ConfigInit.getDmcUuid());
            }
            RemotePlayManager.getMulticastManager().removeRemoteMember(profile.uuid, profile.ip);
            // When one member remains, projection is interrupted and that member becomes the
            // single recorded render in DLNA mode. It keeps presenter mode only if it was the
            // presenter.
            if (RemotePlayManager.getMulticastManager().getSelectDMRenderCount() == 1) {
                RemotePlayManager.getInstance().interruptProjection();
                HashMap<String, String> map = RemotePlayManager.getMulticastManager().getUUIDMap();
                // The remaining member is taken from the multicast map and removed from it as
                // well, so single mode has no multicast member left.
                String uuid = map.keySet().iterator().next();
                DMRender render = RemotePlayManager.getInstance().getRenderByUUID(uuid);
                RemotePlayManager.getMulticastManager().removeRemoteMember(uuid, render.getIp());
                ConfigInit.setRecordDmrIp("");
                ConfigInit.setRecordDmrUuid(uuid);
                RemotePlayManager.getInstance().updateSelectedRender();
                ConfigInit.setProjectionMode(ConfigInit.PROJECTION_MODE_DLNA);
                if (uuid.equals(ConfigInit.getPresenterUUid()))
                    ConfigInit.setPresenterMode(true);
                else {
                    ConfigInit.setPresenterMode(false);
                    ConfigInit.setPresenterUUid("");
                }
            }
        }

        // Runs in both modes: the stored render password and the control UUID for this profile are
        // reset, and the rows are redrawn with the new status.
        PushProcess.getInstance().resetDMRenderPwd(profile.uuid);
        ConfigInit.resetControlDmrUUID(profile.uuid);
        mProfileAdapter.notifyDataSetChanged();
    }

    /**
     * Same rules as disconnectDmr(Profile), keyed by UUID and IP for callers that have no profile.
     * The render-lost path passes an empty IP, and it only does so in single mode, where the IP is
     * not used. A projector IP recorded by a tag stays, so that the tag's projector is still
     * selected once it appears.
     */
    private void disconnectDmr(String strUUID, String strIP) {
        if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
            // Unlike the profile variant, the recorded IP is not cleared here, only the UUID.
            ConfigInit.setRecordDmrUuid("");
            RemotePlayManager.getInstance().updateSelectedRender();
            if (ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE) {
                ConfigInit.setDMCModeratorMode(ConfigInit.MODERATORMODE_NONE);
                ModeratorActivity.getModeratorDmcInfoList().clear();
            }
            ConfigInit.setPresenterMode(false);
            ConfigInit.setPresenterUUid("");
        } else if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
            DMRender renderClose = RemotePlayManager.getInstance().getRenderByUUID(strUUID);
            if (renderClose != null) {
                RemoteCommandHelper.notifyDmcClose(renderClose, ConfigInit.getDmcUuid());
            }
            RemotePlayManager.getMulticastManager().removeRemoteMember(strUUID, strIP);
            if (RemotePlayManager.getMulticastManager().getSelectDMRenderCount() == 1) {
                RemotePlayManager.getInstance().interruptProjection();
                HashMap<String, String> map = RemotePlayManager.getMulticastManager().getUUIDMap();
                String uuid = map.keySet().iterator().next();
                DMRender render = RemotePlayManager.getInstance().getRenderByUUID(uuid);
                RemotePlayManager.getMulticastManager().removeRemoteMember(uuid, render.getIp());
                ConfigInit.setRecordDmrIp("");
                ConfigInit.setRecordDmrUuid(uuid);
                RemotePlayManager.getInstance().updateSelectedRender();
                ConfigInit.setProjectionMode(ConfigInit.PROJECTION_MODE_DLNA);
                if (uuid.equals(ConfigInit.getPresenterUUid()))
                    ConfigInit.setPresenterMode(true);
                else {
                    ConfigInit.setPresenterMode(false);
                    ConfigInit.setPresenterUUid("");
                }
            }
        }

        PushProcess.getInstance().resetDMRenderPwd(strUUID);
        ConfigInit.resetControlDmrUUID(strUUID);
        mProfileAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first profile whose UUID matches. Profiles with a null UUID
     * are skipped, and null means no match.
     */
    private ProfileManager.Profile selectProfile(String dmrUUID) {
        List<ProfileManager.Profile> list = mProfileAdapter.getProfileList();

        for (int i = 0; i < list.size(); i++) {
            ProfileManager.Profile profile = list.get(i);
            if (profile.uuid != null && profile.uuid.equals(dmrUUID)) {
                return profile;
            }
        }
        return null;
    }

    private class MulticastBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i(TAG, "action = " + action);
            if (action.equals("intent.action.MULTICAST_STATE_CHANGED")) {
                // A multicast change only redraws the rows so that statuses are recomputed. The
                // list itself is not reloaded.
                if (mProfileAdapter != null) {
                    mProfileAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class ConfigChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            // Only a change to the sort setting or to the recorded render UUID reloads the list.
            // Other preference keys are ignored.
            if (key.equals("settings_sort_profile") || key.equals("dmr_uuid")) {
                showProfileList();
            }
        }

    }

    public void connectDmrForQRCode(String ip, String dmrDevice) {
        List<ProfileManager.Profile> list = mProfileAdapter.getProfileList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ProfileManager.Profile profile = list.get(i);
                // The first profile matching both IP and device decides the result. Later matches
                // are never checked.
                if (profile.ip != null && profile.ip.equals(ip) && profile.device.equals(dmrDevice)) {
                    int status = getProfileStatus(profile);
                    // Only status 0 leads to a connection attempt. The flag is set before dmrClick
                    // so that dmrConnect shows the QR code success message.
                    if (status == 0) {
                        bQRCodeConnect = true;
                        dmrClick(i);
                    } else {
                        // Status 2 shows the failure toast and status 1 shows the
                        // qrcode_message_connected toast. Neither path attempts a connection.
                        MainApp.makeToast(status == 2 ? R.string.qrcode_message_fail : R.string.qrcode_message_connected);
                    }
                    return;
                }
            }
        }
        // Reached when there is no list yet or no profile matches both IP and device.
        MainApp.makeToast(R.string.message_projector_not_found);
    }


    /**
     * MSG_CANCEL_QRCODE_DMR is the message id that clears the cached QR code target, and
     * MSG_QRCODE_DMR_EXPIRE_TIME is its delay in milliseconds.
     */
    private static final int MSG_CANCEL_QRCODE_DMR = 0x10;
    private static final int MSG_QRCODE_DMR_EXPIRE_TIME = 8000;

    /**
     * Created along with the fragment, so the expiry runs on that thread's looper, the same thread
     * that reads the cache in showProfileList.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CANCEL_QRCODE_DMR) {
                mQRCodeDmrIp = null;
                mQRCodeDmrDevice = null;
            }
        }
    };

    /**
     * 缓存8秒时间可连接的Dmr Ip，供搜索Dmr时使用
     */
    public void setQRCodeDmrInfo(String ip, String deviceName) {
        // Any pending expiry is cancelled, so each new QR code gets a full 8000 ms. Example: set
        // at 0 s and again at 5 s, the cache clears at 13 s, not at 8 s.
        handler.removeMessages(MSG_CANCEL_QRCODE_DMR);
        mQRCodeDmrIp = ip;
        mQRCodeDmrDevice = deviceName;
        handler.sendEmptyMessageDelayed(MSG_CANCEL_QRCODE_DMR, MSG_QRCODE_DMR_EXPIRE_TIME);
    }

    private void connectQRCodeDmr() {
        List<ProfileManager.Profile> list = mProfileAdapter.getProfileList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ProfileManager.Profile profile = list.get(i);
                if (profile.ip != null) {
                    // The cache is cleared only after a successful start with status 0. For status
                    // 1 or 2 it stays, so a later refresh within the window can retry.
                    if (profile.ip.equals(mQRCodeDmrIp) && profile.device.equals(mQRCodeDmrDevice)) {
                        int status = getProfileStatus(profile);
                        if (status == 0) {
                            bQRCodeConnect = true;
                            dmrClick(i);
                            mQRCodeDmrIp = null;
                            mQRCodeDmrDevice = null;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * 断开当前已连接的投影机
     *
     * @return 是否断开了投影机
     */
    public boolean projectionModeChangeEx() {

        boolean bDisConnectDmr = false;
        HashMap<String, String> uuidMap = new HashMap<String, String>();
        List<ProfileManager.Profile> list = mProfileAdapter.getProfileList();
        //单投时取记录的投影机，多投时取多投列表
        if ((ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA)) {
            // Single mode builds a one-entry map from the recorded UUID and IP. If nothing is
            // recorded, the UUID is empty and is skipped below.
            uuidMap.put(ConfigInit.getRecordDmrUuid(), ConfigInit.getRecordDmrIp());
        } else {
            HashMap<String, String> map = RemotePlayManager.getMulticastManager().getUUIDMap();
            // Cloned for the same reason as in projectionModeChange. If removing members leaves
            // one, that member is moved to single mode, and when the loop reaches it, the
            // single-mode branch clears it too.
            uuidMap = (HashMap<String, String>) map.clone();
        }

        Iterator<String> keys = uuidMap.keySet().iterator();
        while (keys.hasNext()) {
            String uuid = keys.next();
            if (TextUtils.isEmpty(uuid)) {
                continue;
            }
            // For each UUID, the first matching profile is disconnected and the search stops. A
            // UUID with no listed profile is left connected.
            for (ProfileManager.Profile profile : list) {
                if (profile != null && !TextUtils.isEmpty(profile.uuid) && profile.uuid.equals(uuid)) {
                    disconnectDmr(profile);
                    bDisConnectDmr = true;
                    break;
                }
            }
        }

        // True if at least one profile was disconnected, whichever mode it was in.
        return bDisConnectDmr;
    }

}

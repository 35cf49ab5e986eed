/*
 * Lists the discovered projectors that are not yet saved as profiles and lets the user connect,
 * disconnect or save each one. showRenderList rebuilds the list from RemotePlayManager's render
 * list minus the saved profile UUIDs and picks one of three display states. Two render and wifi
 * receivers, a multicast receiver, a preference listener and a profile content observer drive
 * reloads or redraws; all are registered in onCreateView and removed in onDestroyView. Connect and
 * disconnect branch on the projection mode in ConfigInit: single (DLNA) mode records one renderer
 * UUID, multicast mode keeps members in MulticastManager, and dropping to one member switches back
 * to single mode. A scanned QR code's ip and name wait in fields until a reload finds the matching
 * device or the handler timeout clears them.
 */
package com.arcsoft.hitachi.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
 *[Description]
 * 添加device
 * 
 */      
public class DiscoverListFragment extends Fragment {
	private static final String TAG = "DiscoverList";
	/**
	 * Values of mCurState; the wifi receiver compares against NO_WIFI_STATE to decide whether a
	 * wifi event needs a reload.
	 */
	private static final int NO_WIFI_STATE = 0;
	private static final int NO_RENDER_STATE = 1;
	private static final int HAVE_RENDER_STATE = 2;
	
	/**
	 * Inflated once and kept across view recreation, so the same view object is returned by each
	 * onCreateView.
	 */
	private View layout;
	private TextView mMessageText;
	private ListView mRenderList;
	private DMRenderAdapter mRenderAdapter;
	/**
	 * Starts at -1 so it matches none of the three states until the first showRenderList.
	 */
	private int  mCurState = -1;
	private RenderBroadcastReceiver mRenderReceiver;
	private WifiBroadcastReceiver mWifiReceiver;
	/**
	 * Filtered renderer list read by the click, connect and disconnect helpers. After a reload
	 * with devices it is the very list the adapter holds, so an index into it is also an adapter
	 * position.
	 */
	private List<IXServerInfo> mData = new ArrayList<IXServerInfo>();
	/**
	 * When true, dmrConnect also queries the display mode after recording a first renderer in
	 * single mode.
	 */
	private boolean mNeedSyncState = true;
	private ConfigChangeListener mPreferenceChangeListener;
	private MulticastBroadcastReceiver mMulticastReceiver;
	/**
	 * Controller name and MAC, refreshed on each onCreateView and passed along whenever dmrConnect
	 * adds multicast members.
	 */
	private String mDmcName = null;
	private String mDmcMac = null;
	/**
	 * Pending QR target; set by setQRCodeDmrInfo and cleared once matched, handed to
	 * ProjectorFragment, or timed out by the handler.
	 */
	private String mQRCodeDmrIp;
	private String mQRCodeDmrName;
	private ProjectorFragment mProjectorFragment;
	/**
	 * Makes the next dmrConnect toast the QR success message instead of the plain connected
	 * message; reset after that toast.
	 */
	private boolean bQRCodeConnect;
	/**
	 * UUIDs of saved profiles, used to hide already-added devices from the list.
	 */
	private ArrayList<String> mProfileList;
	private ProfileManager mProfileManager;
	private ContentObserver mContentObserver;
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call inflates and initializes; later calls reuse the kept view. Both paths
		// register listeners, because onDestroyView unregisters them, and both reload the list.
		if ( layout == null ) {
    		layout = inflater.inflate(R.layout.fragment_discoverlist, null);
			init();
			registerReceiver();
    		showRenderList();
    	} else {
    		// A kept view may still be attached to the previous container, and Android rejects
    		// adding a view that already has a parent, so it is detached first.
    		ViewGroup parent = (ViewGroup)layout.getParent();
    		if ( parent != null ) {
    			parent.removeView(layout);
    		}
    		registerReceiver();
    		showRenderList();
    	}
		// Refreshed on every view creation; only dmrConnect reads these, when adding multicast
		// members.
		mDmcName = ConfigInit.getDmcName();
		mDmcMac = RemotePlayManager.getInstance().getDMCMac();
    	return layout;
	}

	@Override
	public void onDestroyView() {
		// Unregistered before super while getActivity is still available; the null checks in
		// unregisterReceiver make a repeated call harmless.
		unregisterReceiver();
		super.onDestroyView();
	}

	/**
	 * Runs once per inflated layout; the adapter uses the activity as its context for inflating
	 * rows.
	 */
	private void init() {
		mProfileManager = ProfileManager.getInstance();
		mMessageText=(TextView)layout.findViewById(R.id.render_message);
		mRenderList=(ListView)layout.findViewById(R.id.list_discoverlist);
		mRenderAdapter = new DMRenderAdapter(getActivity());
		mRenderList.setAdapter(mRenderAdapter);
	}

	/**
	 * Reloads the list and sets mCurState to one of the three states, then tries to resolve a
	 * pending QR target when devices or profiles exist.
	 */
	private void showRenderList() {
		
		// Cleared first so that in the no-wifi branch the click and QR helpers see an empty list.
		mData.clear();
		if(!SystemUtils.judgeWifiIsOK()){
			mRenderAdapter.update(null);
			mRenderAdapter.notifyDataSetChanged();
	        mMessageText.setText(R.string.message_wifi_not_connect);
	        mMessageText.setVisibility(View.VISIBLE);
	        mRenderList.setVisibility(View.GONE);
	        mCurState = NO_WIFI_STATE;
		} else {
			// Counts profiles that updateProfileItem reports true for; a non-zero count sends a
			// pending QR target to ProjectorFragment instead of connecting from this list.
			int profileQRCode = 0;
			mData = RemotePlayManager.getInstance().getRenderList(getActivity());
			ArrayList<ProfileManager.Profile> profiles = mProfileManager.getProfileList();
			
			if ( mData != null ) {
				IXServerInfo serverInfo = null;
				for ( ProfileManager.Profile profile : profiles ) {
					if ( mProfileManager.updateProfileItem(profile) ) {
						profileQRCode++;
					}
				}
				// Read after the profile updates so the UUID list reflects them.
				mProfileList = mProfileManager.getUUIDList();
				List<IXServerInfo> data = new ArrayList<IXServerInfo>();
				// Builds a new list instead of editing mData in place; an entry whose UUID belongs
				// to a saved profile is added and then removed again, so only unsaved devices
				// remain. Example: renders A, B, C with a saved profile for B gives [A, C].
				for ( int i = 0, n = mData.size(); i < n; i++ ) {
					serverInfo = mData.get(i);
					ProjectorFragment.getConnectionStatus(serverInfo.getUUId());
					if ( serverInfo != null ) {
						data.add(serverInfo);
						//移除 已添加的设备 
						if ( mProfileList.contains(serverInfo.getUUId()) ) {
							data.remove(serverInfo);
						}
					}
				}
				mData = data;
			}
			
			// The not-found message shows only when there are neither unsaved devices nor saved
			// profiles; with profiles but no unsaved devices the list is shown empty in
			// HAVE_RENDER_STATE.
			if ( mData != null && mData.size() == 0 && profiles.size() == 0) {
				mRenderAdapter.update(null);
				mRenderAdapter.notifyDataSetChanged();
		        mMessageText.setText(R.string.message_projector_not_found);
		        mMessageText.setVisibility(View.VISIBLE);
		        mRenderList.setVisibility(View.GONE);
		        mCurState = NO_RENDER_STATE;
			} else {
				mMessageText.setVisibility(View.GONE);
		        mRenderList.setVisibility(View.VISIBLE);
				mRenderAdapter.update(mData);
				mRenderAdapter.notifyDataSetChanged();
				mCurState = HAVE_RENDER_STATE;
				
				// Runs only while a QR target is pending, and both its ip and name must be
				// non-empty.
				if ( !TextUtils.isEmpty(mQRCodeDmrIp) && !TextUtils.isEmpty(mQRCodeDmrName) ) {
					// When a profile matched, ProjectorFragment switches fragments and connects
					// the target with SHOW_PROFILE, and the target is cleared here. Otherwise
					// connectQRCodeDmr searches the unsaved list and clears the target only on a
					// match.
					if ( profileQRCode > 0 && mProjectorFragment != null) {
						mProjectorFragment.transactFragments(true);
						mProjectorFragment.connectDmrForQRCode(ConfigInit.SHOW_PROFILE, mQRCodeDmrIp, mQRCodeDmrName, true);
						mQRCodeDmrIp = null;
						mQRCodeDmrName = null;
					} else {
						connectQRCodeDmr();
					}
				}
			}
		}
	}

	public void setNeedSyncState(boolean sync) {
		mNeedSyncState = sync;
	}
	/**
	 * 注册broadcast receiver
	 */
	private void registerReceiver() {
		// Each registration is guarded by its field, so a repeated onCreateView without
		// onDestroyView does not register twice; unregisterReceiver nulls the fields so they can
		// be registered again.
		if ( mRenderReceiver == null ) {
			mRenderReceiver = new RenderBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.arcsoft.dlnaengine.renderchanged");
			getActivity().registerReceiver(mRenderReceiver, filter);
		}
		if ( mWifiReceiver == null ) {
			mWifiReceiver = new WifiBroadcastReceiver();
	        IntentFilter mFilter = new IntentFilter(); 
	        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); 
	        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			getActivity().registerReceiver(mWifiReceiver, mFilter);
		}
		if ( mPreferenceChangeListener == null ) {
			mPreferenceChangeListener = new ConfigChangeListener();
			PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
		}
		if ( mMulticastReceiver == null ) {
			mMulticastReceiver = new MulticastBroadcastReceiver();
			IntentFilter mFilter = new IntentFilter(); 
			mFilter.addAction("intent.action.MULTICAST_STATE_CHANGED"); 
			getActivity().registerReceiver(mMulticastReceiver, mFilter);
		}
		// Watches the profile table and its descendant URIs; any profile insert, update or delete
		// reloads the list, so a newly saved device drops out. The Handler binds to the thread
		// calling this method, so onChange runs there.
		if ( mContentObserver == null ) {
			mContentObserver = new ContentObserver(new Handler()) {

				@Override
				public void onChange(boolean selfChange, Uri uri) {
					showRenderList();
				}
				
			};
			getActivity().getContentResolver().registerContentObserver(ProfileDBAdapter.CONTENT_URI, true, mContentObserver);
		}
	}
	/**
	 * 取消注册broadcast receiver
	 */
	private void unregisterReceiver() {
		if ( mRenderReceiver != null ) {
			getActivity().unregisterReceiver(mRenderReceiver);
			mRenderReceiver = null;
		}
		
		if ( mWifiReceiver != null ) {
			getActivity().unregisterReceiver(mWifiReceiver);
			mWifiReceiver = null;
		}
		
		if ( mPreferenceChangeListener != null ) {
			PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
			mPreferenceChangeListener = null;
		}
		if ( mMulticastReceiver != null ) {
			getActivity().unregisterReceiver(mMulticastReceiver);
			mMulticastReceiver = null;
		}
		if ( mContentObserver != null ) {
			getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
			mContentObserver = null;
		}
	}
	/**
	 * dmr连接
	 * @param dmrUUid
	 */
	public void dmrConnect(String dmrUUid) {
		// Called by other code once a renderer should be recorded as connected. The UUID is looked
		// up in the filtered list, and nothing happens when it is absent.
		IXServerInfo info = selectIXServerInfoForUUid(dmrUUid);

		if ( info != null ) {
			// Single mode with nothing recorded records this renderer. With a different one
			// recorded, both become multicast members and the mode switches to multicast with
			// presenter mode off. Reconnecting the recorded renderer changes no state but still
			// redraws and toasts.
			if ( ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA ) {
				String uuid = ConfigInit.getRecordDmrUuid();
				if ( TextUtils.isEmpty(uuid) ) {
					ConfigInit.setRecordDmrIp("");
					ConfigInit.setRecordDmrUuid(info.getUUId());
					RemotePlayManager.getInstance().updateSelectedRender();
					if ( mNeedSyncState )
						RemotePlayManager.getInstance().queryDmrDisplayMode();
				} else if ( !info.getUUId().equals(uuid) ) {
					DMRender dmr = RemotePlayManager.getInstance().getRenderByUUID(uuid);
					//增加两个投影仪到组播列表中
					RemotePlayManager.getMulticastManager().addRemoteMember(uuid, dmr.getIp(), mDmcName, mDmcMac);
					RemotePlayManager.getMulticastManager().addRemoteMember(info.getUUId(), info.getIp(), mDmcName, mDmcMac);
					ConfigInit.setProjectionMode(ConfigInit.PROJECTION_MODE_MULTICAST);
					ConfigInit.setPresenterMode(false);
				}

			} else {
				// Multicast mode adds the renderer only when its IP is currently disconnected, so
				// a repeat call does not add it twice.
				MulticastManager.ConnectState state = RemotePlayManager.getMulticastManager().getDMRenderConnectState(info.getIp());
				//增加投影仪到组播列表中
				if ( state == MulticastManager.ConnectState.DisConnect ) {
					RemotePlayManager.getMulticastManager().addRemoteMember(info.getUUId(), info.getIp(), mDmcName, mDmcMac);
				}

			}
			mRenderAdapter.notifyDataSetChanged();

			MainApp.makeToast(bQRCodeConnect? R.string.qrcode_message_success : R.string.message_projector_connected);
			bQRCodeConnect = false;
		}
	}

	public boolean projectionModeChange(String dmrUUID) {
		// Disconnects every multicast member that appears in the visible list except dmrUUID,
		// toasting once per disconnect, and returns true if any was disconnected. Members not in
		// mData, such as saved-profile devices, are left alone.
		boolean bChange = false;
		@SuppressWarnings("unchecked")
		HashMap<String, String> uuidMap = (HashMap<String, String>) RemotePlayManager.getMulticastManager().getUUIDMap().clone();
		Iterator<String> keys = uuidMap.keySet().iterator();
		while ( keys.hasNext() ) {
			String uuid = keys.next();
			for ( IXServerInfo info : mData ) {
				if ( info.getUUId().equals(uuid) && !info.getUUId().equals(dmrUUID) ) {
					disconnectDmr(info);
					bChange = true;
					MainApp.makeToast(R.string.message_moderator_on);
				}
			}
		}
		return bChange;
	}

	private void disconnectDmr(IXServerInfo info) {
		// Single mode clears the recorded renderer, leaves moderator mode and drops presenter
		// state. Multicast mode tells the renderer the controller closed and removes it from the
		// group; if one member remains it is removed too and becomes the recorded single-mode
		// renderer, keeping presenter mode only if it is the presenter. Example: members A and B,
		// disconnect A, then B is removed from the group, recorded, and the mode becomes DLNA.
		if ( ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
			ConfigInit.setRecordDmrIp("");
			ConfigInit.setRecordDmrUuid("");
			RemotePlayManager.getInstance().updateSelectedRender();
			if(ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE){
				ConfigInit.setDMCModeratorMode(ConfigInit.MODERATORMODE_NONE);
				ModeratorActivity.getModeratorDmcInfoList().clear();
			}
			ConfigInit.setPresenterMode(false);
			ConfigInit.setPresenterUUid("");
		} else if ( ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST ){
			DMRender renderClose = RemotePlayManager.getInstance().getRenderByUUID(info.getUUId());
			if ( renderClose != null ) {
				RemoteCommandHelper.notifyDmcClose(renderClose, ConfigInit.getDmcUuid());
			}
			RemotePlayManager.getMulticastManager().removeRemoteMember(info.getUUId(), info.getIp());
			//断开连接后，只有一个连接了，将投影模式切换位输入某个设备
			if ( RemotePlayManager.getMulticastManager().getSelectDMRenderCount() == 1) {
				//关闭一个投影仪
				RemotePlayManager.getInstance().interruptProjection();
				// The first key of the remaining member map is taken as the last member.
				HashMap<String, String> map = RemotePlayManager.getMulticastManager().getUUIDMap();
				Iterator<String> keys = map.keySet().iterator();
				String uuid = keys.next();
				
				DMRender render = RemotePlayManager.getInstance().getRenderByUUID(uuid);
				RemotePlayManager.getMulticastManager().removeRemoteMember(uuid, render.getIp());
				
				ConfigInit.setRecordDmrIp("");
				ConfigInit.setRecordDmrUuid(uuid);
				RemotePlayManager.getInstance().updateSelectedRender();
				ConfigInit.setProjectionMode(ConfigInit.PROJECTION_MODE_DLNA);
				if ( uuid.equals(ConfigInit.getPresenterUUid())) {
		    		ConfigInit.setPresenterMode(true);
		    	} else {
		    		ConfigInit.setPresenterMode(false);
		    		ConfigInit.setPresenterUUid("");
		    	}
			}

		}

	    // In every mode the renderer's stored password and control UUID are reset, then the rows
	    // redraw.
	    PushProcess.getInstance().resetDMRenderPwd(info.getUUId());
		ConfigInit.resetControlDmrUUID(info.getUUId());
		mRenderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * UUID-only variant for when the device may no longer be in the list. In single mode the IP is
	 * unused, and callers here pass "". A projector IP recorded by a tag stays, so that the tag's
	 * projector is still selected once it appears.
	 */
	private void disconnectDmr(String strUUID, String strIP) {
		if ( ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {
			ConfigInit.setRecordDmrUuid("");
			RemotePlayManager.getInstance().updateSelectedRender();
			if(ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE){
				ConfigInit.setDMCModeratorMode(ConfigInit.MODERATORMODE_NONE);
				ModeratorActivity.getModeratorDmcInfoList().clear();
			}
			ConfigInit.setPresenterMode(false);
			ConfigInit.setPresenterUUid("");
		} else if ( ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST ){
			// Same multicast steps as the other overload, with the UUID and IP given directly
			// instead of read from an IXServerInfo.
			DMRender renderClose = RemotePlayManager.getInstance().getRenderByUUID(strUUID);
			if ( renderClose != null ) {
				RemoteCommandHelper.notifyDmcClose(renderClose, ConfigInit.getDmcUuid());
			}
			RemotePlayManager.getMulticastManager().removeRemoteMember(strUUID, strIP);
			//断开连接后，只有一个连接了，将投影模式切换位输入某个设备
			if ( RemotePlayManager.getMulticastManager().getSelectDMRenderCount() == 1) {
				//关闭一个投影仪
				RemotePlayManager.getInstance().interruptProjection();
				HashMap<String, String> map = RemotePlayManager.getMulticastManager().getUUIDMap();
				Iterator<String> keys = map.keySet().iterator();
				String uuid = keys.next();
				
				DMRender render = RemotePlayManager.getInstance().getRenderByUUID(uuid);
				RemotePlayManager.getMulticastManager().removeRemoteMember(uuid, render.getIp());
				
				ConfigInit.setRecordDmrIp("");
				ConfigInit.setRecordDmrUuid(uuid);
				RemotePlayManager.getInstance().updateSelectedRender();
				ConfigInit.setProjectionMode(ConfigInit.PROJECTION_MODE_DLNA);
				if ( uuid.equals(ConfigInit.getPresenterUUid())) {
		    		ConfigInit.setPresenterMode(true);
		    	} else {
		    		ConfigInit.setPresenterMode(false);
		    		ConfigInit.setPresenterUUid("");
		    	}
			}

		}

	    PushProcess.getInstance().resetDMRenderPwd(strUUID);
		ConfigInit.resetControlDmrUUID(strUUID);
		mRenderAdapter.notifyDataSetChanged();
	}
	/**
	 * 选择IXServerInfo
	 * @param dmrUUID
	 * @return
	 */
	private IXServerInfo selectIXServerInfoForUUid(String dmrUUID) {
		// Linear search of the filtered list; returns null when mData is null or the UUID is not
		// there, which includes devices hidden because they are saved profiles.
		IXServerInfo info = null;
		if ( mData != null ) {
			for ( int i = 0; i < mData.size(); i++ ) {
				info = mData.get(i);
				if ( info.getUUId().equals(dmrUUID) ) {
					return info;
				}
			}
		}
		return null;
	}
	
	public void connectDmrForQRCode(String ip, String name) {
		// Matches on both IP and name, and the first match decides. Status 0 flags the next
		// connect toast as a QR success and clicks the row; status 2 toasts the QR failure; any
		// other status toasts already connected. No match, or a null list, toasts not found.
		// Unlike connectQRCodeDmr it does not touch the pending fields.
		int state;
		//如果当前扫描到的设备列表不为空
		if ( mData != null ) {
			IXServerInfo info = null;
			for ( int i = 0; i < mData.size(); i++ ) {
				info = mData.get(i);
				if ( info.getIp() != null && info.getIp().equals(ip) &&
						info.getName().equals(name)) {
					state = ProjectorFragment.getConnectionStatus(info.getUUId());
					//如果未连接
					if ( state == 0 ) {
						bQRCodeConnect = true;
						dmrClick(i);
					}
					else {
						MainApp.makeToast(state == 2 ? R.string.qrcode_message_fail : R.string.qrcode_message_connected);
					}
					return;
				}
			}
		}
		MainApp.makeToast(R.string.message_projector_not_found);
	}
	/**
	 * 设备列表点击事件
	 * @param position
	 */
	private void dmrClick(int position){

		// Toggles the renderer at an adapter position. In single mode it sends the controller
		// state when nothing is recorded, or when another renderer is recorded and moderator mode
		// is off; clicking the recorded renderer disconnects it. In multicast mode a disconnected
		// renderer is requested unless four are already selected or remote play is enabled, a
		// connected one is disconnected, and other states do nothing.
		IXServerInfo info = mRenderAdapter.getItem(position);

		if ( info != null ) {
			DMRender render = RemotePlayManager.getInstance().getRenderByUUID(info.getUUId());
			if ( ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {//单投模式	
				String uuid = ConfigInit.getRecordDmrUuid();
				if ( TextUtils.isEmpty(uuid) ) {

					RemotePlayManager.getInstance().sendDmcState(render);
				} else if ( !info.getUUId().equals(uuid) ) {
					if(ConfigInit.getDMCModeratorMode() != ConfigInit.MODERATORMODE_NONE){
						MainApp.makeToast(R.string.message_moderator_mode_multicast_not_allowed);
					}else{
						RemotePlayManager.getInstance().sendDmcState(render);

					}
				} else {
					disconnectDmr(info);
				}
			} else if ( ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST ){//组投模式
				MulticastManager.ConnectState state = RemotePlayManager.getMulticastManager().getDMRenderConnectState(info.getIp());
				//增加投影仪到组播列表中 
				if ( state == MulticastManager.ConnectState.DisConnect ) {
					if ( RemotePlayManager.getMulticastManager().getSelectDMRenderCount() == 4 ) {
						MainApp.makeToast(R.string.message_multicast_max);
					} else if ( RemotePlayManager.getInstance().isRemotePlayEnabled() ) {
						MainApp.makeToast(R.string.message_pj_connected_error);
					} else {

						RemotePlayManager.getInstance().sendDmcState(render);
					}
				} else if ( state == MulticastManager.ConnectState.Connected ) {
					disconnectDmr(info);
				}

			}
		}
	}

	/**
	 * Disconnects every connected renderer that appears in the visible list and returns true if
	 * any was. In single mode the set is just the recorded UUID and IP, skipped when the UUID is
	 * empty; in multicast mode the member map is copied for the same reason as in
	 * projectionModeChange. The inner break stops at the first matching entry per UUID.
	 */
	@SuppressWarnings("unchecked")
	public boolean projectionModeChangeEx() {
		boolean bDisConnectDmr = false;
		HashMap<String, String> uuidMap = new HashMap<String, String>();
		if ( ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA) {//单投模式	
			uuidMap.put(ConfigInit.getRecordDmrUuid(), ConfigInit.getRecordDmrIp());
		} else {
			uuidMap= (HashMap<String, String>) RemotePlayManager.getMulticastManager().getUUIDMap().clone();
		}
		Iterator<String> keys = uuidMap.keySet().iterator();
		while ( keys.hasNext() ) {
			String uuid = keys.next();
			if ( !TextUtils.isEmpty(uuid) ) {
				for ( IXServerInfo info : mData ) {
					if ( info != null && ! TextUtils.isEmpty(info.getUUId()) &&
							info.getUUId().equals(uuid) ) {
						disconnectDmr(info);
						bDisConnectDmr = true;
						break;
					}
				}
			}
		}
		return bDisConnectDmr;
	}

	/**
	 * Holds the list passed to update by reference, without copying; getCount is 0 and getItem
	 * returns null while that list is null.
	 */
	@SuppressLint("InflateParams")
	private class DMRenderAdapter extends BaseAdapter {
		private List<IXServerInfo> mData;
		private Context mContext;
		public DMRenderAdapter(Context context){
			mContext=context;
		}
		public void update(List<IXServerInfo> data) {
			mData = data;
		}
		@Override
		public int getCount() {
			return (mData==null)?0:mData.size();
		}
		@Override
		public IXServerInfo getItem(int position) {
			return (mData==null)?null:mData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled; the ViewHolder stored as the tag saves the findViewById
			// lookups on rebind.
			if ( convertView == null ) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.list_item_render, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.dmr_icon);
				holder.title = (TextView)convertView.findViewById(R.id.dmr_name);
				holder.ipaddress = (TextView)convertView.findViewById(R.id.dmr_ipaddress);
				holder.indicator = (ImageView)convertView.findViewById(R.id.dmr_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set on every bind, not only on inflation, so a recycled row's
			// listeners use its current position.
			holder.indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At 32 or more saved profiles an error dialog is shown instead of the profile
					// editor.
					if ( ProfileManager.getInstance().getProfileCount() >= 32 ) {
						CommonAlertDialog error = new CommonAlertDialog(getContext());
						error.setTitle(R.string.profile_error_info);
						error.setMessage(R.string.message_add_profile_max);
						error.show();
					} else {
						// Copies the device's identity and both renderer passwords into a new
						// profile and opens ProfileActivity with keep_projector_info set.
						Intent intent = new Intent(v.getContext(), ProfileActivity.class);
						IXServerInfo serverInfo = mRenderAdapter.getItem(position);
						ProfileManager.Profile profile = new ProfileManager.Profile();
						profile.uuid = serverInfo.getUUId();
						profile.device = serverInfo.getName();
						profile.ip = serverInfo.getIp();
						profile.serialNumber = serverInfo.getSerialNumber();					
						DMRender render = RemotePlayManager.getInstance().getRenderByUUID(profile.uuid);
						profile.pwdControl = render.getPJControlPwd();
						profile.pwdPresent = render.getPJPushPwd();
						Bundle bundle = new Bundle();	//传递数据
						bundle.putSerializable("profile", profile);
						bundle.putBoolean("keep_projector_info", true);
						intent.putExtras(bundle);
						// Started from the activity, so result code REQUEST_PROFILE_EDIT goes to the
						// activity, not this fragment.
						getActivity().startActivityForResult(intent, ProfileActivity.REQUEST_PROFILE_EDIT);
					}
				}
			});
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the icon toggles the connection, while the indicator opens the
					// profile editor.
					dmrClick(position);
				}
			});
			IXServerInfo info = getItem(position);
			if(info != null) {
				holder.ipaddress.setText(info.getIp());
				String deviceName = info.getName();
				if(deviceName != null) {
					holder.title.setText(deviceName);
				}
				// The connection status is used as an index into PROJECTOR_COLOR and, with the
				// serial number, selects the icon.
				int state = ProjectorFragment.getConnectionStatus(info.getUUId());
				holder.title.setTextColor(getActivity().getResources().getColor(ProjectorFragment.PROJECTOR_COLOR[state]));
				holder.icon.setBackgroundResource(ProjectorFragment.getIconResource(info.getSerialNumber(), state));
				// A disabled row overrides the status color with the unselected color.
				if ( !convertView.isEnabled() ) {
					holder.title.setTextColor(getActivity().getResources().getColor(R.color.render_unselect));
				}
			}
			return convertView;
		}
		private class ViewHolder {
			public ImageView icon;
			public TextView title;
			public TextView ipaddress;
			public ImageView indicator;
		}
	}
	/**
	 * [Description]
	 * wifi状态监测
	 */
	private class WifiBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				// A missing extra counts as disabled. The list reloads unless the wifi message is
				// already shown, so the wifi message replaces it.
				int nowState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED); 
				if(nowState==WifiManager.WIFI_STATE_DISABLED&&mCurState!=NO_WIFI_STATE){
					showRenderList();
				}
			} else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
				boolean isConnected = false; 
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if(null!=parcelableExtra){ 
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;  
					NetworkInfo.State state = networkInfo.getState(); 
					isConnected = state==NetworkInfo.State.CONNECTED; 
				}
				if(isConnected&&mCurState==NO_WIFI_STATE){
					showRenderList();
				}
			}

		}
	}
	/**
	 * [Description]
	 *  dmr变化事件监测
	 */
	private class RenderBroadcastReceiver extends BroadcastReceiver{
		/**
		 * Only type 2 runs the lost-device steps: in single mode, a renderer whose status is 1 is
		 * disconnected by UUID, and in every mode MulticastManager is told it is lost. A missing
		 * type defaults to -1. Every render-changed broadcast, whatever its type, drops the cached
		 * name and reloads the list.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("com.arcsoft.dlnaengine.renderchanged")){	
				String uuid = intent.getStringExtra("dmruuid");
				int type = intent.getIntExtra("type", -1);
				if ( type == 2 )  {
					//已经连接上去的某一个投影仪不在线了
					if ( ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA ) {
						if ( ProjectorFragment.getConnectionStatus(uuid) == 1 ) {
							disconnectDmr(uuid, "");
						}
					}
					RemotePlayManager.getMulticastManager().onProjectorLost(uuid);
				}
				RemotePlayManager.getInstance().removeDmrNameFromCache(uuid);
				showRenderList();
			}
		}
		
	}
	/**
	 * [Description]
	 *增加preference状态监听
	 */
	private class ConfigChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
			// Only the discovery sort setting triggers a reload; other preference keys are
			// ignored.
			if(key.equals("settings_sort_discovery")){
				showRenderList();
			}
		}
		
	}
	/**
	 * 监测组投界面dmr状态变化
	 *
	 */
	private class MulticastBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.i(TAG, "action = " + action);
			// Only redraws the rows, without reloading the list, so status colors and icons follow
			// group membership changes.
			if( action.equals("intent.action.MULTICAST_STATE_CHANGED")) {
				if ( mRenderAdapter != null ) {
					mRenderAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on each resume so status colors are current; the adapter is null only
		// before the first onCreateView.
		if ( mRenderAdapter != null ) {
			mRenderAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Restarts the 8000 ms timeout, so only the latest scan is pending. If no refresh matches it
	 * in time, message RESET_QRCODE_MSG clears it both here and in ProfileManager.
	 */
	public void setQRCodeDmrInfo(String ip, String name) {
		handler.removeMessages(ProjectorFragment.RESET_QRCODE_MSG);
		mQRCodeDmrIp = ip;
		mQRCodeDmrName = name;
		// Mirrors the pair into ProfileManager so both hold the same pending target.
		mProfileManager.setQRCodeInfo(mQRCodeDmrIp, mQRCodeDmrName);
		handler.sendEmptyMessageDelayed(ProjectorFragment.RESET_QRCODE_MSG, 8000);
	}
	
	/**
	 * Same matching and status rules as connectDmrForQRCode, but against the pending fields, which
	 * are cleared after the first match. With no match they stay pending for a later reload until
	 * the timeout.
	 */
	private void connectQRCodeDmr() {
		IXServerInfo serverInfo = null;
		for ( int i = 0; i < mData.size(); i++ ) {
			serverInfo = mData.get(i);
			//找到相应的 ip 和 name设备
			if ( serverInfo.getIp() != null && serverInfo.getIp().equals(mQRCodeDmrIp) &&
					serverInfo.getName().equals(mQRCodeDmrName)) {
				int state = ProjectorFragment.getConnectionStatus(serverInfo.getUUId());
				//如果未连接
				if ( state == 0 ) {
					bQRCodeConnect = true;
					dmrClick(i);
				} else {
					MainApp.makeToast(state == 2 ? R.string.qrcode_message_fail : R.string.qrcode_message_connected);
				}
				mQRCodeDmrIp = null;
				mQRCodeDmrName = null;
				break;
			}
		}
	}
	
	/**
	 * Created as a field initializer, so it binds to the thread that constructs the fragment; it
	 * handles only RESET_QRCODE_MSG, clearing the pending target here and in ProfileManager.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == ProjectorFragment.RESET_QRCODE_MSG ) {
				mQRCodeDmrIp = null;
				mQRCodeDmrName = null;
				mProfileManager.setQRCodeInfo(mQRCodeDmrIp, mQRCodeDmrName);
			}
		}
		
	};

	/**
	 * Without this, a QR target that matches a saved profile falls back to connectQRCodeDmr on the
	 * unsaved list.
	 */
	public void setProjectorFragment(ProjectorFragment fragment) {
		mProjectorFragment = fragment;
	}
}

/*
 * Shows a dialog that lists the renderers found on the network and lets the user add each one to
 * the multicast group or remove it, with at most four selected at a time. onCreate finds the
 * views, registers three broadcast receivers and calls showRenderList, which picks one of three
 * screens (no Wi-Fi, no renderer, or the list) and records it in mCurState. Wi-Fi, renderer-change
 * and multicast-state broadcasts either rebuild the screen or only repaint the title and rows, and
 * onStop unregisters the receivers. Each row reads its connect state from the multicast manager
 * whenever it is bound, so notifyDataSetChanged is enough to repaint selection changes.
 */
package com.arcsoft.hitachi.activity.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.utilis.LogUtils;
import com.arcsoft.multicast.MulticastManager;

import java.util.ArrayList;
import java.util.List;

public class DMRenderDialogAd extends Dialog{

	private static final String TAG = "DMRenderDialog";

	private TextView mMessageText;
	private TextView mTitleText;	
	private ListView mRenderList;
	
	private Button mButtonBack;
	private Button mButtonWifi;
	
	/**
	 * Handler message codes: MESSAGE_GET_DMR reposts itself every 5000 ms once it has been sent,
	 * and MESSAGE_FIRST_UPDATE is a one-shot repaint that show() posts one second after the dialog
	 * appears.
	 */
	private static final int MESSAGE_GET_DMR = 0;
	private static final int MESSAGE_FIRST_UPDATE = 1;
	
	/**
	 * Screens chosen by showRenderList; the value is kept in mCurState so the Wi-Fi receiver can
	 * tell whether a rebuild is needed.
	 */
	private static final int NO_WIFI_STATE = 0;
	private static final int NO_RENDER_STATE = 1;
	private static final int HAVE_RENDER_STATE = 2;
	
	/**
	 * Replaced by the manager's list each time showRenderList runs with Wi-Fi up; the adapter is
	 * given this same reference.
	 */
	private List<IXServerInfo> mData = new ArrayList<IXServerInfo>();
	private DMRenderAdapter mRenderAdapter;
	
	private WifiBroadcastReceiver mWifiReceiver;
	private RenderBroadcastReceiver mRenderReceiver;
	private MulticastBroadcastReceiver mMulticastReceiver;
	
	/**
	 * Stays -1 until the first showRenderList call in onCreate sets one of the three screen
	 * states.
	 */
	private int mCurState = -1;
	
	/**
	 * Read only when a row is added to the group, so they must be set before the first click can
	 * arrive.
	 */
	private String mDmcName = null;
	private String mDmcMac = null;
	
	public DMRenderDialogAd(Context context) {
		super(context, R.style.dialog_transparent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.render_dialog);
		init();
		registerReceiver();
		showRenderList();

		// showRenderList writes (0/4) on the empty screens; this line then replaces that with the
		// manager's real selected count.
		updateTitle(RemotePlayManager.getMulticastManager().getSelectDMRenderCount());

		mDmcName = ConfigInit.getDmcName();
		mDmcMac = RemotePlayManager.getInstance().getDMCMac();
	}
	
	private void init() {
		this.mTitleText = (TextView) findViewById(R.id.render_dialog_title);
		this.mMessageText = (TextView) findViewById(R.id.render_message);
		this.mRenderList = (ListView) findViewById(R.id.render_dmr_list);
		this.mButtonBack = (Button) findViewById(R.id.render_button_back);
		this.mButtonWifi = (Button) findViewById(R.id.render_button_wifi_setting);
		
		mRenderAdapter = new DMRenderAdapter(getContext());
		mRenderList.setAdapter(mRenderAdapter);
		mRenderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IXServerInfo info = mRenderAdapter.getItem(position);
				// A disconnected row is added unless four are already selected, which matches the
				// "/4" in the title; with 3 selected, a tap adds a fourth and the title becomes
				// (4/4), and further taps on disconnected rows do nothing.
				if (RemotePlayManager.getMulticastManager().getDMRenderConnectState(info.getIp()) == MulticastManager.ConnectState.DisConnect) {
					// add if not add
					if (RemotePlayManager.getMulticastManager().getSelectDMRenderCount() != 4) {
						RemotePlayManager.getMulticastManager().addRemoteMember(info.getUUId(), info.getIp(), mDmcName, mDmcMac);
						updateTitle(RemotePlayManager.getMulticastManager().getSelectDMRenderCount());
						mRenderAdapter.notifyDataSetChanged();
					}
				} else if (RemotePlayManager.getMulticastManager().getDMRenderConnectState(info.getIp()) == MulticastManager.ConnectState.Connected) {
					// del dmr from selected
					RemotePlayManager.getMulticastManager().removeRemoteMember(info.getUUId(), info.getIp());
					// The title and the row icons are refreshed after removal so the count and the
					// indicators agree with the manager.
					updateTitle(RemotePlayManager.getMulticastManager().getSelectDMRenderCount());
					mRenderAdapter.notifyDataSetChanged();
					// When a removal leaves no renderer selected, projection is interrupted.
					if (RemotePlayManager.getMulticastManager().getSelectDMRenderCount() == 0) {
						RemotePlayManager.getInstance().interruptProjection();
					}
				} else if (RemotePlayManager.getMulticastManager().getDMRenderConnectState(info.getIp()) == MulticastManager.ConnectState.Connecting) {
					// still connecting, nothing to do
				}
			}        	
		});
		
		mButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});  
		
		mButtonWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	// Dismissing after opening the system Wi-Fi settings also runs onStop, which
		    	// unregisters the receivers.
		    	Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		    	v.getContext().startActivity(intent); 
		    	
		    	dismiss();
			}
		});  
		
		setCanceledOnTouchOutside(true);
	}
	
	private Handler mHandler = new Handler() {
        // Runs on the thread that built the dialog, so receivers and handler messages update the
        // views from the same thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_GET_DMR:
            	if (mRenderAdapter != null) {
            		mRenderAdapter.notifyDataSetChanged();
            	}
            	
            	// Asks for renderer names again; rows show them through getDmrNameFromCache on the
            	// next repaint, and the message is then reposted 5000 ms later.
            	RemotePlayManager.getInstance().queryDmrName();
            	
            	if (mHandler != null) {
        			mHandler.sendEmptyMessageDelayed(MESSAGE_GET_DMR, 5000);
        		}
            	break;
            case MESSAGE_FIRST_UPDATE:
            	if (mRenderAdapter != null) {
            		mRenderAdapter.notifyDataSetChanged();
            	}
            	break;
            }
        };
    };
	
	/**
	 * Builds "<label>(n/4)"; for example, 2 selected gives the label followed by "(2/4)". The null
	 * check covers calls made before init has found the title view.
	 */
	private void updateTitle(int selected) {
		if (mTitleText != null) {
			mTitleText.setText(getContext().getString(R.string.more_projector) + "(" + selected + "/4" + ")");
		}
	}

	private void showRenderList() {
		// With Wi-Fi down, the list is emptied and hidden behind the message whatever renderers
		// the manager knows about.
		if (!SystemUtils.judgeWifiIsOK()) {
			mRenderAdapter.update(null);
			mRenderAdapter.notifyDataSetChanged();
			
			mMessageText.setText(R.string.message_wifi_not_connect);
			mMessageText.setVisibility(View.VISIBLE);
			mRenderList.setVisibility(View.GONE);
			mCurState = NO_WIFI_STATE;
			
			updateTitle(0);
		} else {
			mData = RemotePlayManager.getInstance().getRenderList(getContext());
			// Only a non-null empty list shows the not-found message; a null list falls to the
			// else branch, where the adapter treats null as zero rows.
			if (mData != null && mData.size() == 0) {
				mRenderAdapter.update(null);
				mRenderAdapter.notifyDataSetChanged();
				
				mMessageText.setText(R.string.message_projector_not_found);
				mMessageText.setVisibility(View.VISIBLE);
				mRenderList.setVisibility(View.GONE);
				mCurState = NO_RENDER_STATE;
				
				updateTitle(0);
			} else {
				mMessageText.setVisibility(View.GONE);
				mRenderList.setVisibility(View.VISIBLE);
				
				mRenderAdapter.update(mData);
				mRenderAdapter.notifyDataSetChanged();
				
				mCurState = HAVE_RENDER_STATE;
			}
		}
	}
	
	@Override
	public void show() {
		super.show();
		if (mHandler != null) {
			// This one-shot repaint picks up connect states or cached names that change shortly
			// after the dialog appears.
			mHandler.sendEmptyMessageDelayed(MESSAGE_FIRST_UPDATE, 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with registerReceiver in onCreate; the fields are nulled there, so a later
		// registration can start again.
		unregisterReceiver();
		if (mHandler != null) {
			// Only MESSAGE_FIRST_UPDATE is removed here.
			mHandler.removeMessages(MESSAGE_FIRST_UPDATE);
		}
	}

    @Override
    public void dismiss() {
    	super.dismiss();
    }

	/**
	 * Each receiver is created and registered only while its field is null, so repeated calls
	 * never register the same receiver twice.
	 */
	private void registerReceiver(){
    	if (mRenderReceiver == null) {
			mRenderReceiver = new RenderBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.arcsoft.dlnaengine.renderchanged");
			getContext().registerReceiver(mRenderReceiver, filter);
    	}

    	if (mWifiReceiver == null) {
			mWifiReceiver = new WifiBroadcastReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			getContext().registerReceiver(mWifiReceiver, mFilter);
    	}
    	
    	if (mMulticastReceiver == null) {
			mMulticastReceiver = new MulticastBroadcastReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("intent.action.MULTICAST_STATE_CHANGED");
			getContext().registerReceiver(mMulticastReceiver, mFilter);
    	}
	}

    private void unregisterReceiver(){
    	if (mRenderReceiver != null) {
    		getContext().unregisterReceiver(mRenderReceiver);
    		mRenderReceiver = null;
    	}

    	if (mWifiReceiver != null) {
    		getContext().unregisterReceiver(mWifiReceiver);
    		mWifiReceiver = null;
    	}
    	
    	if (mMulticastReceiver != null) {
    		getContext().unregisterReceiver(mMulticastReceiver);
    		mMulticastReceiver = null;
    	}
    }
	
    private class RenderBroadcastReceiver extends BroadcastReceiver {
    	public void onReceive(Context context, Intent intent){
    		String action = intent.getAction();
    		LogUtils.i(TAG, "action = " + action);
    		if( action.equals("com.arcsoft.dlnaengine.renderchanged")){
        		// Type defaults to -1 when absent, so only an explicit 2 counts as removal; the
        		// cached name is dropped for every type before the screen is rebuilt.
        		final String uuid = intent.getStringExtra("dmruuid");
        		final int type = intent.getIntExtra("type", -1);
        		
    			// type 2: the render has been removed
    			if (type == 2) {
    				RemotePlayManager.getMulticastManager().onProjectorLost(uuid);
    			}
    			
    			RemotePlayManager.getInstance().removeDmrNameFromCache(uuid);
    			
    			showRenderList();
    		}
    	}
    }
    
    private class MulticastBroadcastReceiver extends BroadcastReceiver {
    	public void onReceive(Context context, Intent intent){
    		String action = intent.getAction();
    		LogUtils.i(TAG, "action = " + action);
    		// A change in multicast state only repaints the title count and the row indicators and
    		// does not fetch the renderer list again.
    		if( action.equals("intent.action.MULTICAST_STATE_CHANGED")){
    			updateTitle(RemotePlayManager.getMulticastManager().getSelectDMRenderCount());
    			if (mRenderAdapter != null) {
    				mRenderAdapter.notifyDataSetChanged();
    			}
    		}
    	}
    }
    
    private class WifiBroadcastReceiver extends BroadcastReceiver {
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		LogUtils.i(TAG, "action = " + action);
    		if( action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
    			// A missing extra counts as disabled; other states such as enabling are ignored,
    			// and the return stops the network branch from running.
    			int nowState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
    			if (nowState == WifiManager.WIFI_STATE_DISABLED) {
    				// Disabling Wi-Fi rebuilds unless the no-Wi-Fi message already shows, so a
    				// shown list or "no renderer found" switches to the no-Wi-Fi message.
    				if (mCurState != NO_WIFI_STATE) {
    					showRenderList();
    				}
    			}
        		return;
    		} else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
    			Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        		if (null != parcelableExtra) {
        			NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
        			NetworkInfo.State state = networkInfo.getState();
        			boolean isConnected = state == NetworkInfo.State.CONNECTED;
        			// A connection rebuilds the screen only while the no-Wi-Fi message shows; with
        			// the list or not-found screen showing, nothing is reloaded.
        			if(isConnected && mCurState == NO_WIFI_STATE){
        				showRenderList();
        			}
        		}
    		}
    	}
    };
    
    /**
     * Holds a reference to the list it is given and does not copy it; a null list means zero rows.
     */
    private class DMRenderAdapter extends BaseAdapter {
    	private List<IXServerInfo> mData;
    	private Context mContext;
    	
    	public DMRenderAdapter(Context context) {
    		this.mContext = context;
    	}
    	
    	public void update(List<IXServerInfo> data) {
    		this.mData = data;
    	}

		@Override
		public int getCount() {
			return (mData == null) ? 0 : mData.size();
		}

		@Override
		public IXServerInfo getItem(int position) {
			// With null data this returns null, and getView skips binding for a null item.
			return (mData == null) ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A view is inflated only when none is recycled; recycled views carry their ViewHolder
			// in the tag, which saves repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.render_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.dmr_icon);
				holder.title = (TextView)convertView.findViewById(R.id.dmr_name);
				holder.indicator = (ImageView)convertView.findViewById(R.id.dmr_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			IXServerInfo info = getItem(position);
			if (info != null) {
				// The renderer's own name is shown first, and a cached name from queryDmrName
				// replaces it when one exists.
				holder.title.setText(info.getName());
				
				String name = RemotePlayManager.getInstance().getDmrNameFromCache(info.getUUId());
				if (name != null) {
					holder.title.setText(name);
				}
				
				// Connected rows use the selected color and icon, disconnected rows the unselected
				// ones, and connecting rows the unselected color with a connecting icon.
				if (RemotePlayManager.getMulticastManager().getDMRenderConnectState(info.getIp()) == MulticastManager.ConnectState.Connected) {
					holder.title.setTextColor(getContext().getResources().getColor(R.color.render_select));
					holder.indicator.setBackgroundResource(R.drawable.dialog_projector_selected);
				} else if (RemotePlayManager.getMulticastManager().getDMRenderConnectState(info.getIp()) == MulticastManager.ConnectState.DisConnect) {
					holder.title.setTextColor(getContext().getResources().getColor(R.color.render_unselect));
					holder.indicator.setBackgroundResource(R.drawable.dialog_projector_unselect);
				} else if (RemotePlayManager.getMulticastManager().getDMRenderConnectState(info.getIp()) == MulticastManager.ConnectState.Connecting) {
					holder.title.setTextColor(getContext().getResources().getColor(R.color.render_unselect));
					holder.indicator.setBackgroundResource(R.drawable.dialog_projector_connecting);
				}
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			public ImageView icon;
			public TextView title;
			public ImageView indicator;
		}
		
	}
	
}

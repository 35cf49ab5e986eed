/*
 * Shows a dialog listing the connected entries that RemotePlayManager reports, and on a row click
 * passes the DMRender with that row's UUID to a listener. If Wi-Fi is not OK, it shows a message
 * and a button that opens the system Wi-Fi settings instead. show() registers two broadcast
 * receivers and schedules one delayed redraw, and onStop() unregisters them. Render-change and
 * Wi-Fi broadcasts rebuild the list through showRenderList(), guided by mCurState. The handler
 * redraws rows, and once a MESSAGE_GET_DMR arrives it keeps re-posting itself every 5000 ms.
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

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXServerInfo;
import com.arcsoft.hrme.utilis.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DMRenderDialog extends Dialog {
	private TextView mTitleText;
	private TextView mMessageText;
	private ListView mRenderList;
	private Button mButtonBack;
	private Button mButtonWifi;
	
	private DMRenderAdapter mRenderAdapter;
	
	private RenderSelectedListener mRenderSelectedListener;
	
	private RenderBroadcastReceiver mRenderReceiver;
	private WifiBroadcastReceiver mWifiReceiver;
	
	/**
	 * Starts at -1, which matches none of the states, so neither Wi-Fi receiver branch rebuilds
	 * the list until showRenderList() or setIXServerInfoList() has set a real state.
	 */
	private int mCurState = -1;
	private static final int NO_WIFI_STATE = 0;
	private static final int NO_RENDER_STATE = 1;
	private static final int HAVE_RENDER_STATE = 2;
	
	/**
	 * When true, a row click also asks RemotePlayManager for the display mode of the chosen
	 * render.
	 */
	private boolean mNeedSyncState = true;
	
	private final static String TAG = "DMRenderDialog";
	
	private static final int MESSAGE_GET_DMR = 0;
	private static final int MESSAGE_FIRST_UPDATE = 1;
	
	/**
	 * MESSAGE_GET_DMR redraws the rows so names cached since the last pass appear, requests names
	 * again, then re-posts itself after 5000 ms, so one message starts an endless poll.
	 * MESSAGE_FIRST_UPDATE only redraws once.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MESSAGE_GET_DMR:
				if (mRenderAdapter != null) {
					mRenderAdapter.notifyDataSetChanged();
				}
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
		}
	};
	
	public DMRenderDialog(Context context) {
		super(context, R.style.dialog_transparent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.render_dialog);
		// init() has to follow setContentView, because findViewById needs the inflated layout. The
		// public setters that touch mMessageText or the adapter only work after this has run.
		init();
	}
	
	private void init() {
		mTitleText = (TextView) findViewById(R.id.render_dialog_title);
		mMessageText = (TextView) findViewById(R.id.render_message);
		mRenderList = (ListView) findViewById(R.id.render_dmr_list);
		mButtonBack = (Button) findViewById(R.id.render_button_back);
		mButtonWifi = (Button) findViewById(R.id.render_button_wifi_setting);
		mRenderAdapter = new DMRenderAdapter(getContext());
		mRenderList.setAdapter(mRenderAdapter);
		mRenderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener gets the DMRender looked up by the row's UUID. Selection is stored
				// under that render's UUID, which getView compares against to highlight the row.
				// The dialog is dismissed after every click, even when the row has no item.
				IXServerInfo info = mRenderAdapter.getItem(position);
				if (info != null) {
					if (mRenderSelectedListener != null) {
						DMRender render = RemotePlayManager.getInstance().getRenderByUUID(info.getUUId());
						mRenderAdapter.setSelected(render.getUUID());
						mRenderSelectedListener.onRenderSelected(render);
					}
					if (mNeedSyncState) {
						RemotePlayManager.getInstance().queryDmrDisplayMode();
					}
					mRenderAdapter.notifyDataSetChanged();
				}
				dismiss();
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
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				v.getContext().startActivity(intent);
				dismiss();
			}
		});
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Without Wi-Fi it empties the adapter, shows the message and sets NO_WIFI_STATE. Otherwise it
	 * keeps only the non-null entries that MainApp.isConnected accepts. For example, three entries
	 * with one null and one not connected leave one row. If that filter leaves zero rows, the
	 * dialog dismisses itself. A null list from the manager still takes the else branch and shows
	 * an empty list in HAVE_RENDER_STATE.
	 */
	private void showRenderList() {
		List<IXServerInfo> mData = null;
		if (!SystemUtils.judgeWifiIsOK()) {
			mRenderAdapter.update(null);
			mRenderAdapter.notifyDataSetChanged();
			mMessageText.setText(R.string.message_wifi_not_connect);
			mMessageText.setVisibility(View.VISIBLE);
			mRenderList.setVisibility(View.GONE);
			mCurState = NO_WIFI_STATE;
		} else {
			mData = RemotePlayManager.getInstance().getRenderList(getContext());
			if (mData != null) {
				List<IXServerInfo> list = new ArrayList<IXServerInfo>();
				int size = mData.size();
				for (int i = 0; i < size; i++) {
					IXServerInfo info = mData.get(i);
					if (info != null && MainApp.isConnected(info)) {
						list.add(info);
					}
				}
				mData = list;
			}
			if (mData != null && mData.size() == 0) {
				dismiss();
			} else {
				mMessageText.setVisibility(View.GONE);
				mRenderList.setVisibility(View.VISIBLE);
				mRenderAdapter.update(mData);
				mRenderAdapter.notifyDataSetChanged();
				mCurState = HAVE_RENDER_STATE;
			}
		}
	}
	
	public void setNeedSyncState(boolean sync) {
		mNeedSyncState = sync;
	}
	
	public void setRenderSelectedListener(RenderSelectedListener listener) {
		mRenderSelectedListener = listener;
	}
	
	/**
	 * Only records the UUID and does not redraw. The highlight shows at the next
	 * notifyDataSetChanged, such as the first-update message one second after show().
	 */
	public void setRenderSelected(DMRender render) {
		if (render != null && mRenderAdapter != null) {
			mRenderAdapter.setSelected(render.getUUID());
		}
	}
	
	/**
	 * A null or empty list is ignored, so the current views and state stay as they were.
	 */
	public void setIXServerInfoList(List<IXServerInfo> list) {
		if (list != null && list.size() != 0) {
			mMessageText.setVisibility(View.GONE);
			mRenderList.setVisibility(View.VISIBLE);
			mRenderAdapter.update(list);
			mRenderAdapter.notifyDataSetChanged();
			mCurState = HAVE_RENDER_STATE;
		}
	}
	
	@Override
	public void show() {
		super.show();
		// Receivers are registered only while the dialog is showing. The message 1000 ms later
		// redraws the rows once so late-cached names and selection appear.
		registerReceiver();
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(MESSAGE_FIRST_UPDATE, 1000);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters both receivers and cancels a first-update redraw that has not run yet.
		unregisterReceiver();
		if (mHandler != null) {
			mHandler.removeMessages(MESSAGE_FIRST_UPDATE);
		}
	}
	
	private void registerReceiver() {
		// The null checks stop a second show() from registering the same receiver twice.
		// unregisterReceiver() nulls the fields so the next show() registers again.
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
	}
	
	private void unregisterReceiver() {
		if (mRenderReceiver != null) {
			getContext().unregisterReceiver(mRenderReceiver);
			mRenderReceiver = null;
		}
		if (mWifiReceiver != null) {
			getContext().unregisterReceiver(mWifiReceiver);
			mWifiReceiver = null;
		}
	}

	public interface RenderSelectedListener {
		public void onRenderSelected(DMRender render);
	}
	
	private class RenderBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.i(TAG, "action = " + action);
			if (action.equals("com.arcsoft.dlnaengine.renderchanged")) {
				String uuid = intent.getStringExtra("dmruuid");
				// Drops the cached name for the changed render's UUID so a stale name isn't drawn,
				// then rebuilds the list.
				RemotePlayManager.getInstance().removeDmrNameFromCache(uuid);
				showRenderList();
			}
		}
	}
	
	private class WifiBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.i(TAG, "action = " + action);
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// An intent without the extra counts as disabled. The rebuild happens only while
				// renderers are shown, letting the list switch to the no-Wi-Fi message if
				// SystemUtils now reports Wi-Fi down.
				int nowState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				if (nowState == WifiManager.WIFI_STATE_DISABLED) {
					if (mCurState == HAVE_RENDER_STATE) {
						showRenderList();
					}
				}
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            	if (null != parcelableExtra) {
            		//获取联网状态的NetWorkInfo对象  
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;  
                    //获取的State对象则代表着连接成功与否等状态  
                    NetworkInfo.State state = networkInfo.getState(); 
					boolean isConnected = state == NetworkInfo.State.CONNECTED;//判断网络是否已经连接
                    // Rebuilds only when the dialog is showing the no-Wi-Fi message, so reconnect
                    // events don't reload a list that is already showing.
                    if (isConnected && mCurState == NO_WIFI_STATE) {
                    	showRenderList();
                    }
            	}
			}
		}
	}
	
	/**
	 * Keeps the list reference handed to update() and the UUID of the selected render. Rows are
	 * drawn from that list, with names and highlight resolved per UUID.
	 */
	private class DMRenderAdapter extends BaseAdapter {
		private List<IXServerInfo> mData;
		private Context mContext;
		private String mSelected;
		public DMRenderAdapter(Context context) {
			mContext = context;
		}

		public void update(List<IXServerInfo> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (mData != null) {
				size = mData.size();
			}
			return size;
		}

		@Override
		public IXServerInfo getItem(int position) {
			// Returns null when no data is set. Otherwise position must be within the list, or
			// get() throws.
			return mData != null ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler relies on position rather than id.
			return 0;
		}
		
		public void setSelected(String uuid) {
			mSelected = uuid;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when there is no view to recycle. Recycled rows carry their
			// ViewHolder as a tag, which skips the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.render_item, null);
				
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.dmr_icon);
				holder.title = (TextView) convertView.findViewById(R.id.dmr_name);
				holder.indicator = (ImageView) convertView.findViewById(R.id.dmr_select);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			IXServerInfo info = getItem(position);
			if (info != null) {
				// The server's own name is the default, replaced by the name RemotePlayManager has
				// cached for this UUID when one exists.
				holder.title.setText(info.getName());
				String uuid = info.getUUId();
				String name = RemotePlayManager.getInstance().getDmrNameFromCache(uuid);
				if (name != null) {
					holder.title.setText(name);
				}
				// With mSelected still null no row matches, so every row is drawn unselected. Each
				// row sets both its color and indicator, so a recycled row never keeps a stale
				// highlight.
				if (uuid.equals(mSelected)) {
					holder.title.setTextColor(getContext().getResources().getColor(
							R.color.render_select));
					holder.indicator.setBackgroundResource(R.drawable.dialog_projector_selected);
				} else {
					holder.title.setTextColor(getContext().getResources().getColor(
							R.color.render_unselect));
					holder.indicator.setBackgroundResource(R.drawable.dialog_projector_unselect);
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

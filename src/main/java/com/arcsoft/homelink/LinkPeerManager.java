/*
 * Tracks which P2P peers are online and which DMS devices each one exposes, and mirrors both into
 * the database. A LoadP2PTask fetches the peer list in the background. Its onPostExecute compares
 * the platform-1 peers reported online with onlineP2PDevices and then queues a DMS load.
 * LoadDMSTask loads one unvisited online peer at a time, and each finished load queues the next
 * until every online platform-1 peer is in foundedDMSP2Ps. Handler messages keep at most one task
 * of each kind running, and database writes are posted to mSyncHandler so they run in posting
 * order. stop sets closingFlag so that late task callbacks skip their follow-up work.
 */
package com.arcsoft.homelink;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.arcsoft.engine.data.PeerMessage;
import com.arcsoft.homelink.database.DBDeviceOP;
import com.arcsoft.homelink.entity.ExPeerDevInfo;
import com.arcsoft.homelink.entity.IXLinkDataDef;
import com.arcsoft.homelink.operation.DMSLoader;
import com.arcsoft.homelink.utils.DataOPUtils;
import com.arcsoft.p2p.DeviceInfo;
import com.arcsoft.p2p.P2PWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LinkPeerManager
{

	private static final String LOG_TAG = LinkPeerManager.class.getSimpleName();

	private static final int MSG_P2P_LOAD = 3;
	private static final int MSG_DMS_LOAD = 4;

	/**
	 * Pairs a DMS device with the P2P peer it was found under; getLogonP2PDevID fills it.
	 */
	public static class DmsDevInfoEntry
	{
		public PeerMessage.PeerDevInfo dmsDevInfo;
		public String p2pDevID;

		public boolean isMatchP2P(String p2pID)
		{
			// Throws NullPointerException if p2pDevID was never set.
			return p2pDevID.equals(p2pID);
		}
	}

	private final Context mContext;
	private final Handler mSyncHandler;// 用于同步，数据库操作在其他线程中执行
	private final EngineManager engineMgr;
	private final IXLinkDataDef.ITaskCallback callback;

	private boolean closingFlag = false;
	private boolean devChangedFlag = false;// 当P2P设备状态变化时，置为true，加载P2P后使用
	private HashSet<String> dmsChangedP2Ps = new HashSet<String>();// P2P服务器要加载时，对应的DMS有更改的，不能算加载过。

	/**
	 * Holds the last full peer list keyed by devId and is replaced wholesale after each P2P load;
	 * whenP2PDeviceStatusChanged looks peers up here before asking for a fresh load.
	 */
	private ConcurrentHashMap<String, ExPeerDevInfo> allP2PDevices = new ConcurrentHashMap<String, ExPeerDevInfo>();
	private ConcurrentHashMap<String, ExPeerDevInfo> onlineP2PDevices = new ConcurrentHashMap<String, ExPeerDevInfo>();// 记录在线的P2P设备ID和信息

	private List<String> foundedDMSP2Ps = new ArrayList<String>();// 已经加载过DMS的P2P设备，记录ID。避免重复查找DMS
	private ConcurrentHashMap<String, List<PeerMessage.PeerDevInfo>> p2pDevDMSs = new ConcurrentHashMap<String, List<PeerMessage.PeerDevInfo>>();// P2P设备对应的DMS设备列表。

	private LoadP2PTask curP2PTask;
	private LoadDMSTask curDMSTask;

	/**
	 * Runs load requests on the thread that created the manager; once closingFlag is set, queued
	 * messages are dropped.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if( !closingFlag )
			{
				switch( msg.what )
				{
				case MSG_P2P_LOAD:
					loadP2PDevices();
					break;

				case MSG_DMS_LOAD:
					loadNextDMS();
					break;

				default:
					super.handleMessage(msg);
					break;
				}
			}
		}

	};

	public LinkPeerManager(Context context, Handler syncHandler, EngineManager engine, IXLinkDataDef.ITaskCallback callback)
	{
		this.mContext = context;
		this.mSyncHandler = syncHandler;
		this.engineMgr = engine;
		this.callback = callback;
	}

	public void start()
	{
		loadP2PDevices();
	}

	public void stop()
	{
		// Set first so that task callbacks arriving after cancellation skip their follow-up loads
		// and state updates.
		this.closingFlag = true;

		mHandler.removeCallbacks(null);

		allP2PDevices.clear();
		onlineP2PDevices.clear();
		foundedDMSP2Ps.clear();
		p2pDevDMSs.clear();

		if( curP2PTask != null )
		{
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, and
			// onCancelled only reports onTaskOver and clears curP2PTask.
			curP2PTask.cancel(true);
			curP2PTask = null;
		}

		if( curDMSTask != null )
		{
			// doCancel stops the DMSLoader first and then cancels the task itself.
			curDMSTask.doCancel();
			curDMSTask = null;
		}
	}

	public void whenP2PDeviceStatusChanged(String devID, boolean onlineFlag)
	{
		// Marks the peer list as possibly stale, so the next P2P load result checks engineMgr for
		// unknown devices.
		devChangedFlag = true;

		if( onlineFlag )
		{
			if( onlineP2PDevices.containsKey(devID) == false )
			{
				ExPeerDevInfo devInfo = allP2PDevices.get(devID);
				// A peer missing from the cached list means that list is out of date, so a fresh
				// P2P load is queued instead of adding the peer here.
				if( devInfo == null )
				{
					sendLoadP2PNotifyMessage();
				}
				else
				{
					// Only platform-1 peers are tracked as online and searched for DMS devices;
					// other peers are ignored here.
					if( devInfo.platform == 1 )
					{
						onlineP2PDevices.put(devInfo.devId, devInfo);
						insertP2PDeviceToDB(devInfo);

						sendLoadDMSNotifyMessage();
					}
				}
			}
		}
		else
		{
			// Clearing these lets the peer's DMS devices be loaded again if it comes back online.
			foundedDMSP2Ps.remove(devID);
			p2pDevDMSs.remove(devID);
			ExPeerDevInfo devInfo = onlineP2PDevices.remove(devID);// 记录在线的缓存中删除
			if( devInfo != null && devInfo.platform == 1 )
			{
				removeP2PDeviceFromDB(devInfo.devId);
			}
		}
	}

	public void whenDmsDeviceStatusChanged(String p2pDevID, PeerMessage.PeerDevInfo dmsDevInfo, boolean onlineFlag)
	{
		// Marks the peer so that a DMS load in flight for it is not counted as done; see
		// LoadDMSTask.onPostExecute.
		dmsChangedP2Ps.add(p2pDevID);
		if( onlineFlag )
		{
			synchronized( p2pDevDMSs )
			{
				List<PeerMessage.PeerDevInfo> dmsList = p2pDevDMSs.get(p2pDevID);
				// Only a DMS list that has already been loaded is extended; if the peer has none
				// yet, nothing is recorded here.
				if( dmsList != null )
				{
					boolean existFlag = false;// avoid adding the same DMS device twice.
					for( PeerMessage.PeerDevInfo dmsInfo : dmsList )
					{
						if( dmsInfo.isMatch(dmsDevInfo.devId) )
						{
							existFlag = true;
							break;
						}
					}

					if( existFlag == false )
					{
						dmsList.add(dmsDevInfo);
						// Rewrites the peer's whole DMS set in the database from a copy of this
						// list.
						insertDMSDeviceToDB(p2pDevID, dmsList);
					}
				}
			}
		}
		else
		{
			// remove from all P2P
			synchronized( p2pDevDMSs )
			{
				// Removes the matching entry from every peer's list, since the same DMS id may sit
				// under more than one peer; the break ends that list's scan right after the
				// removal, so iteration does not continue over a changed list.
				for( String inp2pDevID : p2pDevDMSs.keySet() )
				{
					List<PeerMessage.PeerDevInfo> dmsList = p2pDevDMSs.get(inp2pDevID);
					if( dmsList != null )
					{
						for( PeerMessage.PeerDevInfo dmsInfo : dmsList )
						{
							if( dmsInfo.devId.equals(dmsDevInfo.devId) )
							{
								dmsList.remove(dmsInfo);
								break;
							}
						}
					}
				}
			}

			removeDmsDevice(dmsDevInfo.devId);
		}
	}

	/**
	 * If the id is itself an online peer, that peer is returned as its own entry; otherwise the
	 * first peer whose loaded DMS list holds the id is returned, for example p2pDevID A with the
	 * stored info when the id is listed under A, or null when no peer lists it.
	 */
	public DmsDevInfoEntry getLogonP2PDevID(String dmsDevID)
	{
		if( onlineP2PDevices.containsKey(dmsDevID) == false )
		{
			for( Map.Entry<String, List<PeerMessage.PeerDevInfo>> en : p2pDevDMSs.entrySet() )
			{
				List<PeerMessage.PeerDevInfo> dmsList = en.getValue();
				PeerMessage.PeerDevInfo dmsDevInfo = DataOPUtils.getDevExistIn(dmsDevID, dmsList);
				if( dmsDevInfo != null )
				{
					DmsDevInfoEntry entry = new DmsDevInfoEntry();
					entry.p2pDevID = en.getKey();
					entry.dmsDevInfo = dmsDevInfo;
					return entry;
				}
			}

			return null;// 未找到该DMS所在的P2P。
		}
		else
		{
			DmsDevInfoEntry entry = new DmsDevInfoEntry();
			entry.p2pDevID = dmsDevID;
			entry.dmsDevInfo = onlineP2PDevices.get(dmsDevID);
			return entry;
		}
	}

	/***************************************************************************
	 * 加载请求排队：同一时间只运行一个P2P加载任务和一个DMS加载任务，
	 * 有任务在运行或已有待处理消息时不再发送新的加载消息。
	 **************************************************************************/
	private void sendLoadP2PNotifyMessage()
	{
		if( curP2PTask == null && !mHandler.hasMessages(MSG_P2P_LOAD) )
		{
			mHandler.sendEmptyMessage(MSG_P2P_LOAD);
		}
	}

	/**
	 * Clears devChangedFlag before fetching, so any status change during the fetch sets it again
	 * and onPostExecute reacts to it.
	 */
	private void loadP2PDevices()
	{
		devChangedFlag = false;
		curP2PTask = new LoadP2PTask();
		curP2PTask.execute();
	}

	private void sendLoadDMSNotifyMessage()
	{
		if( curDMSTask == null && !mHandler.hasMessages(MSG_DMS_LOAD) )
		{
			mHandler.sendEmptyMessage(MSG_DMS_LOAD);
		}
	}

	/**
	 * Starts a load for the first online platform-1 peer not yet in foundedDMSP2Ps; when none
	 * remains, no task starts and the chain of DMS loads ends.
	 */
	private void loadNextDMS()
	{
		for( ExPeerDevInfo devInfo : onlineP2PDevices.values() )
		{
			if( devInfo.platform == 1 && !foundedDMSP2Ps.contains(devInfo.devId) )
			{
				loadDMS(devInfo);
				break;
			}
		}
	}

	public void loadDMS(PeerMessage.PeerDevInfo devInfo)
	{
		curDMSTask = new LoadDMSTask(devInfo);
		curDMSTask.execute();

		// Cleared once the load has started, so only DMS changes that arrive during this load keep
		// the peer marked.
		dmsChangedP2Ps.remove(devInfo.devId);
	}

	private void insertP2PDeviceToDB(final ExPeerDevInfo p2pDev)
	{
		mSyncHandler.post(new Runnable() {

			@Override
			public void run()
			{
				DBDeviceOP.insertP2PDevice(mContext, p2pDev);
			}
		});
	}

	private void removeP2PDeviceFromDB(final String p2pDevID)
	{
		mSyncHandler.post(new Runnable() {

			@Override
			public void run()
			{
				Context context = mContext;
				List<String> delDevIDs = DBDeviceOP.getDevsInP2P(context, p2pDevID);
				DBDeviceOP.removeP2PDevice(context, p2pDevID);// 删除时要先获取该P2P下的所有设备。
				String[] devs = new String[delDevIDs.size()];
				delDevIDs.toArray(devs);

				// Tells listeners which peer went away and, under dmsids, the device ids it held
				// before deletion.
				Intent intent = new Intent("com.arcsoft.linkengine.serverremoved");
				intent.putExtra("devid", p2pDevID);
				intent.putExtra("dmsids", devs);

				context.sendBroadcast(intent);
			}
		});
	}

	private void insertDMSDeviceToDB(final String p2pDevID, final List<PeerMessage.PeerDevInfo> dmsList)
	{
		// Copied now because the live list can change before the posted runnable runs.
		final List<PeerMessage.PeerDevInfo> dmsCopy = new ArrayList<PeerMessage.PeerDevInfo>(dmsList);
		mSyncHandler.post(new Runnable() {

			@Override
			public void run()
			{
				// Deletes before inserting, so the stored rows equal the copy instead of adding to
				// older rows.
				DBDeviceOP.deleteP2PDMSDevs(mContext, p2pDevID);

				DBDeviceOP.insertDMSDevices(mContext, p2pDevID, dmsCopy);
			}

		});
	}

	private void removeDmsDevice(final String dmsID)
	{
		mSyncHandler.post(new Runnable() {

			@Override
			public void run()
			{
				DBDeviceOP.deleteDmsDevices(mContext, dmsID);
			}

		});
	}

	/**
	 * Loads one peer's DMS devices through DMSLoader in the background and applies the result on
	 * the thread that AsyncTask posts callbacks to.
	 */
	private class LoadDMSTask extends AsyncTask<Void, Void, Boolean>
	{
		private final PeerMessage.PeerDevInfo loadDev;
		private DMSLoader loader;

		public LoadDMSTask(PeerMessage.PeerDevInfo devInfo)
		{
			this.loadDev = devInfo;
			this.loader = new DMSLoader(engineMgr, this.loadDev.devId);
		}

		public void doCancel()
		{
			loader.stop();

			super.cancel(true);
		}

		@Override
		protected void onPreExecute()
		{
			callback.onTaskBegin(LOG_TAG);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return loader.process();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			callback.onTaskOver(LOG_TAG);
			curDMSTask = null;

			if( !closingFlag )
			{
				// Results for a peer that went offline during the load are discarded.
				if( onlineP2PDevices.containsKey(loadDev.devId) )
				{
					// A failed load is marked too, so a peer that does not answer is not reloaded at once; it
					// is tried again after it goes offline and online. Only a successful load that a DMS
					// change raced is redone.
					if( !result || !dmsChangedP2Ps.contains(loadDev.devId) ) {
						foundedDMSP2Ps.add(loadDev.devId);
					}

					// A null list leaves any earlier entry in p2pDevDMSs and the database
					// unchanged.
					List<PeerMessage.PeerDevInfo> findDMSs = loader.getDevList();
					if( findDMSs != null )
					{
						p2pDevDMSs.put(loadDev.devId, findDMSs);
						insertDMSDeviceToDB(loadDev.devId, findDMSs);
					}
				}

				// Chains to the next online peer that has not been loaded yet.
				sendLoadDMSNotifyMessage();
			}
		}

		@Override
		protected void onCancelled()
		{
			callback.onTaskOver(LOG_TAG);
			curDMSTask = null;

			if( !closingFlag )
			{
				sendLoadDMSNotifyMessage();// curTask为空，sendLoadDMSNotifyMessage就会重新开启一次查找。
			}
		}

	}

	private class LoadP2PTask extends AsyncTask<Void, Void, List<ExPeerDevInfo>>
	{

		@Override
		protected void onPreExecute()
		{
			callback.onTaskBegin(LOG_TAG + "p2p");
		}

		@Override
		protected List<ExPeerDevInfo> doInBackground(Void... params)
		{
			Log.w(LOG_TAG, "[getDeviceList] operation is <begin>. ");

			P2PWrapper wrapper = engineMgr.getWrapper();
			DeviceInfo[] devices = wrapper.SyncGetDeviceList();
			List<ExPeerDevInfo> newDevList = new ArrayList<ExPeerDevInfo>();

			// A null or empty array yields an empty list, which onPostExecute treats as every
			// online peer having gone.
			if( devices != null && devices.length != 0 )
			{
				for( int i = 0; i != devices.length; i++ )
				{
					ExPeerDevInfo dev = new ExPeerDevInfo();
					dev.devId = devices[i].devId;
					dev.devName = devices[i].devName;
					dev.devLocation = 1;
					dev.platform = devices[i].platform;
					newDevList.add(dev);
				}
			}

			Log.w(LOG_TAG, "[getDeviceList] operation is <over end>. ");

			return newDevList;
		}

		@Override
		protected void onPostExecute(List<ExPeerDevInfo> result)
		{
			callback.onTaskOver(LOG_TAG + "p2p");
			curP2PTask = null;

			if( !closingFlag )
			{
				if( result != null )
				{
					// Replaced wholesale, so peers missing from this result drop out of the lookup
					// used by whenP2PDeviceStatusChanged.
					allP2PDevices.clear();
					for( ExPeerDevInfo devInfo : result )
					{
						allP2PDevices.put(devInfo.devId, devInfo);
					}

					if( devChangedFlag ) {
						devChangedFlag = false;
						// A status change arrived during this load; if engineMgr still reports ids
						// outside this list, another P2P load is queued.
						if( engineMgr.isExistUnknownDevice(allP2PDevices.keySet()) ) {
							sendLoadP2PNotifyMessage();// 有未知设备要找，继续申请搜索P2P信息，更新None DMS设备信息。
						}
					}

					// 检查是否有服务器被删除
					List<String> willDelP2Ps = new ArrayList<String>();
					// Starts by assuming every currently online peer has gone, then strikes off
					// each one that is still reported online.
					for( ExPeerDevInfo onlineDevInfo : onlineP2PDevices.values() )
					{
						willDelP2Ps.add(onlineDevInfo.devId);
					}

					int oldOnlineCount = willDelP2Ps.size();

					// 检查是否有新加入的DMS，为找其DMS做准备
					List<ExPeerDevInfo> willInsP2Ps = new ArrayList<ExPeerDevInfo>();
					for( ExPeerDevInfo devInfo : result )
					{
						if( devInfo.platform == 1 )
						{
							int onlineStatus = engineMgr.getDeviceOnlineStatus(devInfo.devId);
							if( onlineStatus == 1 )
							{
								willInsP2Ps.add(devInfo);
								willDelP2Ps.remove(devInfo.devId);// 仍在线的P2P设备不删除
							}
						}
					}

					// For example, with {A, B} online and A and C now reported online, willInsP2Ps
					// is {A, C} and willDelP2Ps is {B}; the counts match at 2, but the non-empty
					// delete list still forces the update.
					if( oldOnlineCount != willInsP2Ps.size() || willDelP2Ps.size() > 0 )
					{
						// delete
						for( String delDevID : willDelP2Ps )
						{
							onlineP2PDevices.remove(delDevID);
							foundedDMSP2Ps.remove(delDevID);
							p2pDevDMSs.remove(delDevID);
							removeP2PDeviceFromDB(delDevID);
						}

						// insert
						for( ExPeerDevInfo insDevInfo : willInsP2Ps )
						{
							// Peers that were already online are put again, replacing their cached
							// info, and inserted into the database again.
							onlineP2PDevices.put(insDevInfo.devId, insDevInfo);
							insertP2PDeviceToDB(insDevInfo);
						}

						// 刷新
						sendLoadDMSNotifyMessage();
					}

				}
			}
		}

		@Override
		protected void onCancelled()
		{
			callback.onTaskOver(LOG_TAG + "p2p");
			// A cancelled load leaves the cached lists as they were and does not queue another
			// load.
			curP2PTask = null;
		}

	}
}

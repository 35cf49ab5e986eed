/*
 * Forwards remote-playback events to any number of registered listeners. The class implements six
 * listener interfaces itself and keeps seven HashMaps, one per listener kind, each keyed by the
 * listener's hashCode(). Callers register with a set* method and unregister with the matching
 * remove* method. Each incoming event method walks only the map for its listener kind and calls
 * the same method, with the same arguments, on every stored entry. Nothing is synchronized, so
 * registering and dispatching share the maps with no locking.
 */
package com.arcsoft.hitachi.activity.manager.remote;

import android.annotation.SuppressLint;

import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper.DmcInfo;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener.DmrConnectCallBack;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener.DmrModeratorChangeCallBack;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener.DmrOptionCallBack;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener.DmrPlayCallBack;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener.DmrPushCallBack;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener.DmrRequestPushCallBack;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener.StateChangeCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Android lint suggests SparseArray for HashMaps with Integer keys; this annotation silences that
 * hint for the seven maps below.
 */
@SuppressLint("UseSparseArrays")
public class RemoteCallBack implements StateChangeCallBack, DmrPlayCallBack, DmrOptionCallBack, DmrPushCallBack, DmrConnectCallBack, DmrRequestPushCallBack
{
	/**
	 * Receives onSetModeRatorResult, onSetDisplayModeResult, onDmcListChanged,
	 * onScreenModeChanged, onPresenterModeChanged, onModeratorSetOutput, onGetDmcListInfo,
	 * onModeratorScreenToFull and onModeratorSetScreenMode.
	 */
	private HashMap<Integer, DmrOptionCallBack> mDmrOptionCallBackMap;
	
	/**
	 * Receives onPushAllowed, onDmrOccupiedByOthers, onPushInterrupted and onModeratorPushOff.
	 */
	private HashMap<Integer, DmrPushCallBack> mDmrPushCallBackMap;
	
	/**
	 * Receives onPlayNextMedia, onPlayStateChanged, onPlayTimeChanged, onPlayVolumeChanged and
	 * onPlayError.
	 */
	private HashMap<Integer, DmrPlayCallBack> mDmrPlayCallBackMap;
	
	/**
	 * Receives onWifiStateChanged, onDmrStateChanged and onProcessStageChanged.
	 */
	private HashMap<Integer, StateChangeCallBack> mStateChangeCallBackMap;
	
	/**
	 * Receives only onDmrNotify.
	 */
	private HashMap<Integer, DmrConnectCallBack> mDmrConnectCallBackMap;
	
	/**
	 * DmrModeratorChangeCallBack is not among the interfaces this class declares. Its listeners
	 * are reached only through onModeRatorUserChanged.
	 */
	private HashMap<Integer, DmrModeratorChangeCallBack> mDmrModeratorChangeCallBackMap;
	
	/**
	 * Receives onRequestPush and onGetModeratorStatus. These events do not go to the push map.
	 */
	private HashMap<Integer, DmrRequestPushCallBack> mDmrRequestPushCallBackMap;
	
	/**
	 * All maps are built here, so set*, remove* and every event method can run straight after
	 * construction with no further setup.
	 */
	public RemoteCallBack()
	{
		// Each map starts empty, so an event that arrives before any registration is dropped
		// without error.
		mDmrOptionCallBackMap = new HashMap<Integer, DmrOptionCallBack>();
		mDmrPushCallBackMap = new HashMap<Integer, DmrPushCallBack>();
		mDmrPlayCallBackMap = new HashMap<Integer, DmrPlayCallBack>();
		mStateChangeCallBackMap = new HashMap<Integer, StateChangeCallBack>();
		mDmrConnectCallBackMap = new HashMap<Integer, DmrConnectCallBack>();
		mDmrModeratorChangeCallBackMap = new HashMap<Integer, DmrModeratorChangeCallBack>();
		mDmrRequestPushCallBackMap = new HashMap<Integer, DmrRequestPushCallBack>();
	}
	
	/**
	 * The key is the listener's hashCode(). Registering the same listener twice leaves a single
	 * entry. Two different listeners whose hashCode() is, say, 42 share one key, and the second
	 * put replaces the first. A null argument is ignored.
	 */
	public void setDmrOptionCallBack(DmrOptionCallBack dmrOptionCallBack)
	{
		if (dmrOptionCallBack != null)
		{
			// HashMap.put replaces any value already stored under this key. The set count does not
			// grow for a repeated hash.
			mDmrOptionCallBackMap.put(dmrOptionCallBack.hashCode(), dmrOptionCallBack);
		}
	}
	
	/**
	 * Removal matches on hashCode() alone. Any object whose hash equals a stored key removes that
	 * entry, and an unregistered listener is a no-op.
	 */
	public void removeDmrOptionCallBack(DmrOptionCallBack dmrOptionCallBack)
	{
		if (dmrOptionCallBack != null)
		{
			mDmrOptionCallBackMap.remove(dmrOptionCallBack.hashCode());
		}
	}
	
	/**
	 * Same hash-keyed registration as the option listeners, but for push events. A null argument
	 * is ignored.
	 */
	public void setDmrPushCallBack(DmrPushCallBack dmrPushCallBack)
	{
		if (dmrPushCallBack != null)
		{
			mDmrPushCallBackMap.put(dmrPushCallBack.hashCode(), dmrPushCallBack);
		}
	}
	
	/**
	 * Drops whichever push listener is stored under this object's hashCode(), if one is.
	 */
	public void removeDmrPushCallBack(DmrPushCallBack dmrPushCallBack)
	{
		if (dmrPushCallBack != null)
		{
			mDmrPushCallBackMap.remove(dmrPushCallBack.hashCode());
		}
	}
	
	/**
	 * Play listeners are keyed by hashCode() like the others. A later listener with an equal hash
	 * replaces an earlier one.
	 */
	public void setDmrPlayCallBack(DmrPlayCallBack dmrPlayCallBack)
	{
		if (dmrPlayCallBack != null)
		{
			mDmrPlayCallBackMap.put(dmrPlayCallBack.hashCode(), dmrPlayCallBack);
		}
	}
	
	/**
	 * A no-op when nothing is stored under this hash or the argument is null.
	 */
	public void removeDmrPlayCallBack(DmrPlayCallBack dmrPlayCallBack)
	{
		if (dmrPlayCallBack != null)
		{
			mDmrPlayCallBackMap.remove(dmrPlayCallBack.hashCode());
		}
	}
	
	/**
	 * Adds a listener for Wi-Fi, DMR online and process-stage events.
	 */
	public void setStateChangeCallBack(StateChangeCallBack stateChangeCallBack)
	{
		if (stateChangeCallBack != null)
		{
			mStateChangeCallBackMap.put(stateChangeCallBack.hashCode(), stateChangeCallBack);
		}
	}
	
	/**
	 * Removes by hash key only; the stored listener need not be the same instance passed in.
	 */
	public void removeStateChangeCallBack(StateChangeCallBack stateChangeCallBack)
	{
		if (stateChangeCallBack != null)
		{
			mStateChangeCallBackMap.remove(stateChangeCallBack.hashCode());
		}
	}
	
	/**
	 * The connect map has a single event, onDmrNotify.
	 */
	public void setDmrConnectCallBack(DmrConnectCallBack dmrConnectCallBack)
	{
		if (dmrConnectCallBack != null)
		{
			mDmrConnectCallBackMap.put(dmrConnectCallBack.hashCode(), dmrConnectCallBack);
		}
	}
	
	/**
	 * Leaves the other six maps untouched even if the same object is registered there too.
	 */
	public void removeDmrConnectCallBack(DmrConnectCallBack dmrConnectCallBack)
	{
		if (dmrConnectCallBack != null)
		{
			mDmrConnectCallBackMap.remove(dmrConnectCallBack.hashCode());
		}
	}
	
	/**
	 * Registers the only listener kind this class stores but does not itself implement.
	 */
	public void setDmrModeratorChangeCallBack(DmrModeratorChangeCallBack dmrModeratorChangeCallBack)
	{
		if (dmrModeratorChangeCallBack != null)
		{
			mDmrModeratorChangeCallBackMap.put(dmrModeratorChangeCallBack.hashCode(), dmrModeratorChangeCallBack);
		}
	}
	
	/**
	 * Removes by hash key, like every other remove* method.
	 */
	public void removeDmrModeratorChangeCallBack(DmrModeratorChangeCallBack dmrModeratorChangeCallBack)
	{
		if (dmrModeratorChangeCallBack != null)
		{
			mDmrModeratorChangeCallBackMap.remove(dmrModeratorChangeCallBack.hashCode());
		}
	}
	
	/**
	 * Listeners added here get onRequestPush and onGetModeratorStatus.
	 */
	public void setDmrRequestPushCallBack(DmrRequestPushCallBack dmrRequestPushCallBack)
	{
		if (dmrRequestPushCallBack != null)
		{
			mDmrRequestPushCallBackMap.put(dmrRequestPushCallBack.hashCode(), dmrRequestPushCallBack);
		}
	}
	
	/**
	 * After this call, request-push events no longer reach this listener.
	 */
	public void removeDmrRequestPushCallBack(DmrRequestPushCallBack dmrRequestPushCallBack)
	{
		if (dmrRequestPushCallBack != null)
		{
			mDmrRequestPushCallBackMap.remove(dmrRequestPushCallBack.hashCode());
		}
	}
	
	/**
	 * Every event method below follows this pattern: iterate the key set, look up each value,
	 * forward the call. Delivery order follows HashMap iteration, not registration order. A
	 * listener that calls set* or remove* for this same map from inside the callback changes it
	 * mid-iteration, and the fail-fast iterator may then throw ConcurrentModificationException.
	 */
	@Override
	public void onPushAllowed(boolean bAllowed, int nErrorType)
	{
		if (mDmrPushCallBackMap != null)
		{
			// The iterator is raw, so each key comes back as Object and needs the cast below.
			Iterator iterator = mDmrPushCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				// Unboxes the Integer key back to the int hash it was stored under.
				int key = (Integer) iterator.next();
				// A second hash lookup per entry fetches the listener for the key just read.
				DmrPushCallBack dmrPushCallBack = mDmrPushCallBackMap.get(key);
				
				if (dmrPushCallBack != null)
				{
					dmrPushCallBack.onPushAllowed(bAllowed, nErrorType);
				}
			}
		}
	}
	
	/**
	 * Routed to the request-push map, not the push map, despite the similar name.
	 */
	@Override
	public void onRequestPush(String strDmrUUID, int nErrorType)
	{
		if (mDmrRequestPushCallBackMap != null)
		{
			Iterator iterator = mDmrRequestPushCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrRequestPushCallBack dmrRequestPushCallBack = mDmrRequestPushCallBackMap.get(key);
				
				if (dmrRequestPushCallBack != null)
				{
					dmrRequestPushCallBack.onRequestPush(strDmrUUID, nErrorType);
				}
			}
		}
	}
	
	/**
	 * Push map. The flag is passed on to each listener unchanged.
	 */
	@Override
	public void onDmrOccupiedByOthers(boolean bOthers)
	{
		if (mDmrPushCallBackMap != null)
		{
			Iterator iterator = mDmrPushCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrPushCallBack dmrPushCallBack = mDmrPushCallBackMap.get(key);
				
				if (dmrPushCallBack != null)
				{
					dmrPushCallBack.onDmrOccupiedByOthers(bOthers);
				}
			}
		}
	}
	
	/**
	 * Push map. Each push listener gets the same moderator flag.
	 */
	@Override
	public void onPushInterrupted(boolean bModerator)
	{
		if (mDmrPushCallBackMap != null)
		{
			Iterator iterator = mDmrPushCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrPushCallBack dmrPushCallBack = mDmrPushCallBackMap.get(key);
				
				if (dmrPushCallBack != null)
				{
					dmrPushCallBack.onPushInterrupted(bModerator);
				}
			}
		}
	}
	
	/**
	 * Option map. The result code and screen mode are forwarded as given; this class does not
	 * interpret them.
	 */
	@Override
	public void onSetModeRatorResult(int nResultCode, int nDmrScreenMode)
	{
		if (mDmrOptionCallBackMap != null)
		{
			Iterator iterator = mDmrOptionCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrOptionCallBack dmrOptionCallBack = mDmrOptionCallBackMap.get(key);
				
				if (dmrOptionCallBack != null)
				{
					dmrOptionCallBack.onSetModeRatorResult(nResultCode, nDmrScreenMode);
				}
			}
		}
	}
	
	/**
	 * Option map, carrying only the success flag.
	 */
	@Override
	public void onSetDisplayModeResult(boolean bResult)
	{
		if (mDmrOptionCallBackMap != null)
		{
			Iterator iterator = mDmrOptionCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrOptionCallBack dmrOptionCallBack = mDmrOptionCallBackMap.get(key);
				
				if (dmrOptionCallBack != null)
				{
					dmrOptionCallBack.onSetDisplayModeResult(bResult);
				}
			}
		}
	}
	
	/**
	 * Option map. Every listener receives the same DmcInfo reference, so a change made by one
	 * listener is seen by the listeners after it.
	 */
	@Override
	public void onDmcListChanged(DmcInfo dmcInfo, int nChangedType)
	{
		if (mDmrOptionCallBackMap != null)
		{
			Iterator iterator = mDmrOptionCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrOptionCallBack dmrOptionCallBack = mDmrOptionCallBackMap.get(key);
				
				if (dmrOptionCallBack != null)
				{
					dmrOptionCallBack.onDmcListChanged(dmcInfo, nChangedType);
				}
			}
		}
	}
	
	/**
	 * Option map. The screen mode value is passed through unchecked.
	 */
	@Override
	public void onScreenModeChanged(int nScreenMode)
	{
		if (mDmrOptionCallBackMap != null)
		{
			Iterator iterator = mDmrOptionCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrOptionCallBack dmrOptionCallBack = mDmrOptionCallBackMap.get(key);
				
				if (dmrOptionCallBack != null)
				{
					dmrOptionCallBack.onScreenModeChanged(nScreenMode);
				}
			}
		}
	}
	
	/**
	 * Option map, carrying only the changed flag.
	 */
	@Override
	public void onPresenterModeChanged(boolean bChanged)
	{
		if (mDmrOptionCallBackMap != null)
		{
			Iterator iterator = mDmrOptionCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrOptionCallBack dmrOptionCallBack = mDmrOptionCallBackMap.get(key);
				
				if (dmrOptionCallBack != null)
				{
					dmrOptionCallBack.onPresenterModeChanged(bChanged);
				}
			}
		}
	}
	
	/**
	 * Play map. The event carries no arguments.
	 */
	@Override
	public void onPlayNextMedia()
	{
		if (mDmrPlayCallBackMap != null)
		{
			Iterator iterator = mDmrPlayCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrPlayCallBack dmrPlayCallBack = mDmrPlayCallBackMap.get(key);
				
				if (dmrPlayCallBack != null)
				{
					dmrPlayCallBack.onPlayNextMedia();
				}
			}
		}
	}
	
	/**
	 * Play map. The new state code is forwarded without checking its range.
	 */
	@Override
	public void onPlayStateChanged(int nNewState)
	{
		if (mDmrPlayCallBackMap != null)
		{
			Iterator iterator = mDmrPlayCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrPlayCallBack dmrPlayCallBack = mDmrPlayCallBackMap.get(key);
				
				if (dmrPlayCallBack != null)
				{
					dmrPlayCallBack.onPlayStateChanged(nNewState);
				}
			}
		}
	}
	
	/**
	 * Play map. Position and duration go through untouched, in whatever units the caller used.
	 */
	@Override
	public void onPlayTimeChanged(long lPos, long lDuration)
	{
		if (mDmrPlayCallBackMap != null)
		{
			Iterator iterator = mDmrPlayCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrPlayCallBack dmrPlayCallBack = mDmrPlayCallBackMap.get(key);
				
				if (dmrPlayCallBack != null)
				{
					dmrPlayCallBack.onPlayTimeChanged(lPos, lDuration);
				}
			}
		}
	}
	
	/**
	 * Play map. The float volume is forwarded with no clamping.
	 */
	@Override
	public void onPlayVolumeChanged(float fVolume)
	{
		if (mDmrPlayCallBackMap != null)
		{
			Iterator iterator = mDmrPlayCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrPlayCallBack dmrPlayCallBack = mDmrPlayCallBackMap.get(key);
				
				if (dmrPlayCallBack != null)
				{
					dmrPlayCallBack.onPlayVolumeChanged(fVolume);
				}
			}
		}
	}
	
	/**
	 * Play map. Each play listener gets the same error code.
	 */
	@Override
	public void onPlayError(int nErrorCode)
	{
		if (mDmrPlayCallBackMap != null)
		{
			Iterator iterator = mDmrPlayCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrPlayCallBack dmrPlayCallBack = mDmrPlayCallBackMap.get(key);
				
				if (dmrPlayCallBack != null)
				{
					dmrPlayCallBack.onPlayError(nErrorCode);
				}
			}
		}
	}
	
	/**
	 * State map. The availability flag goes to each state listener.
	 */
	@Override
	public void onWifiStateChanged(boolean bAvailable)
	{
		if (mStateChangeCallBackMap != null)
		{
			Iterator iterator = mStateChangeCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				StateChangeCallBack stateChangeCallBack = mStateChangeCallBackMap.get(key);
				
				if (stateChangeCallBack != null)
				{
					stateChangeCallBack.onWifiStateChanged(bAvailable);
				}
			}
		}
	}
	
	/**
	 * State map. It carries the online flag.
	 */
	@Override
	public void onDmrStateChanged(boolean bOnline)
	{
		if (mStateChangeCallBackMap != null)
		{
			Iterator iterator = mStateChangeCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				StateChangeCallBack stateChangeCallBack = mStateChangeCallBackMap.get(key);
				
				if (stateChangeCallBack != null)
				{
					stateChangeCallBack.onDmrStateChanged(bOnline);
				}
			}
		}
	}
	
	/**
	 * State map. The stage number is passed through as given.
	 */
	@Override
	public void onProcessStageChanged(int nNewStage)
	{
		if (mStateChangeCallBackMap != null)
		{
			Iterator iterator = mStateChangeCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				StateChangeCallBack stateChangeCallBack = mStateChangeCallBackMap.get(key);
				
				if (stateChangeCallBack != null)
				{
					stateChangeCallBack.onProcessStageChanged(nNewStage);
				}
			}
		}
	}
	
	/**
	 * Option map. The three int values are forwarded in the order received.
	 */
	@Override
	public void onModeratorSetOutput(int nOutput, int nOutIndex, int nResult)
	{
		if (mDmrOptionCallBackMap != null)
		{
			Iterator iterator = mDmrOptionCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrOptionCallBack dmrOptionCallBack = mDmrOptionCallBackMap.get(key);
				
				if (dmrOptionCallBack != null)
				{
					dmrOptionCallBack.onModeratorSetOutput(nOutput, nOutIndex, nResult);
				}
			}
		}
	}
	
	/**
	 * Sent to the push map even though the name mentions the moderator.
	 */
	@Override
	public void onModeratorPushOff(String strDmrUUID, String strModeratorUUID, String strDmcUUID)
	{
		if (mDmrPushCallBackMap != null)
		{
			Iterator iterator = mDmrPushCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrPushCallBack dmrPushCallBack = mDmrPushCallBackMap.get(key);
				
				if (dmrPushCallBack != null)
				{
					dmrPushCallBack.onModeratorPushOff(strDmrUUID, strModeratorUUID, strDmcUUID);
				}
			}
		}
	}
	
	/**
	 * Request-push map. The same array object goes to every listener, so an element changed by one
	 * listener is what later listeners read.
	 */
	@Override
	public void onGetModeratorStatus(String[] argStrings)
	{
		if (mDmrRequestPushCallBackMap != null)
		{
			Iterator iterator = mDmrRequestPushCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrRequestPushCallBack dmrRequestPushCallBack = mDmrRequestPushCallBackMap.get(key);
				
				if (dmrRequestPushCallBack != null)
				{
					dmrRequestPushCallBack.onGetModeratorStatus(argStrings);
				}
			}
		}
	}
	
	/**
	 * Option map. The list is shared across listeners, not copied per call.
	 */
	@Override
	public void onGetDmcListInfo(List<DmcInfo> dmcInfos)
	{
		if (mDmrOptionCallBackMap != null)
		{
			Iterator iterator = mDmrOptionCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrOptionCallBack dmrOptionCallBack = mDmrOptionCallBackMap.get(key);
				
				if (dmrOptionCallBack != null)
				{
					dmrOptionCallBack.onGetDmcListInfo(dmcInfos);
				}
			}
		}
	}
	
	public void onModeRatorUserChanged(String strDmrUUID, String strDmcUUID)
	{
		if (mDmrModeratorChangeCallBackMap != null)
		{
			Iterator iterator = mDmrModeratorChangeCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrModeratorChangeCallBack dmrModeratorChangeCallBack = mDmrModeratorChangeCallBackMap.get(key);
				
				if (dmrModeratorChangeCallBack != null)
				{
					dmrModeratorChangeCallBack.onModeRatorUserChanged(strDmrUUID, strDmcUUID);
				}
			}
		}
	}
	
	/**
	 * The only event method for the connect map. The UUID and string array are forwarded as given.
	 */
	@Override
	public void onDmrNotify(String strDmrUUID, String[] argString)
	{
		if (mDmrConnectCallBackMap != null)
		{
			Iterator iterator = mDmrConnectCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrConnectCallBack dmrConnectCallBack = mDmrConnectCallBackMap.get(key);
				
				if (dmrConnectCallBack != null)
				{
					dmrConnectCallBack.onDmrNotify(strDmrUUID, argString);
				}
			}
		}
	}
	
	/**
	 * Option map. It forwards the full-screen flag, output index and error code.
	 */
	@Override
	public void onModeratorScreenToFull(boolean bFull, int nOutIndex, int nErrorCode)
	{
		if (mDmrOptionCallBackMap != null)
		{
			Iterator iterator = mDmrOptionCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrOptionCallBack dmrOptionCallBack = mDmrOptionCallBackMap.get(key);
				
				if (dmrOptionCallBack != null)
				{
					dmrOptionCallBack.onModeratorScreenToFull(bFull, nOutIndex, nErrorCode);
				}
			}
		}
	}
	
	/**
	 * Option map, and the last event method. It forwards the DMC UUID and the mode.
	 */
	@Override
	public void onModeratorSetScreenMode(String strDmcUUID, int nMode)
	{
		if (mDmrOptionCallBackMap != null)
		{
			Iterator iterator = mDmrOptionCallBackMap.keySet().iterator();
			
			while (iterator.hasNext())
			{
				int key = (Integer) iterator.next();
				DmrOptionCallBack dmrOptionCallBack = mDmrOptionCallBackMap.get(key);
				
				if (dmrOptionCallBack != null)
				{
					dmrOptionCallBack.onModeratorSetScreenMode(strDmcUUID, nMode);
				}
			}
		}
	}
}

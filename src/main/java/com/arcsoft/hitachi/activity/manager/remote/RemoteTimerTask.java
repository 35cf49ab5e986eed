/*
 * Keeps sending the controller's state to renders by posting a repeating notify message to an
 * Android Handler. start() posts it at once. Each time it is handled, the state is sent through
 * RemotePlayManager and the message is posted again 5000 ms later, until stop() removes it. The
 * projection mode in ConfigInit picks the targets: in multicast mode every render found for a UUID
 * key of the multicast manager's map, otherwise only the current render. stop() sends a close
 * notice to the same targets. The timeout flag, read by isTimeOut() and cleared by resetTimer(),
 * is only changed when a timeout-check message is handled.
 */
package com.arcsoft.hitachi.activity.manager.remote;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hrme.entity.IXEngineManager;

import java.util.HashMap;
import java.util.Map;

public class RemoteTimerTask
{
	/**
	 * check timeout
	 */
	private static final int TIMER_TIMEOUT_CHECK = 3000;

	/**
	 * DMC notify interval
	 */
	private static final int TIMER_DMC_NOTIFY = 5000;

	/**
	 * notify dmc message
	 */
	private static final int MESSAGE_DMC_NOTIFY = 0x01;

	/**
	 * check timeout message
	 */
	private static final int MESSAGE_TIMEOUT_CHECK = 0x02;

	/**
	 * Becomes true only when a MESSAGE_TIMEOUT_CHECK is handled while mHasNotify is true, and
	 * false when one is handled otherwise.
	 */
	private boolean mHasTimeOut = false;
	/**
	 * Cleared by start(), stop() and resetTimer(). When a timeout check is handled, true here
	 * marks the task as timed out.
	 */
	private boolean mHasNotify = false;

	private IXEngineManager mEngineManager;

	public RemoteTimerTask(IXEngineManager engineMgr)
	{
		mEngineManager = engineMgr;
	}

	public RemoteTimerTask()
	{
	}

	public interface TimeOutListener
	{
		public void onTimeOut();
	}

	private TimeOutListener mTimeOutListener;

	public void setTimeOutListener(TimeOutListener listener)
	{
		mTimeOutListener = listener;
	}

	public void start()
	{
		mHasNotify = false;
		mHandler.sendEmptyMessage(MESSAGE_DMC_NOTIFY);
	}

	/**
	 * Removing the pending MESSAGE_DMC_NOTIFY ends the repeat. In projection mode
	 * PROJECTION_MODE_MULTICAST every render in the UUID map gets a close notice, otherwise only
	 * the current render does.
	 */
	public void stop()
	{
		mHasNotify = false;
		mHandler.removeMessages(MESSAGE_DMC_NOTIFY);
		mHandler.removeMessages(TIMER_TIMEOUT_CHECK);
		// projection mode PROJECTION_MODE_MULTICAST: several renders are addressed at once
		if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
			HashMap<String, String> ipMap = RemotePlayManager.getMulticastManager().getUUIDMap();
			for (Map.Entry<String, String> m : ipMap.entrySet()) {      
		        DMRender render = RemotePlayManager.getInstance().getRenderByUUID(m.getKey());
		        if (render != null) {
					RemoteCommandHelper.notifyDmcClose(render, ConfigInit.getDmcUuid());
				}
		    }
		} else {
			DMRender render = RemotePlayManager.getInstance().getDMRender();
			if (render != null) {
				RemoteCommandHelper.notifyDmcClose(render, ConfigInit.getDmcUuid());
			}
		}

	}

	/**
	 * Only the flags are cleared. A pending notify message stays queued, so the 5000 ms cycle
	 * keeps running.
	 */
	public void resetTimer()
	{
		mHasNotify = false;
		mHasTimeOut = false;
	}

	public boolean isTimeOut()
	{
		return mHasTimeOut;
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs this
	 * object. handleMessage and doDmcNotify therefore run on that thread, which must have a
	 * Looper.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_TIMEOUT_CHECK:
				if (mHasNotify)
				{
					mHasTimeOut = true;
					if (null != mTimeOutListener)
					{

					}
				} else
				{
					mHasTimeOut = false;
				}
				break;

			case MESSAGE_DMC_NOTIFY:
				doDmcNotify();
				// Each handled notify queues the next one, so only removeMessages in stop() ends
				// the chain. Calling start() twice without stop() queues two chains, and notifies
				// then go out twice per 5000 ms.
				mHandler.sendEmptyMessageDelayed(MESSAGE_DMC_NOTIFY, TIMER_DMC_NOTIFY);
				break;
			}
		}
	};

	private void doDmcNotify()
	{
		// Renders are looked up only by the map's keys. Keys that resolve to no render are
		// skipped, and a null current render sends nothing.
		if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST) {
			HashMap<String, String> ipMap = RemotePlayManager.getMulticastManager().getUUIDMap();
			for (Map.Entry<String, String> m : ipMap.entrySet()) {      
		        DMRender render = RemotePlayManager.getInstance().getRenderByUUID(m.getKey());
		        if (render != null) {
					RemotePlayManager.getInstance().sendDmcState(render);
				}
		    }
		} else {
			DMRender render = RemotePlayManager.getInstance().getDMRender();
			if (render != null) {
				RemotePlayManager.getInstance().sendDmcState(render);
			}
		}
	}

	private WifiManager getSystemService(String string) {
		return null;
	}
}

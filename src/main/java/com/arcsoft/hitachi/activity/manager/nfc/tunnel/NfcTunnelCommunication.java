/*
 * Runs the NFC-B exchanges with the tag, using command mode 16, encryption on and key type 16 for
 * every read and write. readJudeData must run first, because it checks the lock flags and WHD
 * status against the requested connect mode. It also caches the addresses and sizes that
 * readNetworkData, readConnectData and writeConnectData use; without it they use address 0 and
 * size 0. Results are returned as int codes, with 99 meaning success.
 */
package com.arcsoft.hitachi.activity.manager.nfc.tunnel;

import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.util.Log;

public class NfcTunnelCommunication {
	private final static String TAG = "NfcTunnelCommunication";
	
	private Tag mTag = null;
	private int mSoftApAddress = 0;
	private int mSoftApDataSize = 0;
	private int mStaAddress = 0;
	private int mStaDataSize = 0;
	
	private int mCurNetworkAddress = 0;
	private int mCurNetworkDataSize = 0;
	
	private int mVersion = 0;
	
	private ConnectDataReadWrite.ConnectData mSAPConnectData = null;
	private ConnectDataReadWrite.ConnectData mSTAConnectData = null;
	private ConnectDataReadWrite.NetworkData mNetworkData = null;
	
	private int mErrorStatus = 0;

	public int getVersion() {
		return mVersion;
	}
	
	public ConnectDataReadWrite.ConnectData getSAPConnectData() {
		return mSAPConnectData;
	}
	
	public ConnectDataReadWrite.ConnectData getSTAConnectData() {
		return mSTAConnectData;
	}
	
	public ConnectDataReadWrite.NetworkData getNetworkData() {
		return mNetworkData;
	}
	public int getErrorStatus() {
		return mErrorStatus;
	}
	
	public NfcTunnelCommunication(Tag tag) {
		mTag = tag;
	}
	
	public int readJudeData(int connectMode) {
		// Codes set here are 108 when the tag lacks NFC-B, 102 for the network setting lock, 103
		// for the security lock, and 104 when the WHD status conflicts with connectMode. Otherwise
		// the JudeDataRead code is returned.
		int rt = -1;
		
		if (NfcB.get(mTag) != null) {
			// Read all Judge Data
			JudeDataRead jdr = new JudeDataRead(mTag);

			rt = jdr.readJudeData(16, true, 16);
			if (rt == 99) {
				Log.i(TAG, "read judge data success!");
				
				boolean tmpNetworkSettingLock = jdr.getNetworkSettingLock();
				boolean tmpSecurityLock = jdr.getSecurityLock();
				int tmpWhdStatus = jdr.getWhdStatus();
				int tmpSoftApAddress = jdr.getSoftApAddress();
				int tmpSoftApDataSize = jdr.getSoftApDataSize();
				int tmpStaAddress = jdr.getStaAddress();
				int tmpStaDataSize = jdr.getStaDataSize();

				// Addresses are cached even when a lock or WHD conflict then changes rt to 102,
				// 103 or 104.
				mSoftApAddress = tmpSoftApAddress;
				mSoftApDataSize = tmpSoftApDataSize;
				mStaAddress = tmpStaAddress;
				mStaDataSize = tmpStaDataSize;
				
				mCurNetworkAddress = jdr.getNetworkDataAddress();
				mCurNetworkDataSize = jdr.getNetworkDataSize();
				mVersion = jdr.getVersion();
				
				// Locks are checked before the mode, so a tag with both locks set returns 102.
				// MIRACAST_MODE and unknown modes get no WHD check and keep 99.
				if(tmpNetworkSettingLock) {
					rt = 102;
				} else if (tmpSecurityLock) {
					rt = 103;
				} else if (connectMode == ModeChangeFinish.STA_1_MODE) {
					// when begin WiFi, the WhdStatus must not be Miracast
					if (tmpWhdStatus == JudeDataRead.WHD_MIRACAST) {
						rt = 104;
					}
				} else if (connectMode == ModeChangeFinish.STA_2_MODE) {
					// the WhdStatus must be OFF
					if (tmpWhdStatus != JudeDataRead.WHD_OFF) {
						rt = 104;
					}
				} else if (connectMode == ModeChangeFinish.SOFT_AP_MODE) {
					// soft AP mode needs the WhdStatus to be OFF or DLA
					if(tmpWhdStatus != JudeDataRead.WHD_OFF && tmpWhdStatus != JudeDataRead.WHD_DLA) {
						rt = 104;
					}
				}
			}
			Log.i(TAG, "readJudeData rt = " + rt);
		}
		else {
			Log.e(TAG, "No NFC-B TAG");
			rt = 108;
		}
		return rt;
	}
	
	public int readNetworkData() {
		int rtc = -1;
		ConnectDataReadWrite cdrw = new ConnectDataReadWrite(mTag);
		rtc = cdrw.readNetworkData(mCurNetworkAddress, mCurNetworkDataSize, 16, true,
					 		16);
		if (rtc == 99) {
			Log.i(TAG, "read network data success!");
			// mNetworkData is replaced only on success, so a failed read keeps the earlier value,
			// which is null before the first success.
			mNetworkData = cdrw.getNetworkData();
		}
		Log.i(TAG, "readNetworkData rtc = " + rtc);
		
		return rtc;
	}
	
	public int readConnectData(int connectMode) {
		int ret = -1;
		
		// Only SOFT_AP_MODE and STA_1_MODE are handled; any other mode returns -1 without touching
		// the tag.
		if (connectMode == ModeChangeFinish.SOFT_AP_MODE) {
			ret = readConnectData(connectMode, mSoftApAddress, mSoftApDataSize);
		} else if (connectMode == ModeChangeFinish.STA_1_MODE) {
			ret = readConnectData(connectMode, mStaAddress, mStaDataSize);
		}
		return ret;
	}
	
	private int readConnectData(int connectMode, int addr, int length) {
		int rtc = -1;
		ConnectDataReadWrite cdrw = new ConnectDataReadWrite(mTag);
		rtc = cdrw.readAllData(addr, length, 16,
						true, 16);
		if (rtc == 99) {
			Log.i(TAG, "read connect data success!");
			if (connectMode == ModeChangeFinish.SOFT_AP_MODE) {
				mSAPConnectData = cdrw.getConnecData();
			} else if (connectMode == ModeChangeFinish.STA_1_MODE) {
				mSTAConnectData = cdrw.getConnecData();
			}
		}
		Log.i(TAG, "readConnectData rtc = " + rtc);
		
		return rtc;
	}
	
	
	/**
	 * Always writes to the STA area cached by readJudeData, whatever mode the data was read for.
	 */
	public int writeConnectData(ConnectDataReadWrite.ConnectData data) {
		int rtc = -1;
		rtc = writeConnectData(mTag, mStaAddress, mStaDataSize, data);
		return rtc;
		
	}
	
	private int writeConnectData(Tag tag, int addr, int length, 
			ConnectDataReadWrite.ConnectData data) {
		int rtc = -1;
		
		ConnectDataReadWrite cdrw = new ConnectDataReadWrite(tag);
		cdrw.setConnectData(data);
		rtc = cdrw.writeAllData(addr, length, 16, true, 16);
		return rtc;
	}
	
	public int writeMode(int mode, boolean finish) {
        int rt = -1;

        ModeChangeFinish mcf = new ModeChangeFinish(mTag);
        if (finish){
            mcf.setFinish(ModeChangeFinish.CHANGE_FINISH);
        }
        else {
            mcf.setFinish(ModeChangeFinish.NOT_FINISH);
        }

        mcf.setconnectMode(mode);
        // The mode record is written at address 0x0000.
        rt = mcf.writeModeChange(0x0000, 16, true, 16);
        
        Log.i(TAG, "writeMode rt = " + rt);
        
        return rt;
	}
	public int readError() {
	    JudeDataRead jdr = new JudeDataRead(mTag);
	    int rt = jdr.readErrorStatus(16, true, 16);
	    // A fresh JudeDataRead starts with errorStatus 0, so mErrorStatus becomes 0 whenever the
	    // read does not return 99.
	    mErrorStatus = jdr.getErrorStatus();
	    Log.i(TAG, "readError mErrorStatus = " + mErrorStatus);
	    Log.i(TAG, "readError rt = " + rt);
	    return rt;
	}
}

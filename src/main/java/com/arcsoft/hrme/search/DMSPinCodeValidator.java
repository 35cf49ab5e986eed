/*
 * Probes one media server to learn whether it needs a PIN and whether the known PIN is accepted.
 * start sends a one-item Search, or a Browse if Search is refused, with an empty PIN and records
 * its update ID. The first directory update carrying that ID either ends validation as OK (no PIN
 * error) or makes it fetch the PIN from DMSPasswordManager and send the probe again with it. The
 * result carrying the new ID then decides the outcome. The outcome is reported to the listener
 * through onValidateEnd unless stop was called first.
 */
package com.arcsoft.hrme.search;

import android.content.Context;

import com.arcsoft.adk.atv.MSCPCallback;
import com.arcsoft.dlna.UPnPManager;

public class DMSPinCodeValidator {
	private static final String LOG_TAG = DMSPinCodeValidator.class.getSimpleName();
	
	public interface IServerValidatorListener {
		public void onValidateEnd(DMSPinCodeValidator validator);
	}
	private final String serverUUID;
	private final UPnPManager m_UPnP;
	private final IServerValidatorListener mListener;
	private final DMSPasswordManager mPasswordManager;
	/**
	 * Update ID returned by the last accepted Search or Browse; it stays -1 while no command has
	 * been accepted, and only results with this ID are handled.
	 */
	private int commandID = -1;
	private boolean mIsSearchType = false;//请求的 是搜索/浏览命令
	private boolean havePin = false;
	private boolean closingFlag = false;
	/**
	 * False until the first matching result arrives; after that, matching results are treated as
	 * the answer to the probe sent with the PIN.
	 */
	private boolean pinHaveOrNotValidated = false;
	private String verifiedPinCode = "";
	private boolean verifiedOKFlag = false;
	
	public DMSPinCodeValidator(Context context, String serverUUID, UPnPManager pnpManager, IServerValidatorListener listener, DMSPasswordManager passwordManager) {
		this.serverUUID  = serverUUID ;
		m_UPnP = pnpManager;
		mListener = listener;
		mPasswordManager = passwordManager;
	}
	
	public boolean start() {
		// Media type 53 selects index 1 of the criteria in SearchUtils, the audioItem class;
		// object "0" with a count of 1 keeps the probe to a single item, and the empty PIN shows
		// whether the server asks for one.
		return switchServer(53, "0", "", 0, 1);
	}
	
	public void stop() {
		closingFlag = true;
	}
	
	public String getServerUUID() {
		return serverUUID;
	}
	
	public boolean isSearchType() {
		return mIsSearchType;
	}
	
	public boolean havePin() {
		return havePin;
	}
	
	public String getPinCode() {
		return verifiedPinCode;
	}
	
	public boolean isVerifyOK() {
		return verifiedOKFlag;
	}
	
	/**
	 * Search is tried first and Browse only if Search is refused; mIsSearchType records which
	 * command was accepted, and commandID is changed only on success.
	 */
	public boolean switchServer(int mediaType, String szObjID, String pinCode, int startIndex, int willCount) {
		// One-element array used as an out parameter for the update ID that the UPnP call assigns.
		int[] nUpdateID = new int[1];
		boolean result = false;
		if(m_UPnP.Search(serverUUID, szObjID, SearchUtils.getSearchString(mediaType), startIndex, willCount, pinCode, nUpdateID)) {
			mIsSearchType = true;
			commandID = nUpdateID[0];
			result = true;
		} else {
			if(m_UPnP.Browse(serverUUID, szObjID, startIndex, willCount, pinCode, false, nUpdateID)) {
				mIsSearchType = false;
				commandID = nUpdateID[0];
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Returns true only for results carrying this validator's command ID, which lets the caller
	 * stop passing the update on.
	 */
	public boolean OnDirContentUpdated(MSCPCallback.DataOnDirContentUpdated dirContent, String strDeviceId, String strObjId) {
		boolean handled = false;
		final int curUpdateId = dirContent.m_nUpdateId;
		if (curUpdateId == commandID) {
			if (!pinHaveOrNotValidated) {
				pinHaveOrNotValidated = true;
				// The server needs a PIN exactly when the first reply is SERVER_PINCODE_ERROR
				// (801).
				havePin = (dirContent.m_nRes == SearchUtils.SERVER_PINCODE_ERROR);
				if (!havePin) {
					handled = true;
					processResult(true);
				} else {
					handled = true;
					mPasswordManager.getPassword(serverUUID, new DMSPasswordManager.IPasswordCallback() {
						@Override
						public void onGetPassword(String serverUUID, String password) {
							verifiedPinCode = password;
							if (!closingFlag) {
								// An empty password means no PIN is known, so validation fails
								// without a second probe.
								if(havePin && password.length() == 0) {
									processResult(false);
								} else {
									// A successful resend replaces commandID, so the next matching
									// result reaches the else branch below.
									if (!switchServer(53, "0", password, 0, 1)) {
										processResult(false);
									}
								}
							}
						}
					});
				}
			} else {
				handled = true;
				// Second phase: the PIN is accepted unless the server still answers with the PIN
				// error.
				processResult(dirContent.m_nRes != SearchUtils.SERVER_PINCODE_ERROR);
			}
		}
		return handled;
	}
	
	/**
	 * Once stopped, neither the flag nor the listener is touched, so a late result cannot report a
	 * stale outcome.
	 */
	private void processResult(boolean okFlag) {
		if (!closingFlag) {
			verifiedOKFlag = okFlag;
			if (mListener != null) {
				mListener.onValidateEnd(this);
			}
		}
	}
}

/*
 * Wraps one native UPnP stack handle and exposes its media server, renderer-control, upload and
 * file-server features as Java calls. CreateInstance must come first: it creates and initialises
 * the stack. Recycle must come last: it destroys the stack and zeroes the handle. Every other
 * method forwards to an inherited JNI_ native call with the handle as first argument, and most
 * turn a native status of 0 into true. EnableDMS and EnablePU share a reference count, so the file
 * server stays on while either one needs it and is switched off only when neither does.
 */
package com.arcsoft.dlna;

import com.arcsoft.adk.atv.UPnP;
import com.arcsoft.base.Recycleble;
import com.arcsoft.hrme.utilis.LogUtils;
import com.arcsoft.platform.AMCM;

import java.util.List;

public final class UPnPManager extends UPnP implements Recycleble {
	private static final String LOG_TAG = UPnPManager.class.getSimpleName();
	/**
	 * SendCommand looks for this prefix; a parameter starting with it gets command id 1 instead of
	 * 0.
	 */
	private static final String COMMAND_ARC_DMC_NOTIFY = "ARC_DMC_NOTIFY";
	
	/**
	 * Zero means there is no usable stack, either because none was created or because Recycle has
	 * run.
	 */
	private int	m_hUPnP = 0;
	private boolean bEnableDMS = false;
    private boolean bEnablePU = false;
    /**
     * Counts how many of DMS and PU currently hold the file server on. Example: enable DMS gives
     * 1, enable PU gives 2, disable DMS gives 1 and the server stays up, disable PU gives 0 and
     * the server is switched off.
     */
    private int nRefFileServer = 0;
	
	/**
	 * Private, so instances come only from CreateInstance, which passes a nonzero handle.
	 */
	private UPnPManager(int hUPnP) {
		m_hUPnP = hUPnP;
	}
	
    public boolean GetDMSEnabled() {
        return bEnableDMS;
    }

    public boolean GetPUEnabled() {
        return bEnablePU;
    }

    /**
     * Returns true at once if DMS is already in the requested state. Enabling starts the file
     * server first and then DMS, and the count and flag change only if both succeed. Disabling
     * ignores the native result, so it always returns true.
     */
    public boolean EnableDMS(boolean bEnable, DeviceDesc desc) {
        boolean bRet = true;
        if (bEnableDMS == bEnable) {
            return true;
        }
        if (bEnable) {
            bRet = JNI_EnableFileServer(m_hUPnP, true) == 0;
            if (bRet) {
            	LogUtils.e(LOG_TAG, "Set DMS Enable");
                bRet = JNI_EnableDMS(m_hUPnP, true, desc) == 0;
                if (bRet) {
                    nRefFileServer++;
                    bEnableDMS = bEnable;
                }
            }
        } else {
            LogUtils.e(LOG_TAG, "Set DMS Disable");
            // The flag and the count are updated whether or not this native call succeeds.
            JNI_EnableDMS(m_hUPnP, false, desc);
            nRefFileServer--;
            bEnableDMS = bEnable;
        }

        // This check runs after both branches, so a failed enable with no other holder also turns
        // the file server back off.
        if (nRefFileServer == 0) {
            JNI_EnableFileServer(m_hUPnP, false);
        }

        return bRet;
    }
    
    /**
     * Follows the same pattern as EnableDMS, but PU has no native switch of its own. Its only
     * native effect is taking or releasing a hold on the file server.
     */
    public boolean EnablePU(boolean bEnable) {
        boolean bRet = true;
        if (bEnablePU == bEnable) {
            return true;
        }

        if (bEnable) {
            bRet = JNI_EnableFileServer(m_hUPnP, true) == 0;
            if (bRet) {
                nRefFileServer++;
                bEnablePU = bEnable;
            }
        } else {
            nRefFileServer--;
            bEnablePU = bEnable;
        }

        if (nRefFileServer == 0) {
            JNI_EnableFileServer(m_hUPnP, false);
        }

        return bRet;
    }
    

    public boolean EnableMRCP(boolean bEnable) {
        return JNI_EnableMRCP(m_hUPnP, bEnable) == 0;
    }

    public boolean EnableMSCP(boolean bEnable) {
        return JNI_EnableMSCP(m_hUPnP, bEnable) == 0;
    }

    public boolean EnableUploader(boolean bEnable) {
        return JNI_EnableUploader(m_hUPnP, bEnable) == 0;
    }

    /**
     * Returns the raw native status code rather than a boolean, like UploaderCancel and
     * GetUploaderProgress.
     */
    public int UploadFile(String szDmsId, String szObjId, String szTitle, String szFilePath, int[] lUploadId) {
        return JNI_UploadFile(m_hUPnP, szDmsId, szObjId, szTitle, szFilePath, lUploadId);
    }

    public int UploaderCancel(int lUploadId) {
        return JNI_UploaderCancel(m_hUPnP, lUploadId);
    }

    public int GetUploaderProgress(int lUploadId, int[] lTotal, int[] lPos) {
        return JNI_GetUploaderProgress(m_hUPnP, lUploadId, lTotal, lPos);
    }

    public boolean IsSupportUploader(String szDmsId) {
        return JNI_IsSupportUploader(m_hUPnP, szDmsId);
    }
	
	/**
	 * Returns null in three cases: initParam is null, the native create returns handle 0, or stack
	 * initialisation returns nonzero.
	 */
	public static UPnPManager CreateInstance(AMCM CMgr, UPnPInitParam initParam) {
		UPnPManager upnp = null;
		LogUtils.e(LOG_TAG, "begin create Engine");
		if (initParam != null) {
			int hUPnP = JNI_CreateUPnP(CMgr);
			if (hUPnP != 0) {
				upnp = new UPnPManager(hUPnP);
				if (JNI_InitStack(upnp.m_hUPnP, initParam) != 0) {
					// Recycle destroys the created stack before the instance is dropped, so a
					// failed initialisation does not leave it allocated.
					upnp.Recycle();
					upnp = null;
				}
				LogUtils.e(LOG_TAG, "Create Engine OK");
			}
		}
		return upnp;
	}
	
	public List<MediaServerDesc> GetMediaServerList() {
		return JNI_GetMediaServers(m_hUPnP);
	}
	
	public List<MediaRenderDesc> GetMediaRenderList() {
		return JNI_GetMediaRenders(m_hUPnP);
	}
	
	public boolean Browse(String szDmsid, String szObjID, int index, int count, String strPinCode, boolean bBrowseMetadata, int[] nUpdateID) {
		// Passes the fixed arguments "*" and "" at the same positions as Search. Returns true only
		// when the native call returns 0.
		return JNI_BrowseDirectory(m_hUPnP, szDmsid, szObjID, "*", index, count, "", strPinCode, bBrowseMetadata, nUpdateID) == 0;
	}
	
	public boolean Search(String szDmsid, String szObjID, String szSearch, int index, int count, String strPinCode, int[] nUpdateID) {
		return JNI_Search(m_hUPnP, szDmsid, szObjID, szSearch, "*", index, count, "", strPinCode, nUpdateID) == 0;
	}
	
    /**
     * The task is identified by a long, unlike the int request and upload ids used elsewhere.
     */
    public boolean CancelBrowseorSearch(long lTaskPtr) {
        return JNI_CancelBrowseorSearch(m_hUPnP, lTaskPtr) == 0;
    }

    public boolean GetSortCapabilities(String szDmsId, int[] nUpdateID) {
        return JNI_GetSortCapabilities(m_hUPnP, szDmsId, nUpdateID) == 0;
    }

    public boolean GetSearchCapabilities(String szDmsId, int[] nUpdateID) {
        return JNI_GetSearchCapabilities(m_hUPnP, szDmsId, nUpdateID) == 0;
    }

    public boolean GetProtocolInfo(String szDmsId, long[] lUpdateID) {
        return JNI_Server_GetProtocolInfo(m_hUPnP, szDmsId, lUpdateID) == 0;
    }

    public boolean XGetDLNAUploadProfiles(String szDmsId, int[] nUpdateID) {
        return JNI_XGetDLNAUploadProfiles(m_hUPnP, szDmsId, nUpdateID) == 0;
    }
	
	public boolean InstallRender(String strRndId, boolean[] bNeedWaitInstall) {
		return JNI_InstallRender(m_hUPnP, strRndId, bNeedWaitInstall) == 0;
	}
	
	public boolean UninstallRender(String strRndId) {
		return JNI_UninstallRender(m_hUPnP, strRndId) == 0;
	}
	
	public boolean RemoteOpenMedia(String strRndId, int nInstID, String strUrl, String strMetaData, int[] lUpdateId) {
		return JNI_SetAVTransportURI(m_hUPnP, strRndId, nInstID, strUrl, strMetaData, lUpdateId) == 0;
	}

    /**
     * A null renderer id returns false without calling native code; the play, pause, stop, seek,
     * next, previous, volume and mute methods below follow the same rule.
     */
    public boolean RemoteOpenMedia_EX(String strRndId, int nInstID, String strUrl, RemoteItemDesc item, int[] lUpdateId) {
        boolean bResult = false;
        if (strRndId != null) {
            bResult = JNI_SetAVTransportURI_EX(m_hUPnP, strRndId, nInstID, strUrl, item, lUpdateId) == 0;
        }
        return bResult;
    }
    
	
    public boolean RemotePlayMedia(String strRndId, int nInstID, String strSpeed, int[] lUpdateId) {
        boolean bResult = false;
        if (strRndId != null) {
            if (JNI_PlayMedia(m_hUPnP, strRndId, nInstID, strSpeed, lUpdateId) == 0) {
                bResult = true;
            }
        }

        return bResult;
    }
    /**
     * Uses a local update-id array, so the caller never sees its contents; next, previous, volume
     * and mute do the same.
     */
    public boolean RemotePauseMedia(String strRndId, int nInstID) {
        boolean bResult = false;
        if (strRndId != null) {
            int[] lUpdateId = {0};
            bResult = JNI_PauseMedia(m_hUPnP, strRndId, nInstID, lUpdateId) == 0;
        }

        return bResult;
    }

    public boolean RemoteStopMedia(String strRndId, int nInstID, int[] lUpdateId) {
        boolean bResult = false;
        if (strRndId != null) {
            int nRet = JNI_StopMedia(m_hUPnP, strRndId, nInstID, lUpdateId);
            if (nRet == 0) {
                bResult = true;
            }
        }

        return bResult;
    }

    public boolean RemoteSeekMedia(String strRndId, int nInstID, String strMode, String strTarget, int[] lUpdateId) {
        boolean bResult = false;
        if (strRndId != null) {
            bResult = JNI_SeekMedia(m_hUPnP, strRndId, nInstID, strMode, strTarget, lUpdateId) == 0;
        }

        return bResult;
    }

    public boolean RemoteNextMedia(String strRndId, int nInstID) {
        boolean bResult = false;
        int nRet;
        if (strRndId != null) {
            int[] lUpdateId = {0};
            nRet = JNI_NextMedia(m_hUPnP, strRndId, nInstID, lUpdateId);
            bResult = (nRet == 0) ? true : false;
        }

        return bResult;
    }

    public boolean RemotePreviousMedia(String strRndId, int nInstID) {
        boolean bResult = false;
        if (strRndId != null) {
            int[] lUpdateId = {0};
            int nRet = JNI_PreviousMedia(m_hUPnP, strRndId, nInstID, lUpdateId);
            bResult = (nRet == 0) ? true : false;
        }

        return bResult;
    }
	
	/**
	 * Unlike the guarded group above, strDMRID goes to native code without a null check.
	 */
	public boolean RemoteGetTransportActions(String strDMRID, int nInstID) {
		int[] lUpdateId = {0};
		return JNI_GetCurrentTransportActions(m_hUPnP, strDMRID, nInstID, lUpdateId) == 0;
	}

    public boolean RemoteSetVolume(String strRndId, int nInstID, String strChannel, int nVolume) {
        boolean bResult = false;
        if (strRndId != null) {
            int[] lUpdateId = {0};
           bResult =  JNI_SetVolume(m_hUPnP, strRndId, nInstID, strChannel, nVolume, lUpdateId) == 0;
        }

        return bResult;
    }

    public boolean RemoteGetVolume(String strRndId, int nInstID, String strChannel) {
        boolean bResult = false;
        if (strRndId != null) {
            int[] lUpdateId = {0};
            bResult = JNI_GetVolume(m_hUPnP, strRndId, nInstID, strChannel, lUpdateId) == 0;
        }

        return bResult;
    }

    public boolean RemoteSetMute(String strDMRID, int nInstID, String strChannel, boolean bMute) {
        boolean bResult = false;
        if (strDMRID != null) {
            int[] lUpdateId = {0};
            bResult = JNI_SetMute(m_hUPnP, strDMRID, nInstID, strChannel, bMute, lUpdateId) == 0;
        }

        return bResult;
    }

    public boolean RemoteGetMute(String strDMRID, int nInstID, String strChannel) {
        boolean bResult = false;
        if (strDMRID != null) {
            int[] lUpdateId = {0};
            bResult = JNI_GetMute(m_hUPnP, strDMRID, nInstID, strChannel, lUpdateId) == 0;
        }

        return bResult;
    }

    /**
     * Here the caller supplies the update-id array, as in RemoteStopMedia and RemoteSeekMedia.
     */
    public boolean RemoteGetPositionInfo(String strDMRID, int nInstID, int[] lUpdateId) {
        return JNI_GetPositionInfo(m_hUPnP, strDMRID, nInstID, lUpdateId) == 0;
    }

    public boolean RemoteGetMediaInfo(String strDMRID, int nInstID) {
    	int[] lUpdateId = {0};
        return JNI_GetMediaInfo(m_hUPnP, strDMRID, nInstID, lUpdateId) == 0;
    }

    public boolean RemoteGetTransportInfo(String strDMRID, int nInstID ) {
    	int[] lUpdateId = {0};
        return JNI_GetTransportInfo(m_hUPnP, strDMRID, nInstID, lUpdateId) == 0;
    }

    public boolean RemoteGetTransportSettings(String strDMRID, int nInstID) {
    	int[] lUpdateId = {0};
        return JNI_GetTransportSettings(m_hUPnP, strDMRID, nInstID, lUpdateId) == 0;
    }

    //--get Protocol Info
    public boolean RemoteGetProtocolInfo(String strDMRID) {
    	int[] lUpdateId = {0};
        return JNI_GetProtocolInfo(m_hUPnP, strDMRID, lUpdateId) == 0;
    }

    /**
     * strPara must not be null, because startsWith is called on it. Example: "ARC_DMC_NOTIFY:abc"
     * sends command id 1, and any other text sends 0. Returns the native code unchanged.
     */
    public int SendCommand(String strDMRID, String strPara) {
    	long[] lcommandID = {0};
    	if( strPara.startsWith(COMMAND_ARC_DMC_NOTIFY) )
    		lcommandID[0] = 1;
        return JNI_sendCommand(m_hUPnP, strDMRID, strPara, lcommandID);
    }
    
    public int SetDmcUuid(String strDmcUuid) {
    	return JNI_SetDmcUuid(m_hUPnP, strDmcUuid);
    }

    // 1 allows the browse request, 2 denies it
    public boolean ValidateBrowseReq(int lReqId, boolean bAllow) {
        return JNI_ValidateBrowseReq(m_hUPnP, lReqId, (bAllow)?1:2) == 0;
    }

    /**
     * The string conversions below return whatever the native call yields, with no checks on the
     * Java side.
     */
    public String GetLocalPath(String szUrl) {
        return JNI_GetLocalPath(m_hUPnP, szUrl);
    }

    public String GetUri(String szLocPath) {
        return JNI_GetUri(m_hUPnP, szLocPath);
    }

    public String GetUri_Ex(String szLocPath, String szExtInfo) {
        return JNI_GetUri_Ex(m_hUPnP, szLocPath, szExtInfo);
    }

    public String GetLocalMediaDidlData(String szFilePath){
        return JNI_GetLocalMediaDidlData(m_hUPnP, szFilePath);
    }

    public String GetRemoteMediaDidlData(RemoteItemDesc item){
        return JNI_GetRemoteMediaDidlData(m_hUPnP, item);
    }

    public String GetFileProtocolInfo(String szFilePath){
        return JNI_GetFileProtocolInfo(m_hUPnP, szFilePath);
    }
	
	/**
	 * These numbered variants keep their update id in a local long array and pass an array of
	 * effect strings straight through.
	 */
	public boolean Sharp5906RemotePlayMedia(String strRndId, int nInstID, String strSpeed, String strOsdname, String[] strEffect) {
		long[] lUpdateId = {0};
        return JNI_Sharp5906PlayMedia(m_hUPnP, strRndId, nInstID, strSpeed, strOsdname, strEffect, lUpdateId) == 0;
	}
	
	public boolean Sharp5906RemoteStopMedia(String strRndId, int nInstID, String[] strEffect, String strExit) {
		long[] lUpdateId = {0};
        return JNI_Sharp5906StopMedia(m_hUPnP, strRndId, nInstID, strEffect, strExit, lUpdateId) == 0;
	}
	
	public RemoteItemDesc Sharp5906ExtractMediaItem(String strItemXml) {
		return JNI_Sharp5906ExtractMediaItem(m_hUPnP, strItemXml);
	}

	@Override
	public void Recycle() {
		// Zeroing the handle makes a second Recycle do nothing. Later calls on this instance pass
		// handle 0 to native code.
		if (m_hUPnP != 0) {
			JNI_DestroyStack(m_hUPnP);
			m_hUPnP = 0;
		}
	}


}

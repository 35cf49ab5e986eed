/*
 * Loads the native P2P libraries when the class is first used and exposes their functions as
 * native methods: login and account calls, app objects identified by long handles, data send and
 * receive, file sessions and device lists. Several natives are private and reached only through
 * Sync* wrappers that hold the instance's pluginLock, so those calls never overlap on one wrapper.
 * The CBHandle* methods pass events on to the static P2PCallback.callback. A connection handle
 * that no callback accepts is destroyed. Integer constants give the result, connection-type and
 * file-state codes used with these calls.
 */
package com.arcsoft.p2p;

import android.util.Log;

public class P2PWrapper {
    /**
     * Per-instance lock taken only by the Sync* wrappers, so two P2PWrapper objects do not
     * serialize each other and the other natives (Login, SendData and so on) are not serialized by
     * it.
     */
    private Object pluginLock = new Object();
    
    /**
     * The codes in these groups reuse values (0 appears in three groups), so a value means
     * something only within its own group.
     */
    public static final int euDP_Unknown = 0;
    public static final int euDP_Windows = 1;
    public static final int euDP_AndroidPhone = 2;
    public static final int euDP_Linux = 3;
    public static final int euDP_WindowsDms=101;
    public static final int euDM_Common=0;
    public static final int euDM_Toshiba=1;
    public static final int euDM_Dell=2;
    public static final int euLR_Null = 0;
    public static final int euLR_NASDev = 1;
    public static final int euLR_NASUser = 2;

    /**
     * Result codes mix hex and decimal literals, so similar-looking codes differ: euRC_NotLogin is
     * 0x1004 = 4100, while euRC_LoginAuthorizedFail is 1004; compare against the constants, not
     * against literal digits.
     */
    public final static int euRC_OK = 0;
    public final static int euRC_FAIL = -1;
    public static final int euRC_FAIL_ALREADY_LOGIN = -2;
    public final static int euRC_PluginNotWork=0x0101;
   
    ///////////////////////登陆基础错误码///////////////////////////////////////
    public final static int euRC_UserAuthorizedFail=0x0102;
    public final static int euRC_UserNotFind = 0x0104;
    public final static int euRC_Undefined = 0x0106;
    public static final int euRC_WrongValidateCode = 0x0301;

    //////////////////////登陆错误///////////////////////////////////////////////////////////
    public final static int euRC_LoginAuthorizedFail = 1004;
    //网络请求无返回
    public final static int euRC_NetworkTimeOut = 1001;
    //HTTP网络请求返回错误
    public final static int euRC_NetworkError = 1003;
    //登陆验证返回用户名或密码错误
    public final static int euRC_AuthError = 1007;
    //内部服务器错误
    public final static int euRC_InternalServerError = 1006;
    //注册请求错误
    public final static int euRC_RegisterBadRequest = 1005;
    public final static int erRC_RegisterAccountExist = 1002;
    //登陆设备ID绑定错误
    public final static int euRC_BindError = 1010;
    //登陆接口使用的证书错误
    public final static int euRC_TlsError = 1009;
    //登陆使用客户端版本低
    public final static int euRC_VersionError = 1008;

    public final static int euRC_WrongNasID = 0x601;
    public final static int euRC_NasIDisNull = 0x602;
    //无效的传入参数
    public final static int euRC_InvalidArg = 0x1000;
    public final static int euRC_FailedFormatURL = 0x1002;
    //数据长度太短
    public final static int euRC_TooShortList = 0x1001;
    //网络访问错误，可以是超时，可以是文件不存在。
    public final static int euRC_NetAccessError = 0x1003;
    //没有登陆。
    public final static int euRC_NotLogin = 0x1004;
    
    
    public final static int CONNECT_TYPE_INVALID = -1;
    public final static int CONNECT_TYPE_RELAY = 0;
    public final static int CONNECT_TYPE_DIRECT = 1;

    public final static int FILESTATE_NONE = 0;
    public final static int FILESTATE_SEND = 1;
    public final static int FILESTATE_RECV = 2;
    public final static int FILESTATE_TRANSFER = 3;
    public final static int FILESTATE_COMPLETE = 4;
    public final static int FILESTATE_LOCAL_CANCEL = 5;
    public final static int FILESTATE_REMOTE_CANCEL = 6;
    public final static int FILESTATE_FAILURE = 7;

    
    private static P2PWrapper wrapper = null;

    /**
     * A load failure is only logged, so the class still initializes and the first call to an
     * unlinked native method throws UnsatisfiedLinkError instead.
     */
    static
    {
        try
        {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("p2pcrypto");
            System.loadLibrary("p2pssl");
            System.loadLibrary("expat");
            System.loadLibrary("p2p");
            System.loadLibrary("P2PWrapper");
        }
        catch(UnsatisfiedLinkError e)
        {
        	Log.e("TestP2P", e.getMessage());
        }
    }

    public P2PWrapper() { }

    public  native String Getp2pId();
    public  native boolean StartP2P(String peerId);
    public  native void StopP2P();

    /**
     * These overloads pass null for the missing softwareId and ip; what null means is left to the
     * native Login.
     */
    public  int Login(String userName, String password)
    {
        return Login(userName, password, null, null);
    }
    
    public  int Login(String userName, String password, String softwareId)
    {
        return Login(userName, password, softwareId, null);
    }

    public  native int Login(String userName, String password, String softwareId, String ip);
    public  native int Register(String email, String password, String cdkey);
    
    /**
     * The lock is held for the whole native call, so another Sync* call on this instance waits
     * until RetrivePassword returns.
     */
    public int SyncRetrivePassword(String email)
    {
    	synchronized(pluginLock){
    		return RetrivePassword(email);
    	}
    	
    }
    
    private native int RetrivePassword(String email);

    public int SyncUpdatePassword(String email, String validateCode, String newPwd)
    {
    	synchronized(pluginLock){
    		return UpdatePassword(email, validateCode, newPwd);
    	}
    }
    private native int UpdatePassword(String email, String validateCode, String newPwd);
    
    public  native void Logout();
    private native int ChangePassword(String oldPwd, String newPwd);
    
    public int SyncChangePassword(String oldPwd, String newPwd)
    {
    	synchronized(pluginLock){
    		return ChangePassword(oldPwd, newPwd);
    	}
    	
    }
    
    public int SyncUpdateDeviceInfo(String deviceName, String macAddr, int loginType, int deviceManufacturerId, int deviceosId)   
    {
    	synchronized(pluginLock){
    		return UpdateDeviceInfo(deviceName, macAddr, loginType, deviceManufacturerId, deviceosId);
    	}
    	
    }
    
    private native int UpdateDeviceInfo(String deviceName, String macAddr, int loginType, int deviceManufacturerId, int deviceosId);
    
    
    
    public  native long CreateAppObj(String local_id, String peer_id);
    public  native void DestroyAppObj(long obj);

    public  native String GetPeerId(long obj);
    public  native long GetAppId(long obj);
    public  native int GetConnectType(long obj);
    public  native long GetRecvBufSize(long obj);
    public  native boolean SendData(long obj, byte[] buffer);
    public  native boolean RecvData1(long obj, byte[] buffer, int len, boolean blocking, int ms);
    
    /**
     * The length check runs before any native call: with a 512-byte buffer and len 1024 this
     * returns false at once. Otherwise the receive blocks for up to 30000 ms (30 s). A null buffer
     * throws NullPointerException at buffer.length.
     */
    public  boolean RecvData(long obj, byte[] buffer, int len)
    {
    	if(buffer.length<len){
    		return false;
    	}
    	return RecvData1(obj, buffer, len, true, 30000);
    }
    /**
     * Delegates to the private native overload with the same defaults as the buffer variant:
     * blocking, with a 30000 ms timeout.
     */
    public  byte[] RecvData(long obj, int len)
    {
    	return RecvData(obj, len, true, 30000);
    }
    private  native byte[] RecvData(long obj, int len, boolean blocking, int ms);

    // Called from native code; the app object is destroyed unless the callback takes it over
    public void CBHandleRemoteConnect(long appObj)
    {
        // processFlag stays false unless the callback returns true. Because the destroy step sits
        // in finally, the object is destroyed if no callback is set, if appObj is not positive, if
        // the callback declines, or if it throws. The throw still propagates after the destroy.
        boolean processFlag = false;
        try
        {
            if (P2PCallback.callback != null && appObj > 0)
            {
                processFlag = P2PCallback.callback.CBHandleRemoteConnect(this, appObj);
            }
        }
        finally
        {
            if (!processFlag)
            {
                DestroyAppObj(appObj);
            }
        }
    }

    /**
     * Does nothing when no callback is registered.
     */
    public void CBHandleUserEvent(String src_id, int status)
    {
        if (P2PCallback.callback != null)
        {
            P2PCallback.callback.CBHandleUserEvent(src_id, status);
        }
    }

    /**
     * Without a registered callback this returns null, so the caller receives no
     * TransSessionEvent.
     */
    public TransSessionEvent CBHandleFileEvent(long session, String src_id, long app_id, int file_state)
    {
        if (P2PCallback.callback != null)
        {
            return P2PCallback.callback.CBHandleFileEvent(session, src_id, app_id, file_state);
        }
        return null;
    }

    public  native boolean CancelFileSession(long session);
    
    public  native long SendFileTo(String local_id, String peer_id, long obj);
    public  native TransSessionStatus GetFileSessionStatus(long session);
    public  native void Stop(long session);
    public  native long GetSpeed(long obj);
    
    /**
     * Holds pluginLock for the native call, so the list is never fetched while another Sync* call
     * on this instance is running.
     */
    public DeviceInfo[] SyncGetDeviceList()
    {	
        synchronized (pluginLock) {
        	return GetDeviceList();
		}
        
    }
    
    private native DeviceInfo[] GetDeviceList();

    private native DeviceInfo GetNasDeviceInfo(String nasID);
    /**
     * Takes the same lock as the other Sync* methods. The local holds the same String reference as
     * nasID.
     */
    public DeviceInfo SyncGetNasDeviceInfo(String nasID)
    {
    	java.lang.String pszNasID = nasID;
        synchronized (pluginLock) 
        {
            return GetNasDeviceInfo(pszNasID);
        }
    }

}

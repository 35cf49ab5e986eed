/*
 * Answers each browse request by setting rsp.lRsp to 1 or 2, depending on a lock flag and PIN
 * stored by setLock. While unlocked, every request gets 1. While locked, only a non-empty request
 * PIN that exactly equals the stored code gets 1.
 */
package com.arcsoft.dlna;

import com.arcsoft.adk.atv.BrowseCallback;

public class BrowseCallbackImpl implements BrowseCallback
{
	private HRMEngineManager engine;
	private String pincode = "";
	private boolean block = false;

	public BrowseCallbackImpl(HRMEngineManager engine)
	{
		this.engine = engine;
	}

	public void setLock(boolean enable, String code)
	{
		block = enable;
		pincode = code;
	}

	@Override
	public void OnBrowseRequest(DataOnBrowseRequest req, DataOnBrowseRequestRsp rsp)
	{
		if( !block )
		{
			rsp.lRsp = 1;
			return;
		}
		else
		{
			String m_pinCode = pincode;
	        // A null or empty request PIN, or "all" in any letter case, gets 2 even when the
	        // stored code is empty.
	        if (null != req.strPinCode && !req.strPinCode.equals("")) 
	        {
	            if (req.strPinCode.equalsIgnoreCase("all"))
	            {
	                rsp.lRsp = 2;
	                return;
	            }
	            else if (m_pinCode.equals(req.strPinCode))
	            {
	                rsp.lRsp = 1;
	                return;
	            }
	            else
	            {
	                rsp.lRsp = 2;
	                return;
	            }
	        }
	        rsp.lRsp = 2;
	        return;
		}
	}
}

/*
 * Classifies a UPnP device description into one of the SC_TYPE_ codes by matching its model name
 * and manufacturer against fixed strings. It also parses the numeric tail of a model number.
 */
package com.arcsoft.manager;

import com.arcsoft.adk.atv.UPnP;

public final class DeviceType {
	public static final int SC_TYPE_UNKNOWN = 0;
	public static final int SC_TYPE_PC = 1;
	public static final int SC_TYPE_ANDROID = 2;
	public static final int SC_TYPE_VIRTUAL = 3;
	

	public static final String SC_DEV_ID_PC_TMLINK = "ArcSoft Link 3";
	public static final String SC_DEV_ID_PC_COM = "ARCSOFT";	
	public static final String SC_DEV_ID_PC_STAGEREMOTE = "Stage Remote";	

	public static final String SC_DEV_ID_ANDROID = "ArcSoft Link 3";
	
	public static final int DEVICE_SPECORDER_UNKNOWN = 30;
	public static final int DEVICE_SPECORDER_LOCAL = 2;
	
	public static final int DEVICE_PINSTATUS_VERIFYING = 0;
	public static final int DEVICE_PINSTATUS_VERIFYERROR = 1;
    public static final int DEVICE_PINSTATUS_VERIFYOK = 2;
    
    public static int get(UPnP.DeviceDesc info)
    {
    	int devType = SC_TYPE_UNKNOWN;
    	String modelName = info.m_strModelName;
    	String modelNumber = info.m_strModelNumber;
    	String manufacturer = info.m_strManufacturer;
    	
    	// The name checks ignore case, and any model name containing the SC_DEV_ID_PC_COM text
    	// counts as a PC. A null name leaves the type unknown at this stage.
    	if(modelName!=null)
    	{
	        if( modelName.equalsIgnoreCase(SC_DEV_ID_PC_STAGEREMOTE) ||
	        	modelName.equalsIgnoreCase(SC_DEV_ID_PC_TMLINK) ||
	            modelName.toUpperCase().contains(SC_DEV_ID_PC_COM) )
	        	devType = SC_TYPE_PC;	        
	        else if( modelName.equalsIgnoreCase(SC_DEV_ID_ANDROID) )	
	        	devType = SC_TYPE_ANDROID;
    	}
	        	
        //Arcsoft Virtual Device
	    if(manufacturer.toUpperCase().contains(SC_DEV_ID_PC_COM) && modelNumber != null && modelNumber.length() > 4)
	    {
	    	// Runs after the name checks, so a virtual match overrides them. For example, a
	    	// manufacturer containing SC_DEV_ID_PC_COM with model number "1.0.10001" gives 10001,
	    	// which is above 10000, so the result is SC_TYPE_VIRTUAL.
	    	int serialNumber = getLastNumber(modelNumber);
			if(serialNumber > 10000)
			{
				devType = SC_TYPE_VIRTUAL;
			}
	    }
        	
    	return devType;
    }
    
    /**
     * Parses the text after the last '.', or the whole string if there is no '.'. For example,
     * "2.1.345" gives 345. A non-numeric or empty tail throws NumberFormatException to the caller.
     */
    public static int getLastNumber(String serialNumber)
    {
    	int ret;
    	int lastIndex = serialNumber.lastIndexOf('.');
    	if(lastIndex==-1)
    	{
			ret = Integer.valueOf(serialNumber);
    	}
    	else
    	{
    		String str = serialNumber.substring(lastIndex+1);
    		ret = Integer.valueOf(str);
    	}
		
		return ret;
    }
}

/*
 * Plain holder for five user options, four on/off flags and a video quality mode, each with a
 * setter and a getter and no other logic. The shared instance lives in Setting.appSettings, and
 * every field starts out false or 0.
 */
package com.arcsoft.engine;

public class AppSettings {
	
	/**
	 * These quality constants are public and not final, so any code can reassign them; the default
	 * iVideoQuality of 0 matches VdoQly_Auto.
	 */
	public static int VdoQly_Auto 		= 0;
	public static int VdoQly_Low 		= 1;
	public static int VdoQly_Acceptable = 2;
	public static int VdoQly_High 		= 3;
	public static int VdoQly_Veryhigh 	= 4;

	private boolean bHiAudIn3G = false;			
	private boolean bNotSleepDownloading = false;
	private boolean bDownloadOnlyWIFI = false;	
	private boolean bHideFileExtensions = false;
	private int iVideoQuality = 0;
	
	public void Setting_HiAudIn3G(boolean Flag){
		this.bHiAudIn3G = Flag;
	}
	
	public void Setting_NotSleepDownloading(boolean Flag){
		this.bNotSleepDownloading = Flag;
	}
	
	public void Setting_DownloadOnlyWIFI(boolean Flag){
		this.bDownloadOnlyWIFI = Flag;
	}
	
	public void Setting_HideFileExtensions(boolean Flag){
		this.bHideFileExtensions = Flag;
	}
	
	/**
	 * Mode is stored without a range check, so values outside the VdoQly_* set are accepted as
	 * they are.
	 */
	public void Setting_VideoQuality(int Mode){
		this.iVideoQuality = Mode;
	}
	
	public boolean Get_Setting_HiAudIn3G(){
		return this.bHiAudIn3G;
	}
	
	public boolean Get_Setting_NotSleepDownloading(){
		return this.bNotSleepDownloading;
	}
	
	public boolean Get_Setting_DownloadOnlyWIFI(){
		return this.bDownloadOnlyWIFI;
	}
	
	public boolean Get_Setting_HideFileExtensions(){
		return this.bHideFileExtensions;
	}
	
	public int Get_Setting_VideoQuality(){
		return this.iVideoQuality;
	}
}

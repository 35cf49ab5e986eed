/*
 * Mutable record for one photo: a selection flag, two integer identifiers, a folder identifier and
 * the file path, all read and written through plain accessors.
 */
package com.arcsoft.hitachi.activity.common;

public class PhotoInfo {
	
	/**
	 * Starts unselected, and only setSelected changes it.
	 */
	private boolean bSelected = false;

	private int nPhotoId;
	
	private int nPhotoDbId;
	
	/**
	 * 图片存放路径
	 */
	private String sPhotoPath;
	
	private int nPhotoFolderId;
	
	public PhotoInfo() {
		
	}
	
	public boolean isSelected() {
		return bSelected;
	}
	
	public void setSelected(boolean bSelected) {
		this.bSelected = bSelected;
	}

	public int getnPhotoId() {
		return nPhotoId;
	}

	public void setnPhotoId(int nPhotoId) {
		this.nPhotoId = nPhotoId;
	}

	public String getsPhotoPath() {
		return sPhotoPath;
	}

	public void setsPhotoPath(String sPhotoPath) {
		this.sPhotoPath = sPhotoPath;
	}

	public int getnPhotoDbId() {
		return nPhotoDbId;
	}

	public void setnPhotoDbId(int nPhotoDbId) {
		this.nPhotoDbId = nPhotoDbId;
	}

	public int getnPhotoFolderId() {
		return nPhotoFolderId;
	}

	public void setnPhotoFolderId(int nPhotoFolderId) {
		this.nPhotoFolderId = nPhotoFolderId;
	}

}

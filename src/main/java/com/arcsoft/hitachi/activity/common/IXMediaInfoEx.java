/*
 * Pairs an IXMediaInfo with an int position, which start as null and 0, so a media item can carry
 * its index with it.
 */
package com.arcsoft.hitachi.activity.common;

import com.arcsoft.hrme.entity.IXMediaInfo;

public class IXMediaInfoEx {
	
	private IXMediaInfo ixMediaInfo = null;
	
	private int nIndex = 0;
	
	public IXMediaInfo getIxMediaInfo() {
		return ixMediaInfo;
	}
	public void setIxMediaInfo(IXMediaInfo ixMediaInfo) {
		this.ixMediaInfo = ixMediaInfo;
	}
	public int getIndex() {
		return nIndex;
	}
	public void setIndex(int nIndex) {
		this.nIndex = nIndex;
	}
}

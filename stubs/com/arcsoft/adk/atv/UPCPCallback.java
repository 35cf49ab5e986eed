/*
 * Stand-in for the native UPnP/DLNA SDK's uploader callback (see UPnP).
 */
package com.arcsoft.adk.atv;

public interface UPCPCallback {
	/** nErrorCode: 0 ok, 2 media type not supported */
	void OnUploadResult(int lUploadId, int nErrorCode);
}

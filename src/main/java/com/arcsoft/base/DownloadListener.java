package com.arcsoft.base;

/**
 * Both callbacks identify the download by its url and downloadID.
 */
public interface DownloadListener {
	/**
	 * process this function when a file has been downloaded
	 * @param url
	 * @param downloadID
	 * @param filename: full filename
	 */
	public void OnDownloaded(String url, String downloadID, String filename);
	
	/**
	 * process this function when an error occurred during file downloading
	 * @param url
	 * @param downloadID
	 * @param error_code
	 */
	public void OnDownloadError(String url, String downloadID, int error_code);
}

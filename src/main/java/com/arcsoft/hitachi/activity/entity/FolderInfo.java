/*
 * Data holder for one media folder: its path, file count and thumbnail.
 */
package com.arcsoft.hitachi.activity.entity;

public class FolderInfo {
    public String folderPath;
    public int fileCount;
    public long thumbMediaId;
    public String thumbPath;
}

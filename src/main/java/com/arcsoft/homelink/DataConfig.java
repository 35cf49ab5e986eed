/*
 * Builds the paths of cached streaming files under one folder on external storage, and when the
 * class loads it creates that folder and an empty .nomedia file so media scanners skip it.
 */
package com.arcsoft.homelink;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class DataConfig {
    public static String getCachedFileStreamingRootPath(){
        String str=Environment.getExternalStorageDirectory()+File.separator+"arcsoft.dlna"+File.separator+"logonstream"+File.separator;
        return str;
    }
    public static String getCachedFileStreamingPath(String p2pDevID,String normPath){
        String result=getCachedFileStreamingRootPath();
        // No separator is added, so normPath must begin with one to give each device its own
        // folder: "ABC" + "/a.jpg" gives root + "ABC/a.jpg".
        result+=p2pDevID+normPath;
        return result;
    }
    static {
        //建立缓存目录和隐藏文件.nomedia
        String rootPath=DataConfig.getCachedFileStreamingRootPath();
        File rootDir=new File(rootPath);
        if(rootDir.exists()==false) rootDir.mkdirs();
        try {
            File hideFile=new File(rootPath,".nomedia");
            // createNewFile only returns false when the file already exists, so later loads are
            // harmless.
            hideFile.createNewFile();
        }
        catch (IOException e){
            e.printStackTrace();
        }
    }
}

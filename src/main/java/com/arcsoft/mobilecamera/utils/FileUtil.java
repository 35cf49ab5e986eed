/*
 * Static file-system helpers for timestamped unique names, existence checks, creating folders and
 * empty files with their parents, recursive deletion, extension parsing, renaming, and reading or
 * writing a whole file as bytes. I/O exceptions are caught and printed, then reported as false or
 * null rather than thrown.
 */
package com.arcsoft.mobilecamera.utils;

import android.text.format.DateFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    private FileUtil() {
    }

    /**
     * 判断文件是否为视频文件
     * 
     * @param filename
     *            文件名
     */
    public static boolean isVideoFile(String filename) {
        // A name without '.' is compared whole and so never matches. The match includes
        // the dot and is case-sensitive.
        String extension = filename.substring(Math.max(filename.lastIndexOf('.'), 0));
        if (".3gp".equals(extension) || ".mp4".equals(extension)) {
            return true;
        }
        return false;
    }

    /**
     * 依时间生成文件名,若重名,则尾部加序号
     * 
     * @param path
     *            路径
     * @param head
     *            文件名头
     * @param ext
     *            扩展名
     */
    public static String makeFileName(String path, String head, String ext) {
        // A null path returns null. Otherwise the name is path + separator + head + timestamp +
        // ext, with the parent folders created first.
        String filename = null;

        if (null == path) {
            filename = null;
        } else {
            if (!path.endsWith(File.separator)) {
                path = path + File.separator;
            }
            String strDate = DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis())
                    .toString();
            filename = path + head + strDate + ext;
            if (!new File(filename).getParentFile().exists()) {
                new File(filename).getParentFile().mkdirs();// 如果路径不存在则先创建路径
            }
            int idx = 0;
            // Probes successive candidates until one is free. If head + timestamp + ext exists, it
            // tries head + timestamp + "_1" + ext, then "_2", and so on. The name is only reserved
            // by this probe, not created.
            for (File file = new File(filename); file.exists(); file = new File(filename)) {
                ++idx;
                filename = path + head + strDate + '_' + idx + ext;
            }
        }

        return filename;
    }

    /**
     * 判断文件或目录是否存在
     */
    public static boolean isFileOrDirectoryExist(String fileName) {
        if (fileName == null) {
            return false;
        }

        File file = new File(fileName);

        return file.exists();
    }

    /**
     * 创建目录
     * 
     * @param dirName
     *            目录名
     * @return true:目录原本不存在 false:目录已存在或目录名为空
     */
    public static boolean createDirectory(String dirName) {
        if (dirName == null) {
            return false;
        }

        // Returns true whenever the directory was absent beforehand, whatever mkdirs reports;
        // false if it already existed, even as a plain file.
        File file = new File(dirName);

        // 如果目录不存在
        if (!file.exists()) {
            /* 如果目录的路径不存在,先创建路径 */
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            /* 创建目录 */
            file.mkdirs();
            return true;
        }

        return false;
    }

    /**
     * 创建空文件
     * 
     * @param fileName
     *            文件名
     * @return 创建成功标志 true:成功 false:失败
     */
    public static boolean createEmptyFile(String fileName) {
        if (fileName == null) {
            return false;
        }

        File file = new File(fileName);

        /* 如果文件不存在且不是目录 */
        if (!file.exists() && !file.isDirectory()) {
            /* 如果目录的路径不存在,先创建路径 */
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            File newFile = new File(file.getParent(), file.getName());
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * 删除文件或目录
     * 
     * @param fileName
     *            文件名或目录名
     */
    public static void deleteFileOrDirectory(String fileName) {
        if (fileName == null) {
            return;
        }

        File file = new File(fileName);

        // 如果目录存在
        if (file.exists()) {
            // Children are removed depth-first before the directory itself, because File.delete
            // does not remove a non-empty directory.
            if (file.isDirectory()) {
                /* 如果是目录,先删除子目录及所有文件 */
                File subs[] = file.listFiles();

                for (int i = 0; i < subs.length; i++) {
                    deleteFileOrDirectory(subs[i].getAbsolutePath());
                }
            }

            /* 删除目录 */
            file.delete();
        }
    }

    public static String getExtension(String filePath) {
        String extension = null;
        if (filePath != null && !filePath.isEmpty()) {
            int idx = filePath.lastIndexOf('.');
            // Rejects names with no dot or a trailing dot. Example: "clip.mp4" gives "mp4", while
            // "clip." and "clip" give null. The dot is not included.
            if (idx >= 0 && idx < filePath.length() - 1) {
                extension = filePath.substring(idx + 1);
            }
        }

        return extension;
    }

    /**
     * 修改文件名
     */
    public static boolean rename(String fileName, String newFileName) {
        if (fileName == null || newFileName == null || fileName.isEmpty() || newFileName.isEmpty()) {
            return false;
        }

        File file = new File(fileName);
        if(file.exists()){
            // The return value is the renameTo result.
            return file.renameTo(new File(newFileName));
        }
        return false;
    }

    public static byte[] getByteArrayFromFile(String fileName) {
        byte[] content = null;

        try {
            File file = new File(fileName);

            // A missing, non-regular or unreadable file yields null. A null name throws inside the
            // try and also ends as null.
            if (file.exists() && file.isFile() && file.canRead()) {
                FileInputStream fis = new FileInputStream(file);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int readSize = 1024;
                byte[] buffer = new byte[readSize];

                int readItemSize = 0;

                try {
                    // read returns -1 at end of stream, which ends the 1 KB chunk loop.
                    while ((readItemSize = fis.read(buffer)) > 0) {
                        baos.write(buffer, 0, readItemSize);
                    }

                    content = baos.toByteArray();
                } finally {
                    fis.close();
                }

                baos.flush();
                baos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    public static boolean saveByteArrayToFile(String fileName, byte[] data) {
        boolean saved = false;

        if (fileName != null) {
            String name = fileName;
            File file = new File(name);
            int suffix = 0;
            // 若重名,则尾部加序号
            while (file.exists()) {
                suffix++;
                name = fileName + suffix;
                file = new File(name);
            }

            /* 如果目录的路径不存在,先创建路径 */
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            try {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }

                // Set only after the write and close both finish without an exception.
                saved = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return saved;
    }
}

package com.example.mainlibrary.utils.common;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {

    /** Creates the folder (and its parents) if needed and returns the path it was given. */
    public static String createFolder(String path) {
        new File(path).mkdirs();
        return path;
    }

    /** Total size in bytes of the files under the folder (or of the file itself). */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** 512 -> "512B", 12595 -> "12.30KB", 1258291 -> "1.20MB". */
    public static String changeUnit(long bytes) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Deletes everything under path; the folder itself too when deleteThisPath. A path that does
     * not exist is left alone.
     *
     * @throws IOException when a file or folder cannot be deleted
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }
}

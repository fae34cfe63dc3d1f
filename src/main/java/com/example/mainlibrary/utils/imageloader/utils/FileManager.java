package com.example.mainlibrary.utils.imageloader.utils;

/**
 * Where ImageLoader keeps its image files.
 */
public class FileManager {

    /**
     * Picks the image folder from the storage root (CommonUtil.getRootFilePath()): one method for
     * when external storage is mounted, one for when it is not. Each returns the folder's path.
     */
    public interface onConfigSaveFilePath {
        /**
         * When rootPath comes from getRootFilePath it ends with "/", so a folder name can be
         * appended directly.
         */
        String hasSDCard(String rootPath);

        String notSDCard(String rootPath);
    }
}

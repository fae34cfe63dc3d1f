package com.example.mainlibrary.utils.imageloader.utils;

import android.os.Environment;

public class CommonUtil {

    /** The storage root, ending with "/": external storage when mounted, else the data folder. */
    public static String getRootFilePath() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        }
        return Environment.getDataDirectory().getAbsolutePath() + "/";
    }

    /**
     * True only when the state is MEDIA_MOUNTED; a read-only mount has its own state and so counts
     * as not mounted.
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

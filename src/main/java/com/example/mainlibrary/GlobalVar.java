package com.example.mainlibrary;

/**
 * Process-wide values. The screen size and version are filled by BaseApplication.onCreate; the
 * folders are relative to CommonUtil.getRootFilePath(). The image folder sits inside the app
 * folder, so emptying the app folder also empties the image cache.
 */
public class GlobalVar {
    public static int screenWidth;
    public static int screenHeight;
    public static String version;
    public static String APP_FLODER = "jiaoshi";
    public static String APP_IMAGE_FLODER = "jiaoshi/image";
}

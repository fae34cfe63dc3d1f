package com.example.mainlibrary.utils.imageloader;

/**
 * 当view滑动停止时
 */
public interface LoadImageOnScrollStop {
    /**
     * 当view滑动停止时,执行此方法
     */
    void onScrollStop();
}

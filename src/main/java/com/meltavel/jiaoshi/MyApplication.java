/*
 * Sets up the app process: it records a start time, points the shared image loader at an image
 * subfolder, and logs terminate and low-memory events. On each memory-trim callback it adds the
 * seconds since the last checkpoint to today's online-time row in the local database. It then
 * saves the current time under onLineTime, so the next trim counts only the time after it.
 */
package com.meltavel.jiaoshi;

import android.util.Log;

import com.example.mainlibrary.BaseApplication;
import com.example.mainlibrary.utils.common.FileUtil;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.example.mainlibrary.utils.imageloader.utils.FileManager;
import com.meltavel.jiaoshi.bean.DailyBean;
import com.meltavel.jiaoshi.sqlLite.SqlDatabse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyApplication extends BaseApplication {

	/**
	 * Epoch milliseconds that the next trim measures online time from.
	 */
	public static long startTime;

	@Override
	public void onCreate() {
		startTime = System.currentTimeMillis();
		super.onCreate();
		ImageLoader.createImageLoader(this).configurationFilePath(MyGlobal.APP_IMAGE_FLODER);
		// Both callbacks build the same path, so images go to one subfolder whether or not an SD
		// card is present.
		ImageLoader.createImageLoader(this).configFilePath(
				new FileManager.onConfigSaveFilePath() {

					@Override
					public String notSDCard(String mFlodName) {
						return FileUtil.createFolder(mFlodName
								+ MyGlobal.APP_IMAGE_FLODER + "/");
					}

					@Override
					public String hasSDCard(String mFlodName) {
						return FileUtil.createFolder(mFlodName
								+ MyGlobal.APP_IMAGE_FLODER + "/");
					}
				});
	}

	@Override
	public void onTerminate() {
		Log.e("====", "程序终止的时候执行onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		Log.e("=======", "低内存的时候执行onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		// Today's database row is looked up by a date string in this format.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date();// 获取当前时间
		String date = formatter.format(curDate);
		long nowt = System.currentTimeMillis();
		long historyTime = SessionUtils.extractDataLong(getApplicationContext(), "onLineTime");
		// Count from the saved checkpoint when it is later, so no interval is added twice: start
		// 1000 ms, checkpoint 5000 ms, now 8000 ms adds (8000-5000)/1000 = 3 seconds.
		if(startTime < historyTime){
			startTime = historyTime;
		}
		SqlDatabse databse = new SqlDatabse(getApplicationContext());
		DailyBean bean = databse.getDayByDate(date);
		int time = Integer.parseInt(bean.getOnlineTime());
		databse.updateDayOnlinTime(date,(int) (time + (nowt-startTime)/1000));
		SessionUtils.storeData(getApplicationContext(), "onLineTime", nowt);
		Log.e("=====", "程序在内存清理的时候执行onTrimMemory");
		super.onTrimMemory(level);
	}

}

/*
 * Runs a task on a new background thread and delivers its result on the thread that built the
 * task, with an optional progress dialog and helpers that choose between cached and network data.
 * doTask records the listener and progress flag, shows the dialog, then starts a TagRunnable. The
 * runnable calls onTaskDoInBackground with a fresh TransmitData, then posts the tag and that
 * object in a Bundle to handler. handleMessage calls onTaskPostExecute and closes the dialog.
 * mListener and isShowProgress are shared per instance, so a second doTask before the first
 * finishes replaces them for both.
 */
package com.example.mainlibrary.utils.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.example.mainlibrary.activity.BaseActivity;
import com.example.mainlibrary.utils.cache.JsonFileCache;
import com.example.mainlibrary.utils.cache.TimestampCache;
import com.example.mainlibrary.utils.common.DateUtil;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.UrlConstructor;

import java.util.Date;
import java.util.List;

/**
 *   * 任务的简单处理器
 *   * 主要进行一些加载进度提示信息 、 提示信息 、和缓存处理操作
 *     	 
 *     	doTask() :
 *     	  任务的创建已经开始方法(默认使用的是Runnable)
 *   * 需要重载方法 onTaskDoInBackground()
 *   
 *   	 onTaskPostExecute() :
 *   *   任务的处理后返回方法 需要重载
 *  
 *  子实现类重载onTaskPostExecute()方法时需要判断mCallBack是否为空，for example：
 *  if(!isCallBackNull())
 *  	getGetTaskCallBack().onTaskPostExecute(aaa, ReadDataType.NO_CACHE);
 */
public class SimpleTask {
	/** 错误处理监听器*/
	public interface ExceptionListener{
		/** 连接错误处理回调方法 */
		public void onConnectFault();
		/** json解析错误处理回调方法 */
		public void onJsonFault();
	}
	/** 任务处理回调*/
	public interface taskListener{
		/** 任务创建开始*/
		public void onTaskDoInBackground(int tag, List<?> dataList, TransmitData transmitData);
		/** 任务执行后的回调*/
		public void onTaskPostExecute(int tag, TransmitData transmitData);
	}
	/** 网络请求回调已完成，将数据返回给请求类*/
	public interface GetTaskCallBack{
		public void onTaskPostExecute(TransmitData transmitData, ReadDataType readDataType);
	}
	/** 请求处理时传递的数据*/
	public class TransmitData implements Parcelable{
		/** 数据信息域*/
		public Object datas = null;
		/**
		 * 构造器
		 */
		public TransmitData(){
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeValue(datas);
		}
	}

	/** 网络缓存处理*/
	protected CacheMode mCacheMode = CacheMode.ONLY_NETWORK;
	/**
	 * Cycle length in minutes for CYCLE_NETWORK; cache() multiplies it by 60 to compare with
	 * second timestamps, so 15 means 900 seconds.
	 */
	protected int mCycle = 15;		/** 周期性访问网络 周期时间 */

	/** 读取的数据类型*/
	public enum ReadDataType{
		/** 无缓存*/
		NO_CACHE,	
		/** 读缓存*/
		CACHE,	
		/** 读网络*/
		NETWORK; 
	}
	/** 网络缓存处理*/
	public enum CacheMode{
		/** 只缓存 不读网络 */
		ONLY_CACHE,			
		/** 缓存和网络 先读缓存再读网络*/
		CACHE_AND_NETWORK,
		/** 只读网络 不读缓存*/	
		ONLY_NETWORK,		
		/** 周期性访问网络*/
		CYCLE_NETWORK		
	}

	/**
	 * Bundle keys shared by TagRunnable, which writes them, and handleMessage, which reads them
	 * back.
	 */
	private final String TAG_INDEX 			= "tag";
	private final String TAG_TRANSMITDATA 	= "TransmitData";
	/**任务监听：创建前，执行后*/
	private taskListener mListener = null;
	/**  网络请求回调 */
	private GetTaskCallBack mCallBack;
	/**  任务的错误处理监听器 */
	private ExceptionListener mExceptionListener;
	/**  上下文信息 */
	protected Context 		mContext;
	/**
	 * Stays null when the context is null; progressStart and progressClose check for that.
	 */
	private ProgressDialog 	progressDialog;
	/**  是否显示进程提示框 */
	private boolean 		isShowProgress = true;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			// Uses whatever listener is set when the message arrives, not necessarily the one
			// passed to the doTask that posted it.
			if (mListener != null)
				mListener.onTaskPostExecute(b.getInt(TAG_INDEX), (TransmitData) b.getParcelable(TAG_TRANSMITDATA));
			
			//进度条处理
			if(isShowProgress)progressClose();
		}
	};
	/**
	 * 构造方法
	 * @param context	上下文
	 */
	public SimpleTask(Context context) {
		mContext = context;
		if (mContext != null)
			progressDialog = new ProgressDialog(context);
	}
	/**
	 * 任务处理的触发方法
	 * @param tag
	 * @param dataList
	 * @param showProgress
	 * @param listener
	 */
	protected final void doTask(int tag, List<?> dataList ,boolean showProgress, taskListener listener) {
		// With a null context no thread starts and no callback ever fires.
		if (mContext != null) {
			isShowProgress = showProgress;
			mListener = listener;
			if(isShowProgress)
				progressStart("");
			// Each call starts its own thread, so overlapping calls run concurrently.
			new Thread(new TagRunnable(tag, dataList)).start();
		}
	}
	/**
	 * 任务处理的触发方法
	 * @param tag
	 * @param dataList
	 * @param message
	 * @param listener
	 */
	protected final void doTask(int tag, List<?> dataList, String message, taskListener listener) {
		if (mContext != null) {
			isShowProgress = true;
			// An empty message turns the dialog off entirely, rather than showing one without
			// text.
			if(StringUtil.isEmpty(message))
				isShowProgress = false;
			
			mListener = listener;
			if(isShowProgress)
				progressStart(message);
			new Thread(new TagRunnable(tag, dataList)).start();
		}
	}
	
	/** 设置网络请求回调方法 */
	public void setGetTaskCallBack(GetTaskCallBack callBack){
		// When the context is a BaseActivity, the callback is wrapped so results are dropped once
		// that activity reports itself destroyed.
		if(mContext instanceof BaseActivity){
			mCallBack = new MyGetTaskCallBack(callBack);
		}else{
			mCallBack = callBack;
		}
	}
	/** 获取网络请求回调方法 */
	public GetTaskCallBack getGetTaskCallBack(){
		return mCallBack;
	}
	/** 判断网络请求回调方法是否为空*/
	public boolean isCallBackNull(){
		return mCallBack == null;
	}
	
	class MyGetTaskCallBack implements GetTaskCallBack{

		GetTaskCallBack callBack;
		public MyGetTaskCallBack(GetTaskCallBack callBack) {
			this.callBack = callBack;
		}
		@Override
		public void onTaskPostExecute(TransmitData transmitData,
				ReadDataType readDataType) {
			/*宿主Activity已销毁时不再回调*/
			BaseActivity baseActvity = (BaseActivity)mContext;
			// The destroyed check runs at delivery time, not when the callback was set.
			if(!baseActvity.isDestroy())
				callBack.onTaskPostExecute(transmitData, readDataType);
		}
	}
	
	protected void progressStart(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
			// Showing only when hidden lets repeated starts just update the text of the dialog
			// already on screen.
			if (!progressDialog.isShowing())
				progressDialog.show();
		}
	}
	protected void progressClose() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/** 结果提示信息
	 * @param baseBean	结果的基础JsonBean
	 */
	protected void resultRemind(JsonBaseBean baseBean) {
		// Response types other than the two fault types produce no toast and no listener call.
		int responseType = baseBean.getResponseType();
		if(responseType == JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT){
			ToastUtil.toast2_bottom(mContext, "网络连接异常");
			if(mExceptionListener != null)
				mExceptionListener.onConnectFault();
		}else if(responseType == JsonBaseBean.RESPONSE_TYPE_NOT_JSON){
			ToastUtil.toast2_bottom(mContext, "数据解析异常");
			if(mExceptionListener != null)
				mExceptionListener.onJsonFault();
		}
	}
	/** 处理缓存提示信息*/
	protected void noWifi(String resultUrl,JsonBaseBean baseBean, GetTaskCallBack getTaskCallBack){
		// In ONLY_NETWORK mode the toast appears even if cached data exists; other modes toast
		// only when the URL has no cached entry.
		if(mCacheMode == CacheMode.ONLY_NETWORK){
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		}else if(!JsonFileCache.
			isExistData(mContext, resultUrl)){
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		}else{
			JsonFileCache.extractData(mContext, resultUrl);
		}
	}
	/** 处理缓存提示信息*/
	protected void noWifi(RequestObject requestObject,JsonBaseBean baseBean, GetTaskCallBack getTaskCallBack){
		/*使用Url从缓存加载数据*/
		String url = UrlConstructor.obtainUrl(requestObject);
		// The cache key is the full URL built from the request object, the same key cache() uses
		// for its timestamps.
		if(!JsonFileCache.isExistData(mContext, url)){
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		}else{
			JsonFileCache.extractData(mContext, url);
		}
	}
	/** 处理缓存提示信息*/
	protected void noWifi(RequestObject requestObject,Class<?> jsonCls, GetTaskCallBack getTaskCallBack){
		String url = UrlConstructor.obtainUrl(requestObject);
		if(!JsonFileCache.isExistData(mContext, url)){
			ToastUtil.toast2_bottom(mContext, "网络不给力呀，亲~");
		}
	}
	/** 从缓存读取数据*/ 
	protected void readCache(RequestObject requestObject, 
							JsonBaseBean baseBean, 
							GetTaskCallBack getTaskCallBack){
		String url = UrlConstructor.obtainUrl(requestObject);
		if(JsonFileCache.isExistData(mContext, url)){
		}
	}
	/** 从缓存读取数据*/
	protected void readCache(RequestObject requestObject , Class<?> jsonCls, GetTaskCallBack getTaskCallBack){
		String url = UrlConstructor.obtainUrl(requestObject);
		if(JsonFileCache.isExistData(mContext, url)){
			String jsonStr = JsonFileCache.extractData(mContext, url);
			if(StringUtil.isEmpty(jsonStr)){
				if(getTaskCallBack != null)
					getTaskCallBack.onTaskPostExecute(null, ReadDataType.NO_CACHE);
			}
		}
	}
	/** 从Url创建缓存处理类型:是读网络 还是 缓存 */
	protected boolean cache(String url, CacheMode cacheType) {
		// Returns true when cached data should be used instead of the network; ONLY_CACHE always
		// uses the cache, and ONLY_NETWORK and CACHE_AND_NETWORK never do.
		boolean isCache = false;;
		if(CacheMode.ONLY_CACHE == cacheType){
			isCache = true;
		}else if(CacheMode.ONLY_NETWORK == cacheType){
			isCache = false;
		}else if(CacheMode.CACHE_AND_NETWORK == cacheType){
			isCache = false;
		}else if(CacheMode.CYCLE_NETWORK == cacheType){
			// Current time in whole seconds, the unit stored in TimestampCache and compared
			// against mCycle * 60.
			Date currentDate = DateUtil.parseDateTime(DateUtil.getCurrentDateTimeStr());
			long curT = currentDate.getTime()/1000;
			// With no cached JSON for the URL, the network is used and now is stamped as the start
			// of a new cycle.
			if(!JsonFileCache.isExistData(mContext, url)){
				isCache = false;
				TimestampCache.storeData(mContext, url, curT);
			}else{
				long lastT = TimestampCache.extractData(mContext, url);
				if(lastT>0){
					long cycleT = mCycle * 60;
					long dt = curT-lastT;
					// Example with mCycle 15: last stamp 1000, now 1800 gives dt 800 < 900, so the
					// cache is used; now 1900 gives dt 900, so the network is used and the stamp
					// moves to 1900.
					if (dt >= cycleT) {
						isCache = false;
						TimestampCache.storeData(mContext, url, curT);
					} else {
						isCache = true;
					}
				}else{
					// A zero stamp means none was stored or it was cleared, so the network is used
					// and a new cycle starts.
					isCache = false;
					TimestampCache.storeData(mContext, url, curT);
				}
			}
		}
		return isCache;
	}
	
	/** 设置错误处理监听器 */
	public void setExceptionListener(ExceptionListener exceptionListener){
		this.mExceptionListener= exceptionListener;
	}
	/**
	 * Carries the tag and data list into the background thread started by doTask.
	 */
	private class TagRunnable implements Runnable {
		int mTag;
		List<?> mDatas = null;
		public TagRunnable(int tag, List<?> datas){
			this.mTag = tag;
			this.mDatas = datas;
		}

		public void run() {
			// Each run gets a fresh TransmitData, which onTaskDoInBackground fills through its
			// datas field.
			TransmitData transmitData = new TransmitData();
			if (mListener != null)
				mListener.onTaskDoInBackground(mTag, mDatas, transmitData);
			
			// The message is posted even when no listener is set, so handleMessage still runs and
			// closes the progress dialog.
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt(TAG_INDEX, mTag);
			bundle.putParcelable(TAG_TRANSMITDATA, transmitData);

			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
}

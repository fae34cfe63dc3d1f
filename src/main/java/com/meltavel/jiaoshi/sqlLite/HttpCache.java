package com.meltavel.jiaoshi.sqlLite;

import android.content.Context;

import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.example.mainlibrary.utils.net.UrlConstructor;

/**
 * Puts a SQLite-backed cache in front of HttpUtil GET requests, keyed by the full URL including
 * query parameters.
 */
public class HttpCache {
    private static  HttpCache cache=null;
    Context mContext;
    SqlDatabse sqlDatabse;
    public HttpCache(Context context){
        mContext=context;
        sqlDatabse=new SqlDatabse(mContext);
    }
    /**
     * Kept while callers pass the same context; a new context (another screen) gets a new
     * instance, so the dialog shows on the screen that asks.
     */
    public static HttpCache getInstance(Context context){
        if (cache == null || cache.mContext != context) {
            synchronized (HttpCache.class) {
                cache = new HttpCache(context);
            }
        }
        return cache;
    }

    public void doGet(final RequestObject object, String dialogMsg, boolean isShowDialog, final HttpUtil.GetTaskCallBack back){
        final String url= UrlConstructor.obtainUrlParam(object);
        String ret=sqlDatabse.getCache(url);
        // An empty or missing cached value counts as a miss. A hit calls back synchronously
        // without the progress dialog.
        if(StringUtil.isEmpty(ret)){
            HttpUtil.getInstance(mContext).doGet(object, dialogMsg, isShowDialog, new HttpUtil.GetTaskCallBack() {
                @Override
                public void onTaskPostExecute(String callBackStr) {
                    // The caller gets the response before caching, so caching happens even when
                    // the caller ignores it. Only responses with ret 0 are stored.
                    back.onTaskPostExecute(callBackStr);
                    JsonBaseBean baseBean=JsonBaseBean.getJsonbase(callBackStr);
                    if(baseBean.getRet()==0){
                        // deleteOldCache runs before every insert, so answers older than a day are dropped
                        // before the new entry is added.
                        sqlDatabse.deleteOldCache();
                        sqlDatabse.insertCache(url,callBackStr);
                    }
                }

                @Override
                public void onTaskPostExecuteFailure(String callBackStr) {
                    back.onTaskPostExecuteFailure(callBackStr);
                }
            });
        }else{
            back.onTaskPostExecute(ret);

        }
    }
}

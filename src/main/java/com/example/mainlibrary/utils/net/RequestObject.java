package com.example.mainlibrary.utils.net;

import android.content.Context;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request: its context, its URL (without query) and its parameters (may be null, values may
 * be null). Built with the 3-argument constructor it carries the stored session as the parameter
 * "sessionId"; with the 4-argument form and false it carries none.
 */
public class RequestObject {
    public static final String SESSION_PARAM = "sessionId";

    private Context mContext;
    private String mUrl;
    private Map<String, String> mParams;
    private String mSession;

    public RequestObject(Context context, String url, Map<String, String> params) {
        this(context, url, params, true);
    }

    public RequestObject(Context context, String url, Map<String, String> params, boolean withSession) {
        mContext = context;
        mUrl = url;
        mParams = params;
        if (withSession) {
            // The session is read once, here. A session stored later is not picked up by this
            // request.
            mSession = SessionUtils.extractSession(context);
        }
    }

    /** A fresh map that already holds the stored session, if any. */
    public static Map<String, String> getParamsMap(Context context) {
        // The context is not used. The map is a HashMap, so the send order comes from
        // getSendParams, not from here.
        Map<String, String> map = getParamsMapNoSession(context);
        String session = SessionUtils.extractSession(context);
        if (!StringUtil.isEmpty(session)) {
            map.put(SESSION_PARAM, session);
        }
        return map;
    }

    /** A fresh, empty map. */
    public static Map<String, String> getParamsMapNoSession(Context context) {
        return new HashMap<String, String>();
    }

    public Context getContext() {
        return mContext;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The parameters as sent, sorted by name, null values as "", plus the session when this
     * request carries one.
     */
    public Map<String, String> getSendParams() {
        // A TreeMap keeps names sorted, so equal parameters always give the same query or form
        // body.
        Map<String, String> map = new TreeMap<String, String>();
        if (mParams != null) {
            for (Map.Entry<String, String> e : mParams.entrySet()) {
                map.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        // A "sessionId" already in mParams is replaced by the stored session, but only when that
        // session is non-empty.
        if (!StringUtil.isEmpty(mSession)) {
            map.put(SESSION_PARAM, mSession);
        }
        return map;
    }
}

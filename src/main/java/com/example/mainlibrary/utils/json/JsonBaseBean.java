package com.example.mainlibrary.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common answer {"ret":..,"msg":..,"data":..}. getJsonData() is the whole top-level object.
 * A missing body or one that is not a JSON object gives a non-zero ret, a readable msg and an
 * empty object, never null.
 */
public class JsonBaseBean {
    public static final int RESPONSE_TYPE_SUCCEED = 0;
    public static final int RESPONSE_TYPE_NOT_JSON = 1;
    public static final int RESPONSE_TYPE_CONNECT_FAULT = 2;

    /**
     * These defaults describe a connection fault, so a bean that never went through analysisJson
     * reads as failed.
     */
    private int ret = -1;
    private String msg = "";
    private JSONObject jsonData = new JSONObject();
    private int responseType = RESPONSE_TYPE_CONNECT_FAULT;

    public JsonBaseBean() {
    }

    public static JsonBaseBean getJsonbase(String json) {
        JsonBaseBean bean = new JsonBaseBean();
        bean.analysisJson(json);
        return bean;
    }

    public void analysisJson(String json) {
        if (json == null) {
            ret = -1;
            msg = "网络连接异常";
            jsonData = new JSONObject();
            responseType = RESPONSE_TYPE_CONNECT_FAULT;
            return;
        }
        try {
            jsonData = new JSONObject(json);
            // A body without "ret" gets -1, so it is not taken as success (0) even though it
            // parsed.
            ret = jsonData.optInt("ret", -1);
            msg = jsonData.optString("msg");
            // This only means the body parsed; the server's own outcome is in ret.
            responseType = RESPONSE_TYPE_SUCCEED;
        } catch (JSONException e) {
            ret = -1;
            msg = "数据解析异常";
            jsonData = new JSONObject();
            responseType = RESPONSE_TYPE_NOT_JSON;
        }
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public int getResponseType() {
        return responseType;
    }

    /**
     * Appends the items of toAdd to target in place (so an adapter reading target sees them) and
     * returns target. A null toAdd adds nothing.
     */
    public static JSONArray addListJSONArray(JSONArray target, JSONArray toAdd) {
        if (target != null && toAdd != null) {
            // opt keeps each item as stored, JSON null included, so target grows by exactly
            // toAdd.length() items.
            for (int i = 0; i < toAdd.length(); i++) {
                target.put(toAdd.opt(i));
            }
        }
        return target;
    }
}

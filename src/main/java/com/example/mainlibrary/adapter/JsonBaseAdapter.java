package com.example.mainlibrary.adapter;

import android.content.Context;

import com.example.mainlibrary.utils.json.JsonBaseBean;

/**
 * Subclass form of the JSON adapter: the subclass implements the hooks and getCount() itself.
 * A layout id of -1 means the row layout comes from obtainLayoutID().
 */
public abstract class JsonBaseAdapter extends JsonBeanAdapter {

    public JsonBaseAdapter(Context context, JsonBaseBean bean, int layoutId) {
        super(context, bean, layoutId);
    }
}

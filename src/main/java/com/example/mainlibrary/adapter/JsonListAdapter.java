package com.example.mainlibrary.adapter;

import android.content.Context;
import android.view.View;

import com.example.mainlibrary.utils.json.JsonBaseBean;

/**
 * A JsonBeanAdapter whose hooks all come from a listener. The count is asked of the listener on
 * every call, so a caller that swaps its data only needs notifyDataSetChanged().
 */
public class JsonListAdapter extends JsonBeanAdapter {

    public interface AdapterListener {
        void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean bean, int position, View root, boolean isInit);

        void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root);

        JsonBeanAdapter.ViewHolder obtainViewHolder();

        int obtainLayoutID();

        int getCount();
    }

    private AdapterListener mListener;

    public JsonListAdapter(Context context, JsonBaseBean bean, AdapterListener listener) {
        super(context, bean, -1);
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mListener.getCount();
    }

    @Override
    public ViewHolder obtainViewHolder() {
        return mListener.obtainViewHolder();
    }

    @Override
    public int obtainLayoutID() {
        return mListener.obtainLayoutID();
    }

    @Override
    public void OnInitViewHolder(ViewHolder holder, View root) {
        mListener.OnInitViewHolder(holder, root);
    }

    @Override
    public void OnPaddingItemData(ViewHolder holder, JsonBaseBean bean, int position, View root, boolean isInit) {
        mListener.OnPaddingItemData(holder, bean, position, root, isInit);
    }
}

package com.example.mainlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mainlibrary.utils.json.JsonBaseBean;

/**
 * Row machinery shared by the JSON adapters. A new row is inflated from the layout id (or, when
 * that id is -1, from obtainLayoutID()), gets a holder (a plain ViewHolder when obtainViewHolder()
 * gives none), is handed to OnInitViewHolder and keeps the holder as its tag. Every row, new or
 * reused, then goes through OnPaddingItemData. Rows get no click listener here.
 */
public abstract class JsonBeanAdapter extends BaseAdapter {

    public static class ViewHolder {
        public TextView title;
        public TextView content;
        public TextView time;
        public TextView tag;
        public TextView num;
        public TextView type;
        public TextView yes;
        public ImageView icon;
        public View view;
        public View top;
        public View bottom;
        public View tagLayout;
        public View btnLayout;
    }

    protected Context mContext;
    protected JsonBaseBean mBean;
    private int mLayoutId;

    public JsonBeanAdapter(Context context, JsonBaseBean bean, int layoutId) {
        mContext = context;
        mBean = bean;
        mLayoutId = layoutId;
    }

    public abstract ViewHolder obtainViewHolder();

    public abstract int obtainLayoutID();

    public abstract void OnInitViewHolder(ViewHolder holder, View root);

    public abstract void OnPaddingItemData(ViewHolder holder, JsonBaseBean bean, int position, View root, boolean isInit);

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        boolean isInit = convertView == null;
        if (isInit) {
            int layoutId = mLayoutId == -1 ? obtainLayoutID() : mLayoutId;
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = obtainViewHolder();
            if (holder == null) {
                holder = new ViewHolder();
            }
            OnInitViewHolder(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnPaddingItemData(holder, mBean, position, convertView, isInit);
        return convertView;
    }
}

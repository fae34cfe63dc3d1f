/*
 * Feeds a ViewPager with one ImageView per page, built on demand in instantiateItem and removed in
 * destroyItem. setData swaps the whole list and refreshes the pager; an empty list reports zero
 * pages so nothing is instantiated.
 */
package com.meltavel.jiaoshi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.mainlibrary.utils.imageloader.ImageLoader;
import com.meltavel.jiaoshi.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless ad carousel. Each item's "img_url" is a drawable id or an image URL; page i shows item
 * i % size, and the count is unbounded while there are items.
 */
public class HomeFragmentAdPagerAdapter extends PagerAdapter {
    private final Context context;
    private List<JSONObject> data = new ArrayList<>();

    public HomeFragmentAdPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up only after another
     * notifyDataSetChanged.
     */
    public void setData(List<JSONObject> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE pages so the pager can keep scrolling; the modulo in
        // instantiateItem maps each page back to a real item.
        return data.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity is the test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // e.g. 3 items: pages 0, 3 and 6 all show item 0, page 7 shows item 1.
        Object img = data.get(position % data.size()).opt("img_url");
        // An Integer is taken as a drawable id; any other value is turned to a string and loaded,
        // with R.mipmap.loading shown meanwhile.
        if (img instanceof Integer) {
            image.setImageResource((Integer) img);
        } else {
            ImageLoader.createImageLoader(context).displayImage(String.valueOf(img), image, R.mipmap.loading);
        }
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the ImageView, so it can be removed from the container directly.
        container.removeView((View) object);
    }
}

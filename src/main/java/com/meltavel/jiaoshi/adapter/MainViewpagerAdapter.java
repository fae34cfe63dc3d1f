package com.meltavel.jiaoshi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meltavel.jiaoshi.fragment.home.test.MainTest2Fragment;
import com.meltavel.jiaoshi.fragment.home.test.MainTestFragment;

import org.json.JSONArray;

/**
 * One MainTest2Fragment page per question of the list. getItem gives the same page each time,
 * because MainTestFragment also calls it to reach the page on screen.
 */
public class MainViewpagerAdapter extends FragmentPagerAdapter {
    private final JSONArray list;
    private final MainTestFragment parent;
    private final MainTest2Fragment[] pages;

    public MainViewpagerAdapter(FragmentManager fm, JSONArray list, MainTestFragment parent) {
        super(fm);
        this.list = list;
        this.parent = parent;
        // One slot per question, filled on first use. The number of pages is fixed by the list
        // length at construction.
        pages = new MainTest2Fragment[list.length()];
    }

    @Override
    public Fragment getItem(int position) {
        if (pages[position] == null) {
            // Each page gets its question as a JSON string, plus its position in the list.
            pages[position] = new MainTest2Fragment(list.optJSONObject(position).toString(), parent, position);
        }
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}

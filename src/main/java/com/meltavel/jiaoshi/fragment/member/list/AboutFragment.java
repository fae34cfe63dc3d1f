/*
 * Shows the about page: inflates fragment_about and fills about_version with the label 版本号：
 * followed by MyGlobal.version.
 */
package com.meltavel.jiaoshi.fragment.member.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;

/**
 * 关于我们
 */
public class AboutFragment extends LoadingFragment {

    public AboutFragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the returned root is attached by the fragment machinery.
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) root.findViewById(R.id.about_version)).setText("版本号：" + MyGlobal.version);
        return root;
    }
}

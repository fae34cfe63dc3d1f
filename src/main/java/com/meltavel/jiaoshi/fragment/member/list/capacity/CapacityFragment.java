/*
 * Shows two switchable panels under a sliding indicator. Tapping the left label puts a
 * DataFragment into R.id.capacity_frame, and tapping the right one puts a DayFragment there. Each
 * tap first moves the SlidingView and swaps the two label colors, then replaces the frame's
 * content through the host activity's support fragment manager. The data panel is created with
 * each new view and shown at once; the day panel is built on the first right tap and reused
 * afterwards.
 */
package com.meltavel.jiaoshi.fragment.member.list.capacity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.view.SlidingView;

/**
 * @Description: 能力分析
 */
public class CapacityFragment extends LoadingFragment {
    SlidingView slidingView;
    TextView leftText, rightText;

    /**
     * dataFragment is recreated whenever the view is created; dayFragment stays null until the
     * first right tap and then keeps the same instance for later taps.
     */
    Fragment dataFragment, dayFragment;

    public CapacityFragment() {
        super(true);

    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capacity, container, false);
        slidingView = (SlidingView) view.findViewById(R.id.msg_sliding);
        leftText = (TextView) view.findViewById(R.id.msg_left);
        rightText = (TextView) view.findViewById(R.id.msg_right);
        slidingView.setPaintColor(R.color.theme_color);
        slidingView.setAvg(2);
        dataFragment = new DataFragment();
        // The data panel is put in the frame before any tap, so the left tab's content is shown
        // first.
        replaceFragment(dataFragment);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toleft();
                replaceFragment(dataFragment);
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toright();
                if (dayFragment == null) {
                    dayFragment = new DayFragment();
                }
                replaceFragment(dayFragment);
            }
        });

        return view;
    }

    /**
     * The selected label takes theme_color and the other black2; toright is the exact mirror of
     * this.
     */
    private void toleft() {
        slidingView.moveLeft();
        leftText.setTextColor(getResources().getColor(R.color.theme_color));
        rightText.setTextColor(getResources().getColor(R.color.black2));
    }

    private void toright() {
        slidingView.moveRight();
        leftText.setTextColor(getResources().getColor(R.color.black2));
        rightText.setTextColor(getResources().getColor(R.color.theme_color));
    }

    /**
     * 切换Tag
     */
    protected void replaceFragment(Fragment fragment) {
        // Uses the activity's manager, not a child manager, so R.id.capacity_frame is resolved in
        // the activity's view hierarchy. commitAllowingStateLoss lets the swap go through even
        // after the activity has saved its state, so the change may not survive a restore.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.capacity_frame, fragment);
        ft.commitAllowingStateLoss();
    }
}

/*
 * Looks up the four views of a top bar once, in the constructor, so callers can set the title,
 * back button and right-side image or text without their own lookups. Each method returns the view
 * it configured so the caller can adjust it further.
 */
package com.example.mainlibrary.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mainlibrary.R;

/**
 * Wraps the top bar view of TopBarActivity's layout. Each show/get call makes its view visible
 * and replaces that view's click listener.
 */
public class TopBarLayout {
    private View mBack;
    private TextView mTitle;
    private ImageView mRightImage;
    private TextView mRightText;

    public TopBarLayout(View topBar) {
        // Kept as a plain View, since only visibility and clicks are used on it.
        mBack = topBar.findViewById(R.id.NavigateBackLinearLayout);
        mTitle = (TextView) topBar.findViewById(R.id.top_bar_title);
        mRightImage = (ImageView) topBar.findViewById(R.id.top_bar_right_image);
        mRightText = (TextView) topBar.findViewById(R.id.top_bar_right_text);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Hides both right-side views, so it resets any right image or text set earlier.
     */
    public View showOnlyBack(View.OnClickListener listener) {
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(listener);
        mRightImage.setVisibility(View.GONE);
        mRightText.setVisibility(View.GONE);
        return mBack;
    }

    /**
     * Does not hide the right text, so calling this and getOperationRightView3 shows both right
     * views together.
     */
    public View getOperationRightView1(int imageResId, View.OnClickListener listener) {
        mRightImage.setImageResource(imageResId);
        mRightImage.setOnClickListener(listener);
        mRightImage.setVisibility(View.VISIBLE);
        return mRightImage;
    }

    public TextView getOperationRightView3(String text, View.OnClickListener listener) {
        mRightText.setText(text);
        mRightText.setOnClickListener(listener);
        mRightText.setVisibility(View.VISIBLE);
        return mRightText;
    }
}

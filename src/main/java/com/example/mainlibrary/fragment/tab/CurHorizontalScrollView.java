/*
 * Horizontal tab strip that appends one view per adapter item (or placeholder TextViews from
 * setSize) into its first child ViewGroup, recording each in mitem in order. scrollToView stores
 * the selected view in mTarget and smooth-scrolls so that view is centred on the screen. draw then
 * colours TextView items, theme colour for the target and black1 for the rest, and has
 * CursorDrawable draw a line along the bottom edge spanning the target's left to right.
 * getCurrentPosFromView maps a view back to its index.
 */
package com.example.mainlibrary.fragment.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.example.mainlibrary.GlobalVar;

/**
 * 带光标的 HorizontalScrollView
 */
public class CurHorizontalScrollView extends HorizontalScrollView {

    /**
     * Index i holds the view for adapter position i; replaced wholesale by setSize and setAdapter.
     */
    private item[] mitem = null;
    /**
     * Stays 0 with the code-only constructor, while the XML constructor defaults it to 10; a Paint
     * stroke width of 0 draws a hairline.
     */
    private int mCursorStrokeWidth = 0;// 光标宽度
    private CursorDrawable mDrawable = null;// 画线
    /**
     * The theme colour is the default. The styled attribute replaces it when the XML constructor
     * sets one.
     */
    private int cursorColor = getResources().getColor(com.example.mainlibrary.R.color.theme_color); // 光标颜色
    private int defaultCursorColor = com.example.mainlibrary.R.id.normal;// 默认颜色
    /**
     * When positive, each adapter item gets a width of GlobalVar.screenWidth / average, e.g. 1080
     * / 4 = 270; it must be set before setAdapter to take effect.
     */
    private int average = -1;// 平分
    ScrollBarAdapter madapter;
    View mTarget;
    Context mContext;

    public CurHorizontalScrollView(Context context) {
        super(context);
        mDrawable = new CursorDrawable();
        mContext = context;
    }

    public CurHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mDrawable = new CursorDrawable();
        TypedArray ta = context.obtainStyledAttributes(attrs, com.example.mainlibrary.R.styleable.CursorHorizontalScrollView);
        mCursorStrokeWidth = ta.getInt(com.example.mainlibrary.R.styleable.CursorHorizontalScrollView_cursor_stroke_width, 10);
        cursorColor = ta.getColor(com.example.mainlibrary.R.styleable.CursorHorizontalScrollView_cursor_color, cursorColor);
        ta.recycle();
    }

    public void setAverage(int i) {
        average = i;
    }

    /**
     * Builds numbered placeholder titles, each scrolling itself to the centre when tapped.
     */
    public void setSize(int size) {
        mitem = new item[size];
        View v = getChildAt(0);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < size; i++) {
                mitem[i] = new item();
                final TextView ch = new TextView(mContext);
                ch.setText("标题"+i);
                ch.setPadding(10, 10, 10, 10);
                ch.setGravity(Gravity.CENTER);
                ch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                ch.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        scrollToView(ch);
                    }
                });
                ((ViewGroup) v).addView(ch, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                mitem[i].view = ch;
            }

        }

    }

    /**
     * A null adapter is ignored and leaves the previous items in place.
     */
    public void setAdapter(ScrollBarAdapter adapter) {
        if (adapter == null) {
            return;
        }
        madapter = adapter;
        int size = adapter.getCount();
        mitem = new item[size];
        View v = getChildAt(0);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < size; i++) {
                mitem[i] = new item();
                View ch = adapter.getItemView(i);
                if (average > 0) {
                    ((ViewGroup) v).addView(ch, new FrameLayout.LayoutParams(GlobalVar.screenWidth / average, FrameLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    ((ViewGroup) v).addView(ch, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
                mitem[i].view = ch;
            }

        }
        // Scrolls to the first item, if any. This throws when the first child is not a ViewGroup.
        scrollToView(0);

    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        View target = mTarget;
        int y = getHeight();
        // Item colours are updated only when the target is a TextView; the cursor line below is
        // drawn for any target.
        if (target instanceof TextView && target != null) {
            for (int i = 0; i < mitem.length; i++) {
                View v = mitem[i].view;
                if (v.equals(target)) {
                    ((TextView) v).setTextColor(getResources().getColor(com.example.mainlibrary.R.color.theme_color));
                } else {
                    ((TextView) v).setTextColor(getResources().getColor(com.example.mainlibrary.R.color.black1));
                }
            }
        }

        if (mDrawable != null && target != null) {
            mDrawable.draw(canvas, target, target.getLeft(), y, target.getRight(), y);
        }
    }

    /**
     * 滚动到让当前view居中的位置
     */
    public void scrollToView(View view) {
        // mTarget is updated before scrolling so the next draw moves the cursor and recolours the
        // items.
        mTarget = view;
        View child = this.getChildAt(0);
        // Example: screen width 1080, padding 0, view width 200 at left 900 gives offset
        // 540-100=440 and scrollX 460, putting the view's centre at 1000-460=540; smoothScrollTo
        // keeps the result within the scrollable range.
        int scrollOffset = -child.getPaddingLeft() + (this.getContext().getResources().getDisplayMetrics().widthPixels >> 1)
                - (view.getMeasuredWidth() >> 1);
        int scrollX = view.getLeft() - scrollOffset;
        this.smoothScrollTo(scrollX, 0);
    }

    /**
     * Positions at or past the item count are ignored.
     */
    public void scrollToView(int position) {
        if (position < mitem.length) {
            scrollToView(mitem[position].view);
        }
    }

    /**
     * Searches only the first getCount() entries and needs setAdapter to have run; it returns 0
     * both for the first item and for a view not found.
     */
    public int getCurrentPosFromView(View v) {
        int size = madapter.getCount();
        for (int i = 0; i < size; i++) {
            View ch = mitem[i].view;
            if (ch.equals(v)) {
                return i;
            }
        }
        return 0;
    }

    public void setCursorDrawable(CursorDrawable drawable) {
        mDrawable = drawable;
    }

    /**
     * Reads the outer view's stroke width and colour on each call, building a new Paint each time.
     */
    public class CursorDrawable {

        public void draw(Canvas canvas, View v, float startX, float startY, float stopX, float stopY) {
            Paint pa = new Paint();
            pa.setStrokeWidth(mCursorStrokeWidth);
            pa.setAntiAlias(true);
            pa.setColor(cursorColor);
            canvas.save();
            canvas.drawLine(startX, startY, stopX, stopY, pa);
            canvas.restore();
        }

    }

    public interface ScrollBarAdapter {

        public View getItemView(int index);

        public int getCount();

    }

    private class item {
        View view;
    }
}

/*
 * Draws a bar chart with a Y axis, an X axis, Y labels down the left and one X label per column.
 * Each X label gets a gray bar of full plot height, and each value gets a theme-colored bar whose
 * height is the value as a percent of the plot height. The update methods replace the labels or
 * values and request a redraw. onDraw works out all geometry again from the current width. The
 * number of colored bars follows the value array, not the labels.
 */
package com.meltavel.jiaoshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.example.mainlibrary.utils.common.StringUtil;
import com.meltavel.jiaoshi.R;

/**
 * 数据分析图 view
 */
public class StatscsView extends View {

    /**
     * These are fixed pixel positions. marginLeft is the x of the Y axis, and Height is the y of
     * the X axis, where every bar ends.
     */
    int marginLeft = 80;
    int Height = 320;
    private String[] yTitles = {"100", "80", "60", "40", "20", "0"};
    private String[] xTitles = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};


    /**
     * Bar values on a 0 to 100 scale. If this is null or empty, no colored bars are drawn.
     */
    private int[] thisValue;
    private Paint hLinePaint, recPaint;
    private Paint axisLinePaint, titlePaint;

    public StatscsView(Context context) {
        super(context);
        init(context, null);
    }

    public StatscsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        axisLinePaint = new Paint();
        hLinePaint = new Paint();
        titlePaint = new Paint();
        recPaint = new Paint();

        axisLinePaint.setColor(getResources().getColor(R.color.gray4));		// 坐标线颜色
        hLinePaint.setColor(Color.LTGRAY);						//水平线颜色

        titlePaint.setColor(Color.BLACK);
    }

    /**
     * 设置本月数据
     */
    public void updateThisValue(int[] thisData) {
        thisValue = thisData;
        postInvalidate();
    }

    /**
     * 修改X轴坐标值
     */
    public void updateXStr(String[] XStr) {
        xTitles = XStr;
        postInvalidate();
    }

    /**
     * 修改Y轴坐标值
     */
    public void updateYStr(String[] YStr) {
        yTitles = YStr;
        postInvalidate();
    }

    /**
     * 修改所有数据以及X，Y轴坐标值
     */
    public void updateData(String[] XStr, String[] YStr, int[] thisData) {
        xTitles = XStr;
        yTitles = YStr;
        thisValue = thisData;
        postInvalidate();
    }

    /**
     * 修改所有数据以及X轴坐标值
     */
    public void updateData(String[] XStr, int[] thisData) {
        xTitles = XStr;
        thisValue = thisData;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();

        // 绘制两条坐标轴
        canvas.drawLine(marginLeft, 10, marginLeft, Height, axisLinePaint);			//Y轴
        canvas.drawLine(marginLeft, Height, width - 10, Height, axisLinePaint);		//X轴

        int leftHeight = Height - 10 - 10;		//文本预留出了边距
        // Spacing between Y labels. With Height 320, leftHeight is 300; with 6 labels the step is
        // 300 / 5 = 60.
        int hPerHeight = leftHeight / (yTitles.length - 1);


        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        // The font descent is added to each Y label baseline.
        int fontHeight = (int)fm.descent;
        // 绘制Y轴上的文字
        titlePaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setTextSize(18);
        titlePaint.setColor(getResources().getColor(R.color.gray4));
        for (int i = 0; i < yTitles.length; i++) {

            // Labels are right-aligned at x = 50, and label i sits at y = i * hPerHeight + 20 +
            // descent. With a spacing of 60, the "0" label (i = 5) is at 320 plus the descent,
            // level with the X axis.
            canvas.drawText(yTitles[i], 50, i * hPerHeight + 10 + 10
                    + fontHeight, titlePaint);
        }

        // 绘制X轴上的文字
        int colums = width - marginLeft;
        // The width right of the Y axis is split into length + 1 equal columns. With width 800 and
        // 7 labels, each column is (800 - 80) / 8 = 90.
        int columAVG = colums / (xTitles.length + 1);
        // The loop runs once per label, because the bound works out to xTitles.length.
        for (int i = 0; i < xTitles.length + 1 - 1; i++) {
            String title = "暂无";
            // A label that StringUtil.isEmpty reports as empty is shown as 暂无.
            if (!StringUtil.isEmpty(xTitles[i])) {
                title = xTitles[i];
            }
            // The paint is still right-aligned, so the label ends at (i + 1) * columAVG + 70. Its
            // baseline is fixed at 360, 40 px below the X axis.
            canvas.drawText(title, (i + 1) * columAVG + 70, 360, titlePaint);
        }
        if (null != xTitles && xTitles.length > 0) {
            int thisCount = xTitles.length;
            for (int i = 0; i < thisCount; i++) {
                recPaint.setColor(getResources().getColor(R.color.gray2));
                Rect rect = new Rect();
                // Each bar is 40 px wide and centred on 50 + (i + 1) * columAVG. With 90 per
                // column, the first bar spans 120 to 160.
                rect.left = 50 + (i + 1) * columAVG - 20;
                rect.right = 50 + (i + 1) * columAVG + 20;
                rect.top = 10 + 10;
                rect.bottom = Height;
                canvas.drawRect(rect, recPaint);
            }
        }

        if (null != thisValue && thisValue.length > 0) {
            int thisCount = thisValue.length;
            for (int i = 0; i < thisCount; i++) {
                int value = thisValue[i];
                // Only the top is clamped, so no bar rises above the top of the plot.
                if(value>100){
                    value = 100;
                }
                recPaint.setColor(getResources().getColor(R.color.theme_color));
                Rect rect = new Rect();
                rect.left = 50 + (i + 1) * columAVG - 20;
                rect.right = 50 + (i + 1) * columAVG + 20;
                // This is the gap from the top of the plot. A value of 75 with leftHeight 300
                // gives (100 - 75) * 300 / 100 = 75, so the bar top is at 95 and the bar is 225 px
                // tall.
                int rh = (100 - value) * leftHeight / 100;
                rect.top = rh + 10 + 10;
                rect.bottom = Height;
                canvas.drawRect(rect, recPaint);
            }
        }

    }
}

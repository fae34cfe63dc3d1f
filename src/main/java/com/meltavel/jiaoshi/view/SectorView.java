package com.meltavel.jiaoshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pie of done versus not done: a grey disc with a green sector of percent/100 of the circle,
 * starting at the top.
 */
public class SectorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public SectorView(Context context) {
        super(context);
    }

    public SectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(getWidth(), getHeight()) / 2f;
        if (r <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(0xFFE5E5E5);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(0xFF27AE60);
        canvas.drawArc(oval, -90, 360f * progress / 100, true, paint);
    }
}

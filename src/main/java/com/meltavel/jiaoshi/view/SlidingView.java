/*
 * Draws one filled bar, one avg-th of the view's width wide, as a sliding position marker.
 * moveLeft, moveCentre and moveRight set the bar's left edge on a new thread and call
 * postInvalidate; draw then paints the bar from that edge. The bar is white until setPaintColor is
 * given a color resource id.
 */
package com.meltavel.jiaoshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meltavel.jiaoshi.R;

/**
 * 滑动块, 移动控制
 */
public class SlidingView extends View{
	Paint paint = new Paint();
	int left = 0;
	/**
	 * Number of equal slots the width is split into; draw and the move methods divide by it, so it
	 * must not be zero.
	 */
	int avg = 3;
	Context context;
	
	public SlidingView(Context context) {
		super(context);
		this.context = context;
		onCreate();
	}
	
	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		onCreate();
	}

	/**
	 * 移动块的等分份数
	 * @param avg
	 */
	public void setAvg(int avg){
		this.avg = avg;
	}
	
	private void onCreate() {
		paint.setColor(getResources().getColor(R.color.white));
	}
	
	public void setPaintColor(int RId){
		paint.setColor(getResources().getColor(RId));
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawRect(left, 0, left + getWidth() / avg, getBottom(), paint);
	}

	public void moveLeft(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				left = 0;
				postInvalidate();
			}
		}).start();
	}
	
	public void moveRight(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Puts the bar in the last slot. With width 300 and avg 3, left is 300 * 2 / 3 =
				// 200, so the bar spans 200 to 300.
				left = getWidth() * (avg - 1) / avg;
				
				postInvalidate();
			}
		}).start();
	}
	
	public void moveCentre(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				left = getWidth() / avg;
				
				postInvalidate();
			}
		}).start();
	}
}

/*
 * Configures a focusable PopupWindow with the given content view, a transparent background and the
 * given animation style. The three constructors differ in size and in whether dismissing the popup
 * resets the passed Window's alpha to 1.0. Only the first two register that reset, so a caller
 * that dims the window before showing the third variant gets no undo from this class.
 */
package com.meltavel.jiaoshi.myView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import com.meltavel.jiaoshi.myUtil.CommonUtil;

public class MyPopupWindow extends PopupWindow {

	/**
	 * Fills the screen and builds the popup through the Context-taking PopupWindow constructor.
	 */
	@SuppressLint("InflateParams") public MyPopupWindow(Context context,View content, final Window window,int animation) {
		super(context);
		
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Alpha 1.0 is full opacity, which clears any dimming applied to the host window
				// while the popup was open.
				CommonUtil.setWindowAlpha(1.0f, window);
			}
		});
		
		setContentView(content);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		// The background is set but draws nothing, so the content view alone decides what shows.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		
		setAnimationStyle(animation);
		
	}

	/**指定宽高
	 * @param content
	 */
	@SuppressLint("InflateParams") public MyPopupWindow(View content,
			final Window window,int animation,int width,int hight) {
		// Uses the no-argument PopupWindow constructor; width and height come from the caller as
		// pixel sizes or LayoutParams constants.
		super();
		
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				CommonUtil.setWindowAlpha(1.0f, window);
			}
		});
		
		setContentView(content);
		
		setWidth(width);
		setHeight(hight);
		
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		
		setAnimationStyle(animation);
		
	}
	
	/**
	 * Full-screen like the first constructor, but with no dismiss listener, so window alpha is
	 * left as the caller set it.
	 */
	@SuppressLint("InflateParams") public MyPopupWindow(View content,int animation) {
		super();

		setFocusable(true);
		
		setContentView(content);
		
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		
		setAnimationStyle(animation);
		
	}
}

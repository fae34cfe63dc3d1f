/*
 * A button that, after restartCount, counts down once a second on a Timer thread. During the count
 * it shows the seconds left on a gray background and blocks touches through isTouch; at the end it
 * shows unClickText and stops the timer. The timer task changes only count and isTouch, then posts
 * messages. The Handler, bound to the thread that created the view, makes all view changes.
 */
package com.meltavel.jiaoshi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.meltavel.jiaoshi.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer 用法
 */

@SuppressLint("AppCompatCustomView")
public class TimerButton extends Button {

	private long count;
	private Timer timer;
	private TimerTask task;
	String unClickText; // 倒计时结束后显示的文字
	String defaultText;
	public boolean isTouch = true; // 是否可点击

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A message with what 1 is a tick and one with what 2 is the end. The end cancels and
			// clears both task and timer.
			if (msg.what == 1) {
				setText(count + "秒");
				setBackgroundResource(R.drawable.btn_gray_laout);
			} else if (msg.what == 2) {
				setText(unClickText);
				// The final background depends on whether the view is clickable at that moment.
				if (isClickable()) {
					setBackgroundResource(R.drawable.btn_them_layout);
				} else {
					setBackgroundResource(R.drawable.btn_gray_laout);
				}

				task.cancel();
				task = null;
				timer.cancel();
				timer = null;
			}

		}
	};

	public TimerButton(Context context) {
		super(context);
	}

	public TimerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.timerButton);
		// With the one-argument constructor, unClickText stays null.
		unClickText = t.getString(R.styleable.timerButton_unClickText);
		t.recycle();
	}

	/**
	 * function 重新计时 void
	 */
	public void restartCount() {
		count = 60;
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				count--;
				Message message = new Message();
				// count starts at 60 and the first run is immediate, so ticks show 59 down to 2.
				// The run that brings count to 1 ends the countdown, 58 s after the start.
				if (count > 1) {
					isTouch = false;
					message.what = 1;
					handler.sendMessage(message);
				} else {
					isTouch = true;
					message.what = 2;
					handler.sendMessage(message);
				}

			}
		};

		timer.schedule(task, 0, 1000);	// 立即执行一次，然后每隔 1000 毫秒执行一次
	}

	/**
	 * function 当不可点击时，点击事件拦截 boolean
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the count runs, touches are consumed here and never reach Button, so no click
		// fires.
		if (isTouch) {
			return super.onTouchEvent(event);
		}
		return true;
	}
}

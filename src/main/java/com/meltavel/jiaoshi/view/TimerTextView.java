/*
 * A TextView that, after restartCount, counts down two hours. Each second it shows the time left
 * as minutes and seconds, and it calls the listener's timeOver once the count passes zero. A Timer
 * thread lowers count and posts messages, and the Handler formats the text or, at the end, cancels
 * and clears the timer and task.
 */
package com.meltavel.jiaoshi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer 用法
 */

@SuppressLint("AppCompatCustomView")
public class TimerTextView extends TextView {


	private int count;
	private Timer timer;
	private TimerTask task;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				setText(countToTime());
			} else if (msg.what == 2) {
				// The listener is optional; with none set, the countdown still stops.
				if(listener != null){ listener.timeOver(); }

				task.cancel();
				task = null;
				timer.cancel();
				timer = null;
			}

		}
	};

	/**
	 * Receives timeOver when the countdown ends. It may be left unset.
	 */
	timerTextViewListener listener;
	public interface timerTextViewListener{
		public void timeOver();
	}
	public void setListener(timerTextViewListener listener){
		this.listener = listener;
	}

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * function 重新倒计时 void
	 */
	public void restartCount() {
		// A countdown still running is stopped first, so only one timer counts down.
		if (timer != null) {
			timer.cancel();
		}
		count = 7200; // 两小时
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				count--;
				Message message = new Message();
				// The first run is immediate, so the display starts at 7199 (119：59). Count 0
				// shows 00：00, and the next run, count -1, ends the countdown.
				if (count >= 0) {
					message.what = 1;
					handler.sendMessage(message);
				} else {
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		};

		timer.schedule(task, 0, 1000);	// 立即执行一次，然后每隔 1000 毫秒执行一次
	}

	/**
	 * The view leaves its screen for good, so its countdown and pending ticks are released.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
			task = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Formats count as minutes：seconds with a full-width colon, padding each part to two digits.
	 * Minutes are not folded into hours, so 7199 gives 119：59 and 65 gives 01：05.
	 */
	private String countToTime(){
		String time = "";

		if(count < 10){
			time = "00：0" + count;
		}else if(count<60) {
			time = "00：" + count;
		}else{
			int minutes = count / 60;
			int second = count % 60;

			if(minutes > 9 ){
				time = time + minutes;
			}else{
				time = time + "0" + minutes;
			}
			time = time + "：";

			if(second > 9){
				time = time + second;
			}else{
				time = time + "0" + second;
			}
		}

		return time;
	}
}

/*
 * Base for the app's screens: it reports resume and stop to the Baidu statistics service before
 * running the parent lifecycle step.
 */
package com.meltavel.jiaoshi.activity;

import com.baidu.mobstat.StatService;
import com.example.mainlibrary.activity.TopBarActivity;

public abstract class BaseActivity extends TopBarActivity {
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		StatService.onPause(this);
		super.onStop();
	}
}

/*
 * Hosts the three bottom-menu pages: onCreateView moves the page container BaseActivity placed in
 * the content view into activity_main beside the tab bar, and gotoMenu swaps the fragment and
 * recolours the tabs. installSimpleFragment decides the first page: with no province stored it
 * opens the region picker first, whose result in onActivityResult either ends the activity or
 * shows the home page. Every tab switch builds a new fragment.
 */
package com.meltavel.jiaoshi.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.widget.TopBarLayout;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.fragment.HomeFragment;
import com.meltavel.jiaoshi.fragment.member.MemberFragment;
import com.meltavel.jiaoshi.fragment.notice.NoticeFragment;
import com.meltavel.jiaoshi.myUtil.UserInfoUtil;

/**
 * 主页面：底部菜单 0 首页，1 资讯，2 我的
 */
public class MainActivity extends BaseActivity {
	/**
	 * Request code that marks the region picker's result in onActivityResult.
	 */
	private static final int REQUEST_SELECT = 45;
	private final int[] tabIds = {R.id.main_tab0, R.id.main_tab1, R.id.main_tab2};

	@Override
	protected void onCreateView(TopBarLayout titleBar) {
		titleBar.setTitle("我的");
		// 把顶栏和页面容器放进 activity_main，下面是底部菜单
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// The first child of the content view is the page BaseActivity inflated; it must be
		// removed before being added to main_page, since a view can have only one parent.
		View page = content.getChildAt(0);
		content.removeView(page);
		// attachToRoot is false so main is added to content exactly once, below, after the page is
		// inside it.
		View main = getLayoutInflater().inflate(R.layout.activity_main, content, false);
		((ViewGroup) main.findViewById(R.id.main_page)).addView(page);
		content.addView(main);
		for (int i = 0; i < tabIds.length; i++) {
			// Copied to a final per pass so each listener keeps its own tab number.
			final int index = i;
			findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoMenu(index);
				}
			});
		}
	}

	@Override
	protected void installSimpleFragment(int index) {
		super.installSimpleFragment(index);
		// 还没有选过报考地区：先进入选择页面
		if (UserInfoUtil.getProvinceId(this) == 0) {
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("fragment_index", DetailActivity.FRAGMENT_SELECT_BEFORE_HOME);
			intent.putExtra("title", "选择报考地区");
			startActivityForResult(intent, REQUEST_SELECT);
		} else {
			gotoMenu(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT) {
			// Result 1 from the picker closes the main page; any other result, including a back
			// press (RESULT_CANCELED, 0), goes to the home tab.
			if (resultCode == 1) {
				finish();
			} else {
				gotoMenu(0);
			}
		}
	}

	/**
	 * 显示第 index 个菜单的页面
	 */
	public void gotoMenu(int index) {
		// 0 gives HomeFragment, 1 NoticeFragment, and any other index MemberFragment, while the
		// top-bar flag below is true only for exactly 2.
		Fragment page = index == 0 ? new HomeFragment() : index == 1 ? new NoticeFragment() : new MemberFragment();
		// 只有“我的”显示顶栏（标题和右上角的设置），首页和资讯有自己的头部
		SettingTopHide(index == 2);
		replaceFragment(page);
		// The selected tab gets theme_color and the rest gray4, e.g. index 1 colours tab1 only.
		for (int i = 0; i < tabIds.length; i++) {
			((TextView) findViewById(tabIds[i])).setTextColor(getResources().getColor(i == index ? R.color.theme_color : R.color.gray4));
		}
	}
}

/*
 * A single host activity that can show any of many screens, chosen by an integer index, by
 * replacing its fragment content. Its installSimpleFragment override first lets the parent handle
 * the index, then creates a new fragment for that index and hands it to replaceFragment.
 * onCreateView looks up the back-button container and sets a top bar that shows only a back
 * control. The two public helpers let callers hide that container or give the top bar a custom
 * back handler.
 */
package com.meltavel.jiaoshi.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.example.mainlibrary.fragment.WebFragment;
import com.example.mainlibrary.widget.TopBarLayout;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.fragment.home.MyNoticeFragment;
import com.meltavel.jiaoshi.fragment.home.SelectEnterHomeBeforeFragment;
import com.meltavel.jiaoshi.fragment.home.SelectFragment;
import com.meltavel.jiaoshi.fragment.home.chapter.ChapterDetailFragment;
import com.meltavel.jiaoshi.fragment.home.chapter.ChapterListFragment;
import com.meltavel.jiaoshi.fragment.home.knowledge.ItemDetailFragment;
import com.meltavel.jiaoshi.fragment.home.knowledge.KnowledgeDetailFragment;
import com.meltavel.jiaoshi.fragment.home.knowledge.KnowledgeListFragment;
import com.meltavel.jiaoshi.fragment.home.select.CityList2Fragment;
import com.meltavel.jiaoshi.fragment.home.select.CityListFragment;
import com.meltavel.jiaoshi.fragment.home.select.EducationListFragment;
import com.meltavel.jiaoshi.fragment.home.select.SubjectListFragment;
import com.meltavel.jiaoshi.fragment.home.set.SetFragment;
import com.meltavel.jiaoshi.fragment.home.test.MainTestFragment;
import com.meltavel.jiaoshi.fragment.home.test.SheetFragment;
import com.meltavel.jiaoshi.fragment.home.test.TestFinishFragment;
import com.meltavel.jiaoshi.fragment.member.MemberFragment;
import com.meltavel.jiaoshi.fragment.member.list.AboutFragment;
import com.meltavel.jiaoshi.fragment.member.list.BillListFragment;
import com.meltavel.jiaoshi.fragment.member.list.CollectFragment;
import com.meltavel.jiaoshi.fragment.member.list.CollectItemFragment;
import com.meltavel.jiaoshi.fragment.member.list.CollectNoticeListFragment;
import com.meltavel.jiaoshi.fragment.member.list.CollectReportListFragment;
import com.meltavel.jiaoshi.fragment.member.list.EditInfoFragment;
import com.meltavel.jiaoshi.fragment.member.list.EditSexFragment;
import com.meltavel.jiaoshi.fragment.member.list.ErrorListFragment;
import com.meltavel.jiaoshi.fragment.member.list.FacebackFragment;
import com.meltavel.jiaoshi.fragment.member.list.InfoFragment;
import com.meltavel.jiaoshi.fragment.member.list.MsgFragment;
import com.meltavel.jiaoshi.fragment.member.list.MyMoneyFragment;
import com.meltavel.jiaoshi.fragment.member.list.ReportDetailFragment;
import com.meltavel.jiaoshi.fragment.member.list.SettingFragment;
import com.meltavel.jiaoshi.fragment.member.list.capacity.CapacityFragment;
import com.meltavel.jiaoshi.fragment.member.list.phone.EditPhone1Fragment;
import com.meltavel.jiaoshi.fragment.member.list.phone.EditPhone2Fragment;
import com.meltavel.jiaoshi.fragment.member.list.phone.EditPhone3Fragment;
import com.meltavel.jiaoshi.fragment.member.login.ForgetPwd2Fragment;
import com.meltavel.jiaoshi.fragment.member.login.ForgetPwdFragment;
import com.meltavel.jiaoshi.fragment.member.login.LoginFragment;
import com.meltavel.jiaoshi.fragment.member.login.Register2Fragment;
import com.meltavel.jiaoshi.fragment.member.login.RegisterFragment;
import com.meltavel.jiaoshi.fragment.notice.NoticeDetailFragment;
import com.meltavel.jiaoshi.fragment.notice.ReplyListFragment;
import com.meltavel.jiaoshi.fragment.notice.RewardFragment;

/**
 * 详情页面
 */
public class DetailActivity extends BaseActivity {

	/**
	 * Screen indices for installSimpleFragment. The values run from 0 to 45 with no gaps or
	 * repeats, and each has exactly one case in the switch below. A new screen therefore needs
	 * both an unused constant and a matching case.
	 */
	public final static int FRAGMENT_LOGIN = 0;
	public final static int FRAGMENT_REGISTER = 1;
	public final static int FRAGMENT_NOTICE_DETAIL = 2;
	public final static int FRAGMENT_F_PWD1 = 3;
	public final static int FRAGMENT_F_PWD2 = 4;
	public final static int FRAGMENT_REGISTER2 = 5;
	public final static int FRAGMENT_REPLY_LIST = 6;// 我回复的内容
	public final static int FRAGMENT_INFO = 7;// 我的信息
	public final static int FRAGMENT_BILL = 8;// 账单
	public final static int FRAGMENT_MSG = 9;// 我的消息
	public final static int FRAGMENT_ERROR = 10;// 我的错题
	public final static int FRAGMENT_COLLECT = 11;// 我的收藏
	public final static int FRAGMENT_MONEY = 12;// 我的钱包
	public final static int FRAGMENT_SETTING = 13;// 设置
	public final static int FRAGMENT_FACEBACK = 14;// 意见反馈
	public final static int FRAGMENT_ABOUT = 15;// 关于我们

	public final static int FRAGMENT_COLLECT1 = 16;// 公告的收藏列表
	public final static int FRAGMENT_COLLECT2 = 17;// 收藏的数据
	public final static int FRAGMENT_COLLECT3 = 18;// 报告的收藏列表

	public final static int FRAGMENT_REWARD = 19;//奖励规则

	public final static int FRAGMENT_KNOWLEGE = 20;// 知识点列表
	public final static int FRAGMENT_KNOWLEGE_DETAIL = 21;// 知识点详情列表
	public final static int FRAGMENT_ITEM_DETAIL = 22;// 知识点数据
	public final static int FRAGMENT_CHAPTER = 23;// 章节列表
	public final static int FRAGMENT_CHAPTER_DETAIL = 24;// 章节详情
	public final static int FRAGMENT_MAIN_TEST = 25;// 考试页面
	public final static int FRAGMENT_SET = 26;// 试卷设置页面
	/**
	 * This is the only index that opens a fragment from the shared library rather than from this
	 * app's own packages.
	 */
	public final static int FRAGMENT_WEB = 27;// 网页
	public final static int FRAGMENT_SHEET = 28;// 答题卡
	public final static int FRAGMENT_EDIT_INFO = 29;// 个人信息
	public final static int FRAGMENT_MYNOTICE = 30;// 我的公告

	public final static int FRAGMENT_REPHONE1 = 31;// 修改手机第一页面
	public final static int FRAGMENT_REPHONE2 = 32;// 修改手机第二页面
	public final static int FRAGMENT_TEST_FINISH = 33;// 考试完成页面
	public final static int FRAGMENT_SELECT = 34;// 首页选择类型页面
	public final static int FRAGMENT_EDIT_SEX = 35;// 修改性别页面
	public final static int FRAGMENT_REPWD2 = 36;// 重置密码第二页面

	public final static int FRAGMENT_SELECT1 = 37;// 城市列表
	public final static int FRAGMENT_SELECT2 = 38;// 学段列表
	public final static int FRAGMENT_SELECT3 = 39;// 科目列表
	/**
	 * This index opens CityList2Fragment, while FRAGMENT_SELECT1 at 37 opens CityListFragment, so
	 * the two city lists are separate classes.
	 */
	public final static int FRAGMENT_SELECT_CITY = 40;// 首页选择地区页面
	public final static int FRAGMENT_CAPACITY = 41;// 个人能力评估
	public final static int FRAGMENT_REPHONE3 = 42;// 修改手机第三页面
	public final static int FRAGMENT_MEMBER = 43;// 个人中心
	public final static int FRAGMENT_REPORT_DETAIL = 44;// 报告详情
	public final static int FRAGMENT_SELECT_BEFORE_HOME = 45;// 进入首页前的选择页面

	/**
	 * Back-button container from the layout; it stays null until onCreateView assigns it.
	 */
	public LinearLayout NavigateBackLinearLayout;

	@Override
	protected void onCreateView(TopBarLayout titleBar) {
		// findViewById returns null when the content has no view with this id, and setBackBtnGone
		// then has nothing to hide.
		NavigateBackLinearLayout = (LinearLayout) findViewById(R.id.NavigateBackLinearLayout);
		// The no-argument form installs the default back handling; setBackBtnLinsener calls the
		// overload that takes a listener.
		showTopBarOnlyBack();
	}

	@Override
	protected void installSimpleFragment(int index) {
		// The parent runs first with the same index, then the switch installs this app's screen;
		// an index with no case leaves only what the parent did.
		super.installSimpleFragment(index);
		// Each case builds a new fragment instance rather than reusing an earlier one.
		switch (index) {
		// Every case ends with break, so one call installs exactly one fragment.
		case FRAGMENT_LOGIN:
			replaceFragment(new LoginFragment());
			break;
		case FRAGMENT_REGISTER:
			replaceFragment(new RegisterFragment());
			break;
		case FRAGMENT_NOTICE_DETAIL:
			replaceFragment(new NoticeDetailFragment());
			break;
		case FRAGMENT_F_PWD1:
			replaceFragment(new ForgetPwdFragment());
			break;
		case FRAGMENT_F_PWD2:
			replaceFragment(new ForgetPwd2Fragment());
			break;
		case FRAGMENT_REGISTER2:
			replaceFragment(new Register2Fragment());
			break;
		case FRAGMENT_REPLY_LIST:
			replaceFragment(new ReplyListFragment());
			break;
		case FRAGMENT_INFO:
			replaceFragment(new InfoFragment());
			break;
		case FRAGMENT_BILL:
			replaceFragment(new BillListFragment());
			break;
		case FRAGMENT_MSG:
			replaceFragment(new MsgFragment());
			break;
		case FRAGMENT_ERROR:
			replaceFragment(new ErrorListFragment());
			break;
		case FRAGMENT_COLLECT:
			replaceFragment(new CollectFragment());
			break;
		case FRAGMENT_MONEY:
			replaceFragment(new MyMoneyFragment());
			break;
		case FRAGMENT_SETTING:
			replaceFragment(new SettingFragment());
			break;
		case FRAGMENT_FACEBACK:
			replaceFragment(new FacebackFragment());
			break;
		case FRAGMENT_ABOUT:
			replaceFragment(new AboutFragment());
			break;
		case FRAGMENT_COLLECT1:
			replaceFragment(new CollectNoticeListFragment());
			break;
		case FRAGMENT_COLLECT2:
			replaceFragment(new CollectItemFragment());
			break;
		case FRAGMENT_COLLECT3:
			replaceFragment(new CollectReportListFragment());
			break;
		case FRAGMENT_REWARD:
			replaceFragment(new RewardFragment());
			break;
		case FRAGMENT_KNOWLEGE:
			replaceFragment(new KnowledgeListFragment());
			break;
		case FRAGMENT_KNOWLEGE_DETAIL:
			replaceFragment(new KnowledgeDetailFragment());
			break;
		case FRAGMENT_ITEM_DETAIL:
			replaceFragment(new ItemDetailFragment());
			break;
		case FRAGMENT_CHAPTER:
			replaceFragment(new ChapterListFragment());
			break;
		case FRAGMENT_CHAPTER_DETAIL:
			replaceFragment(new ChapterDetailFragment());
			break;
		case FRAGMENT_MAIN_TEST:
			replaceFragment(new MainTestFragment());
			break;
		case FRAGMENT_SET:
			replaceFragment(new SetFragment());
			break;
		case FRAGMENT_WEB:
			replaceFragment(new WebFragment());
			break;
		case FRAGMENT_SHEET:
			replaceFragment(new SheetFragment());
			break;
		case FRAGMENT_EDIT_INFO:
			replaceFragment(new EditInfoFragment());
			break;
		case FRAGMENT_MYNOTICE:
			replaceFragment(new MyNoticeFragment());
			break;
		case FRAGMENT_REPHONE1:
			replaceFragment(new EditPhone1Fragment());
			break;
		case FRAGMENT_REPHONE2:
			replaceFragment(new EditPhone2Fragment());
			break;
		case FRAGMENT_TEST_FINISH:
			replaceFragment(new TestFinishFragment());
			break;
		case FRAGMENT_SELECT:
			replaceFragment(new SelectFragment());
			break;
		case FRAGMENT_EDIT_SEX:
			replaceFragment(new EditSexFragment());
			break;
		case FRAGMENT_REPWD2:
			// Same fragment class as the FRAGMENT_F_PWD2 case, so the switch itself does not tell
			// indices 4 and 36 apart; each call still gets a new instance.
			replaceFragment(new ForgetPwd2Fragment());
			break;
		case FRAGMENT_SELECT1:
			replaceFragment(new CityListFragment());
			break;
		case FRAGMENT_SELECT2:
			replaceFragment(new EducationListFragment());
			break;
		case FRAGMENT_SELECT3:
			replaceFragment(new SubjectListFragment());
			break;
		case FRAGMENT_SELECT_CITY:
			replaceFragment(new CityList2Fragment());
			break;
		case FRAGMENT_CAPACITY:
			replaceFragment(new CapacityFragment());
			break;
		case FRAGMENT_REPHONE3:
			replaceFragment(new EditPhone3Fragment());
			break;
		case FRAGMENT_MEMBER:
			replaceFragment(new MemberFragment());
			break;
		case FRAGMENT_REPORT_DETAIL:
			replaceFragment(new ReportDetailFragment());
			break;
		// This is the highest index. A value above 45 or below 0 matches no case and leaves the
		// container as the parent call left it.
		case FRAGMENT_SELECT_BEFORE_HOME:
			replaceFragment(new SelectEnterHomeBeforeFragment());
			break;
		}
	}

	/**
	 * Must run after onCreateView has set the field; before that the field is null.
	 */
	public void setBackBtnGone() {
		// GONE hides the container and also frees its layout space, unlike INVISIBLE.
		NavigateBackLinearLayout.setVisibility(View.GONE);
	}

	public void setBackBtnLinsener(View.OnClickListener onClickListener) {
		// Sets up the back-only top bar with the given listener instead of the no-argument form
		// used in onCreateView, so the caller's handler receives back taps.
		showTopBarOnlyBack(onClickListener);
	}

}

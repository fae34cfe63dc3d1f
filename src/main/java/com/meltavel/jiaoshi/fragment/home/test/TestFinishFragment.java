/*
 * Builds the result summary shown after a quiz. onCreateViewRequestData reads the answers,
 * timestamps and per-question scores from the host activity's intent. paddingData totals them
 * against the question list in the "data" JSON and fills the views, and gettime turns the
 * per-question timestamps into a list of seconds. Unless the intent's type is 3, the same results
 * are then posted twice to one endpoint, once with isCollection "1" and once with "0". A ret of 2
 * on the first post sends the user to login, and returning with RESULT_OK repeats that post.
 */
package com.meltavel.jiaoshi.fragment.home.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.common.ToastUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.view.RoundProgressBar;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are filled in order by onCreateViewRequestData, paddingData and gettime, then read by
 * both submit methods, so the submits must run after them.
 */
public class TestFinishFragment extends LoadingFragment {
	View root;
	Button button;
	/**
	 * scores and question are indexed by list position, so each must have at least as many entries
	 * as the "list" array; a question value of 1 marks a correct answer.
	 */
	double[] scores;
	/**
	 * Millisecond timestamps per question; childStopTime must be at least as long as
	 * childStartTime, since gettime walks the start array.
	 */
	long[] childStartTime;
	long[] childStopTime;
	long start, stop;
	String title;
	double allScore;
	double rightScore;
	String totalFraction;
	double averageFraction;
	int[] question;
	/**
	 * Comma-separated Id lists built in list order; yesIds and errorIds become "0" when no
	 * question falls in them.
	 */
	String ids;
	String yesIds;
	String errorIds;
	long time;
	String qid;
	String times;
	double averageTime;
	int type;
	double answerRate;

	public TestFinishFragment() {
		super(false);
	}

	@Override
	public View onLoadingCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// root is kept because paddingData and the profile-filling overload look up their views on
		// it.
		root = inflater.inflate(R.layout.fragment_test_finish, container, false);
		button = (Button) root.findViewById(R.id.test_finish_btn);
		return root;
	}

	@Override
	protected void onCreateViewRequestData() {
		super.onCreateViewRequestData();
		// All input comes from the hosting activity's intent, not fragment arguments, so this
		// fragment depends on that activity being launched with these extras.
		Intent intent = getActivity().getIntent();
		qid = intent.getStringExtra("id");
		question = intent.getIntArrayExtra("question");
		childStartTime = intent.getLongArrayExtra("cstart");
		childStopTime = intent.getLongArrayExtra("cstop");
		start = intent.getLongExtra("ptime_start", 0);
		stop = intent.getLongExtra("ptime_stop", 0);
		title = intent.getStringExtra("title1");
		scores = intent.getDoubleArrayExtra("score");
		String dataJson = intent.getStringExtra("data");
		JsonBaseBean bean = new JsonBaseBean();
		bean.analysisJson(dataJson);
		// Totals, ids and answerRate are only computed when loadingContent() returns true;
		// otherwise they keep their defaults when posted.
		if (loadingContent()) {
			paddingData(bean);
		}
		gettime();
		// After paddingData, an empty list means no question fell in that group, and "0" is sent
		// in its place.
		if (StringUtil.isEmpty(yesIds)) {
			yesIds = "0";
		}
		if (StringUtil.isEmpty(errorIds)) {
			errorIds = "0";
		}
		type = intent.getIntExtra("type", 0);
		// favsumbit is issued before sumbit; both requests carry identical fields except
		// isCollection.
		if (type != 3) {
			favsumbit();
			sumbit();
		}
	}

	// 汇总成绩并显示
	private void paddingData(JsonBaseBean bean) {
		((TextView) root.findViewById(R.id.test_finish_txt)).setText(title);
		JSONObject json = bean.getJsonData().optJSONObject("data");
		JSONArray array = json.optJSONArray("list");
		// Each entry adds its fraction to allScore and the user's scores[i] to rightScore. Its Id
		// goes into ids and into either yesIds (when question[i] == 1) or errorIds.
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			int currId = object.optInt("Id");
			if (i == 0) {
				ids = currId + "";
			} else {
				ids += "," + currId;
			}
			double score = object.optDouble("fraction");
			allScore += score;
			rightScore += scores[i];
			if (question[i] == 1) {
				if (StringUtil.isEmpty(yesIds)) {
					yesIds = currId + "";
				} else {
					yesIds = yesIds + "," + currId;
				}
			} else {
				if (StringUtil.isEmpty(errorIds)) {
					errorIds = currId + "";
				} else {
					errorIds = errorIds + "," + currId;
				}
			}
			int make = object.optInt("make");
			int maketime = object.optInt("maketime");
			int yes = object.optInt("yes");
			// These are sums over all questions, not averages; maketime / make is integer
			// division, so 95 over 10 attempts adds 9, and zero attempts adds 0.
			averageTime += make == 0 ? 0 : maketime / make;
			// Adds each question's correct ratio times its fraction, e.g. yes 3 of make 4 on a
			// 2-point question adds 1.5.
			averageFraction += (yes == 0 ? 0 : (double) yes / make) * score;
		}
		totalFraction = allScore + "";
		((TextView) root.findViewById(R.id.test_finish_yesscore))
				.setText(rightScore + "分");
		((TextView) root.findViewById(R.id.test_finish_score)).setText(
				totalFraction + "分");
		((TextView) root.findViewById(R.id.test_finish_a_score)).setText(averageFraction
				+ "分");
		int tm = (int) ((stop - start) / 1000);
		// Only durations over 60 seconds are split into minutes: 125 s shows "2分5秒", while exactly
		// 60 shows "60秒".
		if (tm > 60) {
			((TextView) root.findViewById(R.id.test_finish_alltime)).setText(tm
					/ 60 + "分" + tm % 60 + "秒");
		} else {
			((TextView) root.findViewById(R.id.test_finish_alltime)).setText(tm
					+ "秒");
		}
		((TextView) root.findViewById(R.id.test_finish_a_time)).setText(averageTime
				+ "秒");
		RoundProgressBar pbar = (RoundProgressBar) root
				.findViewById(R.id.roundProgressBar2);
		// Guards against division by zero; e.g. 7 right of 10 total gives 70, which the progress
		// bar receives truncated to an int and the submissions receive as "70.0".
		if (allScore == 0) {
			answerRate = 0;
		} else {
			answerRate = rightScore * 100 / allScore;
		}
		pbar.setProgress((int) answerRate);
	}

	private void gettime() {
		// Whole seconds of the overall quiz, truncated; used as both makeTime and countryTime.
		time = (stop - start) / 1000;
		times = "";
		DecimalFormat df = new DecimalFormat("0.0");
		for (int i = 0; i < childStartTime.length; i++) {
			double ti = 0;
			// A missing (zero) start or stop stamp counts as 0 seconds; otherwise, e.g., 2300 ms
			// elapsed becomes "2.3", so the result reads like "2.3,0.0,1.5".
			if (childStopTime[i] == 0 || childStartTime[i] == 0) {
				ti = 0;
			} else {
				ti = ((childStopTime[i] - childStartTime[i]) * 1.0) / 1000.0;
			}
			String as = df.format(ti);
			if (i == 0) {
				times += as + "";
			} else {
				times += "," + as;
			}
		}
	}

	// 普通答案答题
	private void sumbit() {
		// getParamsMap supplies the base parameters, and the fields below are added on top.
		Map<String, String> body = RequestObject.getParamsMap(getActivity());
		body.put("questionsYesNum", yesIds);// 答对的题目
		body.put("questionsId", ids);// 所有题目
		body.put("questionsMakeTime", times);// 做题时间
		body.put("questionsErrorNum", errorIds);// 做错的题目

		body.put("isCollection", "0");

		body.put("yesFraction", rightScore + "");// 正确得分
		body.put("makeTime", time + "");// 做题时间
		body.put("questionsTypeId", qid);// 做题id
		body.put("countryTime", time + "");
		body.put("averageTime", (int) averageTime + "");
		body.put("userId", SessionUtils.extractData(getActivity(), "user_id"));
		body.put("type", "1");
		body.put("title", title);
		body.put("totalFraction", totalFraction);// 总共得分
		body.put("averageFraction", averageFraction + "");// 平均分数
		DecimalFormat df = new DecimalFormat("0.0");
		body.put("answerRate",df.format(answerRate));// 正确率
		RequestObject requestObject = new RequestObject(getActivity(),
				"http://www.quizserver.example:8080/api/Questions/subtimQuestions", body);
		// Success is only logged; failure shows the generic network hint.
		HttpUtil.getInstance(getActivity()).doPost(requestObject, "", true,
				new HttpUtil.GetTaskCallBack() {
					@Override
					public void onTaskPostExecute(String callBackStr) {
						Log.e("测试", "Questions/subtimQuestions提交答案1: " + callBackStr);
					}

					@Override
					public void onTaskPostExecuteFailure(String callBackStr) {
						MyToast.showToast(getActivity(), CommonData.NONETHINT);
					}
				});
	}

	// 收藏答题
	private void favsumbit() {
		Map<String, String> body = RequestObject.getParamsMap(getActivity());
		body.put("questionsYesNum", yesIds);// 答对的题目
		body.put("questionsId", ids);// 所有题目
		body.put("questionsMakeTime", times);// 做题时间
		body.put("questionsErrorNum", errorIds);// 做错的题目
		body.put("isCollection", "1");
		body.put("yesFraction", rightScore + "");// 正确得分
		body.put("makeTime", time + "");// 做的时间
		body.put("questionsTypeId", qid);// 做题id
		body.put("countryTime", time + "");// 统计时间
		body.put("averageTime", (int) averageTime + "");// 平均时间
		body.put("userId", SessionUtils.extractData(getActivity(), "user_id"));
		body.put("type", "1");
		body.put("title", title);
		body.put("totalFraction", totalFraction);// 总共的分数
		body.put("averageFraction", averageFraction + "");
		DecimalFormat df = new DecimalFormat("0.0");
		body.put("answerRate", df.format(answerRate));// 正确率
		RequestObject requestObject = new RequestObject(getActivity(),
				"http://www.quizserver.example:8080/api/Questions/subtimQuestions", body);
		HttpUtil.getInstance(getActivity()).doPost(requestObject, "", true,
				new HttpUtil.GetTaskCallBack() {
					@Override
					public void onTaskPostExecute(String callBackStr) {
						Log.e("测试", "Questions/subtimQuestions提交答案2: " + callBackStr);
						JsonBaseBean bean = JsonBaseBean.getJsonbase(callBackStr);
						ToastUtil.toast2_bottom(getActivity(), bean.getMsg());
						// ret 0 fills the profile views from the cached session and records the
						// report hint; ret 2 is treated as an expired login.
						if (bean.getRet() == 0) {
							paddingData();
							launchReportHint();
						} else if (bean.getRet() == 2) {
							ToastUtil.toast2_bottom(getActivity(),
									bean.getMsg());
							// Clears the cached profile before opening the login screen, using
							// request code 2, which onActivityResult matches.
							SessionUtils.clearData(getActivity(), "infoData");
							Intent intent = new Intent(getActivity(),
									DetailActivity.class);
							intent.putExtra("title", "登录");
							intent.putExtra("fragment_index", 0);
							startActivityForResult(intent, 2);
						} else {
							ToastUtil.toast2_bottom(getActivity(),
									bean.getMsg());
						}
					}

					@Override
					public void onTaskPostExecuteFailure(String callBackStr) {
						MyToast.showToast(getActivity(), CommonData.NONETHINT);
					}
				});
	}

	private void launchReportHint() {
		// The key includes the app version, so the "yes" flag is set once per version; an existing
		// value is left as is.
		String str = SessionUtils.extractData(getActivity(),
				"launchReportHint-"+MyGlobal.version);
		if (StringUtil.isEmpty(str)) {
			SessionUtils.storeData(getActivity(), "launchReportHint-"+MyGlobal.version, "yes");
		}
	}

	private void paddingData() {
		// Reads the profile cached under "infoData" in the session; nothing changes if it is
		// empty.
		String str = SessionUtils.extractData(getActivity(), "infoData");
		if (!StringUtil.isEmpty(str)) {
			JsonBaseBean bean = JsonBaseBean.getJsonbase(str);
			JSONObject json = bean.getJsonData().optJSONObject("data");
			((TextView) root.findViewById(R.id.report_detail_name))
					.setText("姓名：" + json.optString("name"));
			((TextView) root.findViewById(R.id.report_detail_phone))
					.setText("手机：" + json.optString("mobilePhone"));
			((TextView) root.findViewById(R.id.report_detail_city)).setText(json
					.optString("city")
					+ json.optString("subject")
					+ json.optString("education"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the favorite submission is repeated after a successful login; the plain submission
		// from onCreateViewRequestData is not resent.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			favsumbit();
		}
	}

}

/*
 * Runs a five-question pregnancy quiz. On start it posts request "p1305" to the server's
 * /taijiao/p1 endpoint with the stored user id and the "week" extra, then fills five radio groups
 * from the first five returned questions. Each group's listener records a score string for the
 * chosen option. Tapping see_result checks the answers in question order, posts "p1306" with the
 * question ids, the scores and the "day" extra, and opens YunQiTestIndexActivity with the parsed
 * result. The score fields are null until bindData sets them to "" and only listeners fill them,
 * so nothing can be submitted before the questions have loaded.
 */
package org.dorraren.mamafan.activity.moudle1;

import org.dorraren.mamafan.MyApplication;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.dorraren.mamafan.R;
import org.dorraren.mamafan.activity.BaseActivity;
import org.dorraren.mamafan.domain.CommonQEntity;
import org.dorraren.mamafan.model.YunQiTestBean;
import org.dorraren.mamafan.model.YunQiTestBean.YunQiTestData;
import org.dorraren.mamafan.model.YunQiTestIndexBean;
import org.dorraren.mamafan.utils.MyToast;
import org.dorraren.mamafan.utils.ProgressDialogUtils;
import org.dorraren.mamafan.utils.SPUtils;

public class YunQiTestActivity extends BaseActivity {

	/**
	 * Both values come from intent extras in initData. The week is sent when loading the
	 * questions; the day is sent with the answers and passed on to the result screen.
	 */
	private String week;
	private LinearLayout iv_back;
	private TextView title;

	private RadioGroup yun_tu;
	private RadioGroup sleep;
	private RadioGroup qingxu;
	private RadioGroup run;
	private RadioGroup role;
	/**
	 * Holds a score of "3", "2" or "1" per question. A null or empty value means the question is
	 * unanswered and blocks submission.
	 */
	private String yun_tu_code;
	private String sleep_code;
	private String qingxu_code;
	private String run_code;
	private String role_code;
	private RadioButton yun_tu1;
	private RadioButton yun_tu2;
	private RadioButton yun_tu3;
	private RadioButton sleep_1;
	private RadioButton sleep_2;
	private RadioButton sleep_3;
	private RadioButton qingxu_1;
	private RadioButton qingxu_2;
	private RadioButton qingxu_3;
	private RadioButton run1;
	private RadioButton run2;
	private RadioButton run3;
	private RadioButton role1;
	private RadioButton role2;
	private RadioButton role3;

	/**
	 * Shown before each request and dismissed on each callback path that follows it.
	 */
	private ProgressDialogUtils dialogUtils;
	private TextView yun_tu_title;
	private TextView sleep_title;
	private TextView qingxu_title;
	private TextView run_title;
	private TextView role_title;
	private String yun_tu_text;
	private String sleep_text;
	private String qingxu_text;
	private String run_text;
	private String role_text;

	private String day;
	private boolean load_error = false;

	/**
	 * The first five questions in server order. Their ids are sent in the same positions as the
	 * matching scores.
	 */
	private YunQiTestData data1;
	private YunQiTestData data2;
	private YunQiTestData data3;
	private YunQiTestData data4;
	private YunQiTestData data5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yun_qi_test_activity);
		initView();
		initData();
	}

	private void initView() {
		iv_back = (LinearLayout) findViewById(R.id.comment_title_2_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.comment_title_2_text);
		title.setText("孕期测试");

		dialogUtils = new ProgressDialogUtils(this);

		yun_tu_title = (TextView) findViewById(R.id.yun_tu_title);
		yun_tu = (RadioGroup) findViewById(R.id.yun_tu);
		yun_tu1 = (RadioButton) findViewById(R.id.yun_tu_1);
		yun_tu2 = (RadioButton) findViewById(R.id.yun_tu_2);
		yun_tu3 = (RadioButton) findViewById(R.id.yun_tu_3);

		sleep_title = (TextView) findViewById(R.id.sleep_title);
		sleep = (RadioGroup) findViewById(R.id.sleep);
		sleep_1 = (RadioButton) findViewById(R.id.sleep_1);
		sleep_2 = (RadioButton) findViewById(R.id.sleep_2);
		sleep_3 = (RadioButton) findViewById(R.id.sleep_3);

		qingxu_title = (TextView) findViewById(R.id.qingxu_title);
		qingxu = (RadioGroup) findViewById(R.id.qingxu);
		qingxu_1 = (RadioButton) findViewById(R.id.qingxu_1);
		qingxu_2 = (RadioButton) findViewById(R.id.qingxu_2);
		qingxu_3 = (RadioButton) findViewById(R.id.qingxu_3);

		run_title = (TextView) findViewById(R.id.run_title);
		run = (RadioGroup) findViewById(R.id.run);
		run1 = (RadioButton) findViewById(R.id.run1);
		run2 = (RadioButton) findViewById(R.id.run2);
		run3 = (RadioButton) findViewById(R.id.run3);

		role_title = (TextView) findViewById(R.id.role_title);
		role = (RadioGroup) findViewById(R.id.role);
		role1 = (RadioButton) findViewById(R.id.role1);
		role2 = (RadioButton) findViewById(R.id.role2);
		role3 = (RadioButton) findViewById(R.id.role3);

		TextView see_result = (TextView) findViewById(R.id.see_result);
		see_result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadToYunQiTest();
			}
		});
	}

	/**
	 * Checks the questions one to five in order, and only the first unanswered one gets a toast.
	 * For example, if only questions one and two are answered, the toast for question three is
	 * shown and no request is made.
	 */
	public void loadToYunQiTest() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (TextUtils.isEmpty(yun_tu_code)) {
			MyToast.showShort(YunQiTestActivity.this, "请先答完第一题哦~");
			load_error = false;
		} else {
			if (TextUtils.isEmpty(sleep_code)) {
				MyToast.showShort(YunQiTestActivity.this, "请先答完第二题哦~");
				load_error = false;
			} else {
				if (TextUtils.isEmpty(qingxu_code)) {
					MyToast.showShort(YunQiTestActivity.this, "请先答完第三题哦~");
					load_error = false;
				} else {
					if (TextUtils.isEmpty(run_code)) {
						MyToast.showShort(YunQiTestActivity.this, "请先答完第四题哦~");
						load_error = false;
					} else {
						if (TextUtils.isEmpty(role_code)) {
							MyToast.showShort(YunQiTestActivity.this,
									"请先答完第五题哦~");
							load_error = false;
						} else {
							// The two arrays line up by position. Choosing the first option of
							// question one and the third option of question five gives nums ["3",
							// …, "1"] next to ids [data1.id, …, data5.id].
							String[] titles = new String[] { data1.id, data2.id,
									data3.id, data4.id, data5.id };
							String[] nums = new String[] { yun_tu_code,
									sleep_code, qingxu_code, run_code, role_code };

							CommonQEntity commonQEntity = new CommonQEntity();
							commonQEntity.setPid("p1306");
							// Falls back to "" when no "id" has been stored.
							String userId = (String) SPUtils
									.get(YunQiTestActivity.this, "id", "");
							commonQEntity.setUserId(userId);

							// day may be null if the launching intent had no "day" extra, and it
							// is sent as it is.
							commonQEntity.setDays(day);
							commonQEntity.setTitleIds(titles);
							commonQEntity.setNums(nums);
							try {
								// If building the body throws, only the stack trace is printed, no
								// request is sent, and the user gets no message.
								stringEntity = new StringEntity(gs
										.toJson(commonQEntity));
								dialogUtils.showDialog();
								params.setBodyEntity(stringEntity);
								params.setContentType("application/json");
								httpUtils.send(
										HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1",
												params,
												new RequestCallBack<String>() {

													@Override
													public void onFailure(
															HttpException arg0,
															String arg1) {
														dialogUtils
																.dissDialog();
														MyToast
																.showShort(
																		getApplicationContext(),
																		"请求失败");
													}

													@Override
													public void onSuccess(
															ResponseInfo<String> arg0) {
														dialogUtils
																.dissDialog();
														String result = arg0.result;
														// The parsed bean travels as an intent extra, so its
														// type must be Serializable or Parcelable.
														YunQiTestIndexBean yunQiTestIndexBean = gs
																.fromJson(
																		result,
																		YunQiTestIndexBean.class);
														Intent intent = new Intent(
																getApplicationContext(),
																YunQiTestIndexActivity.class);
														intent
																.putExtra(
																		"yunQiTestIndexBean",
																		yunQiTestIndexBean);
														intent
																.putExtra(
																		"day",
																		day);
														// This screen stays in the back stack, so going back
														// returns to the answered quiz.
														startActivity(intent);
													}
												});
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		}
	}

	@Override 
	public void onResume() {
		super.onResume();
		// The page name must match between onPageStart here and onPageEnd in onPause for the page
		// to be counted.
		MobclickAgent.onPageStart("指数测试页面"); 
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("指数测试页面"); 
		MobclickAgent.onPause(this);
	}

	private void initData() {
		Intent intent = getIntent();
		week = intent.getStringExtra("week");
		day = intent.getStringExtra("day");
		// The questions are requested at once, before the user can interact. A missing "week"
		// extra is sent as null.
		loadYunQiText();

	}

	private void loadYunQiText() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		dialogUtils.showDialog();

		CommonQEntity commonQEntity = new CommonQEntity();
		commonQEntity.setPid("p1305");
		// The load request carries clientId, which the submit request does not set.
		commonQEntity.setClientId(clientId);
		String userId = (String) SPUtils.get(YunQiTestActivity.this, "id", "");
		commonQEntity.setUserId(userId);
		commonQEntity.setWeek(week);

		try {
			stringEntity = new StringEntity(gs.toJson(commonQEntity));

			params.setBodyEntity(stringEntity);
			params.setContentType("application/json");
			httpUtils.send(HttpRequest.HttpMethod.POST, MyApplication.getServer() + "/taijiao/p1", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dialogUtils.dissDialog();
							MyToast.showShort(getApplicationContext(), "请求失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;

							YunQiTestBean qiTestBean = gs.fromJson(result,
									YunQiTestBean.class);
							List<YunQiTestData> datas = qiTestBean.ret;
							// A null list or fewer than five questions leaves the groups with
							// their layout text and the score fields null, so see_result keeps
							// refusing to submit.
							if (datas == null) {
								dialogUtils.dissDialog();
								MyToast.showShort(getApplicationContext(),
										"暂无数据");
							} else {
								if (datas.size() < 5) {
									dialogUtils.dissDialog();
									MyToast.showShort(getApplicationContext(),
											"暂无数据");
								} else {
									bindData(datas);
								}

							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps list indexes 0 to 4 onto the five fixed question blocks and ignores any questions after
	 * the fifth. The caller must pass at least five items, or get() throws.
	 */
	protected void bindData(List<YunQiTestData> datas) {
		data1 = datas.get(0);
		data2 = datas.get(1);
		data3 = datas.get(2);
		data4 = datas.get(3);
		data5 = datas.get(4);
		
		yun_tu_title.setText("1." + data1.title);
		yun_tu1.setText(data1.first);
		yun_tu2.setText(data1.second);
		yun_tu3.setText(data1.third);
		// Resetting to "" clears any earlier answer, so a question that is not answered again
		// still fails the empty check.
		yun_tu_code = "";
		yun_tu.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The scores run in reverse of option order: the first option gives "3" and the
				// third gives "1". An unmatched id, such as -1 after the check is cleared, leaves
				// the last score in place.
				if (checkedId == R.id.yun_tu_1) {// 1
					yun_tu_code = "3";
				} else if (checkedId == R.id.yun_tu_2) {// 2
					yun_tu_code = "2";
				} else if (checkedId == R.id.yun_tu_3) {// 3
					yun_tu_code = "1";
				}
			}
		});
		sleep_title.setText("2." + data2.title);
		sleep_1.setText(data2.first);
		sleep_2.setText(data2.second);
		sleep_3.setText(data2.third);
		sleep_code = "";
		sleep.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same reverse scoring as question one.
				if (checkedId == R.id.sleep_1) {// 1
					sleep_code = "3";
				} else if (checkedId == R.id.sleep_2) {// 2
					sleep_code = "2";
				} else if (checkedId == R.id.sleep_3) {// 3
					sleep_code = "1";
				}
			}
		});
		qingxu_title.setText("3." + data3.title);
		qingxu_1.setText(data3.first);
		qingxu_2.setText(data3.second);
		qingxu_3.setText(data3.third);
		qingxu_code = "";
		qingxu.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same reverse scoring as question one.
				if (checkedId == R.id.qingxu_1) {// 1
					qingxu_code = "3";
				} else if (checkedId == R.id.qingxu_2) {// 2
					qingxu_code = "2";
				} else if (checkedId == R.id.qingxu_3) {// 3
					qingxu_code = "1";
				}
			}
		});
		run_title.setText("4." + data4.title);
		run1.setText(data4.first);
		run2.setText(data4.second);
		run3.setText(data4.third);
		run_code = "";
		run.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same reverse scoring as question one.
				if (checkedId == R.id.run1) {// 1
					run_code = "3";
				} else if (checkedId == R.id.run2) {// 2
					run_code = "2";
				} else if (checkedId == R.id.run3) {// 3
					run_code = "1";
				}
			}
		});
		role_title.setText("5." + data5.title);
		role1.setText(data5.first);
		role2.setText(data5.second);
		role3.setText(data5.third);
		role_code = "";
		role.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Same reverse scoring as question one.
				if (checkedId == R.id.role1) {// 1
					role_code = "3";
				} else if (checkedId == R.id.role2) {// 2
					role_code = "2";
				} else if (checkedId == R.id.role3) {// 3
					role_code = "1";
				}
			}
		});
		// The loading dialog closes only after all five blocks are filled.
		dialogUtils.dissDialog();
	}

}

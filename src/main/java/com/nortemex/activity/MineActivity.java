/*
 * Shows the signed-in user's profile from the UserBean cached in SharedPref, together with the
 * progress of the most recently added course result fetched from the server. fillData runs on
 * create and again on every resume, so changes saved while another screen was open are shown on
 * return. Each resume also starts a LoadRecentProgressTask when the network is up. That task
 * stores the latest course in courseBean and enables the recent-record row, whose click opens the
 * course detail with that course's id. The study, exam and download rows open their screens only
 * when SharedPref reports a login, and LoginActivity otherwise.
 */
package com.nortemex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.bean.CourseBean;
import com.nortemex.bean.CourseResultBean;
import com.nortemex.bean.UserBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLeft, btnRight, btnEdit;
	private TextView tvTittle, progerss_title, nickname;
	private TextView mine_progress_text, accountType, intro;
	private ProgressBar mine_progress;
	private RelativeLayout rlMyStudy, rlMyExam, rlMyDownload;
	private LinearLayout llRecentRecord;
	/**
	 * Set only by a successful progress load with at least one result; the click handler reads its
	 * id.
	 */
	private CourseBean courseBean;
	/**
	 * Replaced wholesale by each load; only element 0 is ever read.
	 */
	List<CourseResultBean> courseResultList = new ArrayList<CourseResultBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_layout);
		findView();
		fillData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the profile from SharedPref each time the screen returns, before the network
		// reload starts.
		fillData();
		if (NetUtil.checkNet(this)) {
			new LoadRecentProgressTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("个人信息");
		rlMyStudy = (RelativeLayout) findViewById(R.id.rlMyStudy);
		rlMyStudy.setOnClickListener(this);
		rlMyExam = (RelativeLayout) findViewById(R.id.rlMyExam);
		rlMyExam.setOnClickListener(this);
		rlMyDownload = (RelativeLayout) findViewById(R.id.rlMyDownload);
		rlMyDownload.setOnClickListener(this);
		llRecentRecord = (LinearLayout) findViewById(R.id.llRecentRecord);
		// Disabled until a course result arrives, so a tap cannot reach the detail screen before
		// courseBean is set.
		llRecentRecord.setEnabled(false);
		llRecentRecord.setOnClickListener(this);
		nickname = (TextView) findViewById(R.id.nickname);
		accountType = (TextView) findViewById(R.id.accountType);
		intro = (TextView) findViewById(R.id.intro);
		mine_progress = (ProgressBar) findViewById(R.id.mine_progress);
		mine_progress_text = (TextView) findViewById(R.id.mine_progress_text);
		progerss_title = (TextView) findViewById(R.id.progerss_title);
		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(this);
	}

	private void fillData() {
		UserBean userBean = SharedPref.getUserBean(this);
		// With no cached user the profile fields keep their layout text.
		if (userBean != null) {
			nickname.setText(userBean.getUsername());
			intro.setText(SharedPref.getUserBean(this).getIntro());
			// accountType "0" and "1" pick the two labels; any other value leaves the text
			// unchanged.
			if (SharedPref.getUserBean(this).getAccountType().equals("0")) {
				accountType.setText("普通会员");
			}
			if (SharedPref.getUserBean(this).getAccountType().equals("1")) {
				accountType.setText("VIP会员");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnEdit:
			startActivity(new Intent(MineActivity.this, SetActivity.class));
			break;
		case R.id.llRecentRecord:
			Intent intent = new Intent(MineActivity.this, CourseDetialActivity.class);
			// Sends the id of the course loaded by the last successful progress task.
			intent.putExtra("oldCourseID", courseBean.getId());
			startActivity(intent);
			break;
		case R.id.rlMyStudy:
			// Each of the three rows uses the same guard: its own screen when logged in, the login
			// screen otherwise.
			if (SharedPref.checkLogin(this)) {
				startActivity(new Intent(MineActivity.this,
						MyStudyActivity.class));
			} else {
				startActivity(new Intent(MineActivity.this,
						LoginActivity.class));
			}

			break;
		case R.id.rlMyExam:
			if (SharedPref.checkLogin(this)) {
				startActivity(new Intent(MineActivity.this,
						MyExamActivity.class));
			} else {
				startActivity(new Intent(MineActivity.this,
						LoginActivity.class));
			}

			break;
		case R.id.rlMyDownload:
			if (SharedPref.checkLogin(this)) {
				startActivity(new Intent(MineActivity.this,
						MyDownloadActivity.class));
			} else {
				startActivity(new Intent(MineActivity.this,
						LoginActivity.class));
			}

			break;
		default:
			break;
		}
	}

	class LoadRecentProgressTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Asks for one item sorted by addTime descending, so the single result is the
				// newest record.
				parameters.add(new PostParameter("query.pagesize", 1));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				// The token saved by LoginActivity goes with the request.
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(MineActivity.this)));
				jsonObj = new BusinessHelper().call("course-result", "search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", "" + result);
				try {
					try {
						if (result.getInt("status") == Constants.SUCCESS) {
							// A total of 0 resets the row to the no-course state; otherwise the
							// first item drives the bar and title.
							if (result.getInt("total") != 0) {
								courseResultList = CourseResultBean
										.constractList(result
												.getJSONArray("courseResults"));
								// rate is a fraction held as text. For example "0.456" gives 45.6,
								// which truncates to 45, and "1.2" gives 120, which the next
								// branch caps at 100.
								int progressCount = (int) (Double
										.parseDouble(courseResultList.get(0)
												.getRate()) * 100);
								if (progressCount > 100) {
									mine_progress_text.setText("学习进度：" + 100
											+ "%");
									mine_progress.setProgress(100);
								} else {
									mine_progress_text.setText("学习进度："
											+ progressCount + "%");
									mine_progress.setProgress(progressCount);
								}
								progerss_title.setText(courseResultList.get(0)
										.getCourse().getTitle());
								courseBean = courseResultList.get(0)
										.getCourse();
								// Enabled only after courseBean is assigned on the line above.
								llRecentRecord.setEnabled(true);
							} else {
								llRecentRecord.setEnabled(false);
								progerss_title.setText("暂时没有学习课程");
								mine_progress_text.setText("学习进度：" + 0 + "%");
								mine_progress.setProgress(0);
							}
						}
					} catch (JSONException e) {
					}
				} catch (SystemException e) {
					// constractList can throw SystemException; it is printed and the views keep
					// their previous state.
					e.printStackTrace();
				}
			}
		}
	}

}

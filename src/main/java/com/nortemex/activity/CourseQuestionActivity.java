/*
 * Shows the after-class practice questions for one chapter, taken from the "chapterID" intent
 * extra, and grades them on submit. onCreate builds the views and starts a clock. If the network
 * check passes, it runs LoadQusetionListTask, which posts the token and chapter id to the question
 * search call and, on success, binds the parsed questions to a new QuestionListAdapter. onClick
 * reads that adapter's answerMap and ownMap to count mismatches and list the correct letters. The
 * adapter field is the state shared between loading and grading.
 */
package com.nortemex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.adapter.QuestionListAdapter;
import com.nortemex.bean.QuestionBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课后练习页面
 *
 */
public class CourseQuestionActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnLeft;
	private Button btnRight;
	private ProgressBar progressBar;
	private TextView tvLoadMsg;
	private View progress;
	private TextView tvTittle;
	private TextView countTime;
	private Chronometer chronometer;
	private ListView lvQuestions;
	private QuestionListAdapter lvQuestionAdapter;
	/**
	 * Only grows: each successful load appends to it before a new adapter is built over it.
	 */
	private List<QuestionBean> questionList = new ArrayList<QuestionBean>();
	private String chapterID;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_deital);
		chapterID = getIntent().getStringExtra("chapterID");
		findView();

		// Without a network the task never runs, so no adapter is ever made and the submit button
		// does nothing on this screen.
		if (NetUtil.checkNet(CourseQuestionActivity.this)) {
			new LoadQusetionListTask().execute();
		} else {
			Toast.makeText(CourseQuestionActivity.this,
					R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText("交卷");
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("课后练习");
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);

		// 记时器
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		countTime = (TextView) findViewById(R.id.countTime);
		countTime.setVisibility(View.GONE);
		chronometer.setVisibility(View.VISIBLE);
		// Setting the base to the current elapsed time makes the display start from zero. The
		// clock starts here, before the questions load, so it counts from when the screen opens
		// even if loading fails.
		chronometer.setBase(SystemClock.elapsedRealtime());
		Log.i("SystemClock", SystemClock.elapsedRealtime() + "");
		chronometer.start();
		chronometer.setFormat("已经用时:%s");

		lvQuestions = (ListView) findViewById(R.id.lvQuestions);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		// lvQuestionAdapter is only assigned after a successful load; until then a tap does nothing.
		case R.id.btnSubmit:
			if (lvQuestionAdapter == null) {
				break;
			}
			String wrongAnswers = "";
			String answer = "";
			int error = 0;
			// Positions 0 to size-1 are looked up in both maps, and any position whose two values
			// differ counts as one error. The answerMap value is the one reported as the correct
			// answer.
			for (int i = 0; i < lvQuestionAdapter.answerMap.size(); i++) {
				if (lvQuestionAdapter.answerMap.get(i) != lvQuestionAdapter.ownMap
						.get(i)) {
					error++;
					// Choice codes 1 to 4 map to letters A to D. Example: answerMap {0:2, 1:3} and
					// ownMap {0:2, 1:1} give one error and the line 第2题错误 ，正确答案为C.
					switch (lvQuestionAdapter.answerMap.get(i)) {
					case 1:
						answer = "A";
						break;
					case 2:
						answer = "B";
						break;
					case 3:
						answer = "C";
						break;
					case 4:
						answer = "D";
						break;
					}
					wrongAnswers += ("第" + (i + 1) + "题错误 ，正确答案为" + answer + ".\n");
				}
			}
			// With no mismatches, including an empty map, the screen closes after the toast.
			// Otherwise the dialog lists each wrong question and then the error total, and the
			// screen stays open.
			if (error == 0) {
				Toast.makeText(CourseQuestionActivity.this, "恭喜，全部回答正确！",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Dialog alertDialog = new AlertDialog.Builder(
						CourseQuestionActivity.this)
						.setTitle("提示")
						.setMessage(wrongAnswers + "你共有" + error + "个错误!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								}).create();
				alertDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取试卷习题异步任务
	 * 
	 */
	class LoadQusetionListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Stays null when the call throws SystemException; onPostExecute treats null as no
			// connection.
			JSONObject jsonObject = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(CourseQuestionActivity.this)));
				parameters.add(new PostParameter("query.chapterId", chapterID));
				jsonObject = new BusinessHelper().call("question", "search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A failed call or a malformed reply ends the spinner; a failed call also shows the toast.
			if (result != null) {
				Log.i("result", "" + result);
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) { // 数据请求成功
						// No adapter exists before this point, so one is created over questionList
						// here. That assignment is what makes the submit button start grading.
						List<QuestionBean> temp = QuestionBean.constractList(result
								.getJSONArray("questions"));
						questionList.addAll(temp);
						lvQuestionAdapter = new QuestionListAdapter(
								CourseQuestionActivity.this,
								R.layout.lv_questions_items, questionList);
						lvQuestions.setAdapter(lvQuestionAdapter);
						// Hiding the whole progress view uncovers the list; the failure branches
						// hide only the spinner, so any message stays visible.
						progress.setVisibility(View.GONE);
					} else { // 请求失败
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					progressBar.setVisibility(View.GONE);
				} catch (SystemException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(CourseQuestionActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
			}
		}
	}

}

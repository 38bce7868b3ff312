/*
 * Shows the answers for one exam, given by the "examID" intent extra. findView binds questionList
 * to an AnswerListAdapter up front. LoadQusetionListTask then posts the access token and exam id
 * to the exam-result search call. On success it appends the parsed examResults to that same list
 * and notifies the adapter. The request runs once, from onCreate, and only when the network check
 * passes.
 */
package com.nortemex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.adapter.AnswerListAdapter;
import com.nortemex.bean.ListBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试答案页面
 *
 */
public class ExamAnswerActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLeft;
	private Button btnRight;
	private ProgressBar progressBar;
	private TextView tvLoadMsg;
	private View progress;
	private TextView tvTittle;
	private ListView lvAnswer;
	private AnswerListAdapter lvAnswerAdapter;
	/**
	 * Shared with the adapter from findView, so results must be added to this instance, not a
	 * replacement, for the list to show them.
	 */
	private List<ListBean> questionList = new ArrayList<ListBean>();
	private String examID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_answer);
		examID = getIntent().getStringExtra("examID");
		findView();
		// When offline, only a toast is shown; the loading view is left as laid out and no request
		// is made.
		if (NetUtil.checkNet(ExamAnswerActivity.this)) {
			new LoadQusetionListTask().execute();
		} else {
			Toast.makeText(ExamAnswerActivity.this,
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
		// The right button gets its text but is hidden and has no click listener on this screen.
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("查看答案");
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);

		lvAnswer = (ListView) findViewById(R.id.lvAnswer);
		lvAnswerAdapter = new AnswerListAdapter(ExamAnswerActivity.this,questionList,R.layout.lv_answer_items);
		lvAnswer.setAdapter(lvAnswerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取答案异步任务
	 * 
	 */
	class LoadQusetionListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObject = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// The token is sent whether or not the user is logged in; unlike the list screens,
				// there is no empty-token fallback.
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(ExamAnswerActivity.this)));
				parameters.add(new PostParameter("query.examId", examID));
				jsonObject = new BusinessHelper().call("exam-result","search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result from a failed call is reported as a network failure. It and a malformed
			// reply end the loading view with the no-data message.
			if (result != null) {
				Log.i("result", "" + result);
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) 
					{ // 数据请求成功
						List<ListBean> temp = ListBean.constractList(result
								.getJSONArray("examResults"));
						// Appended to the adapter's own list, so the rows appear only after the
						// notify below. The task runs once per screen, so rows are not added
						// twice.
						questionList.addAll(temp);
						lvAnswerAdapter.notifyDataSetChanged();
						// Hiding the whole progress view uncovers the list; the failure paths hide
						// only the spinner and keep the message visible.
						progress.setVisibility(View.GONE);
					} else { // 请求失败
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					tvLoadMsg.setText("暂时没有数据！");
					progressBar.setVisibility(View.GONE);
				} catch (SystemException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(ExamAnswerActivity.this,
						R.string.NoSignalException, Toast.LENGTH_LONG).show();
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
			}
		}
	}

}

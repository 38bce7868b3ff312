/*
 * Lists online exams page by page and lets the user start an exam that still has attempts left.
 * LoadExamListTask requests page begin, newest first. On success it appends the page to examList,
 * copies examList into historyList (the list bound to the adapter) and advances begin.
 * Pull-to-refresh resets begin and examList before reloading, and load-more fetches the next page;
 * both wait one second before starting. Starting an exam goes through a confirmation dialog to
 * ExamDetialActivity, and a RESULT_OK reply from it triggers a refresh so attempt counts are
 * reloaded.
 */
package com.nortemex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.adapter.ExamListAdapter;
import com.nortemex.bean.ExamBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;
import com.nortemex.widget.ZYNRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线考试列表页面
 *
 */
public class ExamActivity extends BaseActivity implements View.OnClickListener,ZYNRefreshListView.OnLoadMoreListViewListener,ZYNRefreshListView.OnRefreshListViewListener,AdapterView.OnItemClickListener {

	private Button btnLeft;
	private Button btnRight;
	private ZYNRefreshListView lvExam;
	private ProgressBar progressBar;
	private TextView tvLoadMsg;
	private View progress;
	private TextView tvTittle;
	private ExamListAdapter lvExamAdapter;
	/**
	 * The adapter's list. It is only refilled from examList, so during a refresh it keeps showing
	 * the old rows until page 1 arrives.
	 */
	private List<ExamBean> historyList = new ArrayList<ExamBean>();
	/**
	 * Pages accumulated since the last refresh.
	 */
	private List<ExamBean> examList = new ArrayList<ExamBean>();
	/**
	 * totalPage from the last successful reply; it is only passed to lvExam.setDateLoadMore.
	 */
	private int total;
	/**
	 * Next page to request. It starts at 1 and grows by one per successful load, so after a failed
	 * load the same page is requested again.
	 */
	private int begin = 1;
	private ImageView ivWifi;
	
	public static final int ANSWER_POST_REQUESTCODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_layout);
		findView();
		
		if (NetUtil.checkNet(ExamActivity.this)) {
			new LoadExamListTask().execute();
		} else {
			// When offline at start, the wifi icon and message replace the spinner and no task
			// runs.
			progressBar.setVisibility(View.GONE);
			ivWifi.setVisibility(View.VISIBLE);
			tvLoadMsg.setText(R.string.NoSignalException);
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
		btnRight.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("在线考试");
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		ivWifi = (ImageView) progress.findViewById(R.id.ivWifi);
		
		lvExam = (ZYNRefreshListView) findViewById(R.id.lvExam);
		lvExamAdapter = new ExamListAdapter(ExamActivity.this,
				historyList, R.layout.lv_exam_items);
		lvExam.setAdapter(lvExamAdapter);
		lvExam.setOnRefreshListViewListener(this);
		lvExam.setOnLoadMoreListViewListener(this);
		lvExam.setOnItemClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			this.finish();
			break;
		case R.id.btnRight:
			Intent intent = new Intent(ExamActivity.this,ExamSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		lvExam.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Resetting inside the delayed run means the task created here asks for page 1,
				// and its rows replace everything shown because examList is empty again.
				begin=1;
				examList.clear();
				new LoadExamListTask().execute();
				// Marked complete right away, before the reply arrives.
				lvExam.onRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		
		lvExam.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Uses the current value of begin, so after a failed page the same page is asked
				// for again.
				new LoadExamListTask().execute();
			}
		}, 1000);
	}	
	/**
	 * 点击条目进入详细页面
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
			long arg3) {
		// historyList is indexed at position minus one. Used and allowed counts are stored as
		// strings and parsed, and the exam is refused once used is not below the allowed number.
		if(Integer.parseInt(historyList.get(arg2-1).getUsed())>=Integer.parseInt(historyList.get(arg2-1).getNumber())){
    	   Toast.makeText(ExamActivity.this, "您的考试次数已用完!", Toast.LENGTH_SHORT).show();
    	   return;
     }
      // The remaining count is number minus used. For example, number "3" and used "1" show
      // 您还剩余2次考试机会.
      Dialog alertDialog = new AlertDialog.Builder(
	ExamActivity.this).
	       setTitle("提示").
	       setMessage("您还剩余"+(Integer.parseInt(historyList.get(arg2-1).getNumber())-Integer.parseInt(historyList.get(arg2-1).getUsed()))+"次考试机会，现在开始考试吗?").
	       setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	         Intent intent = new Intent(ExamActivity.this,
							ExamDetialActivity.class);
					intent.putExtra("examBean", historyList.get(arg2-1));
					
					// Started for a result so that onActivityResult can refresh the list when the
					// exam screen reports RESULT_OK.
					startActivityForResult(intent,ANSWER_POST_REQUESTCODE);
	         dialog.dismiss();
	        }
	       }).
	       setNegativeButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	         dialog.dismiss();
	        }
	       }).
	       create();
	      alertDialog.show();
	}

	/**
	 * 考试列表异步任务
	 * 
	 */
	class LoadExamListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// begin is read on the worker thread when the task runs, not when the task was
				// created.
				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				if (SharedPref.checkLogin(ExamActivity.this)) {
					parameters.add(new PostParameter("accessToken", SharedPref
							.getToken(ExamActivity.this)));
				} else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				return new BusinessHelper().call("exam", "search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", "" + result);
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) { // 数据请求成功
						List<ExamBean> temp = ExamBean.constractList(result
								.getJSONArray("exams"));
						total = result.getInt("totalPage");
						examList.addAll(temp);
						// Cleared and refilled from examList rather than appended to, so page 1 of
						// a refresh replaces the old rows in one step.
						historyList.clear();
						historyList.addAll(examList);
						begin++;
						lvExamAdapter.notifyDataSetChanged();
						lvExam.setDateLoadMore(total);
						lvExam.onLoadMoreComplete();
						progress.setVisibility(View.GONE);
					} else { // 请求失败
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
						lvExam.onLoadMoreComplete();
					}
				} catch (JSONException e) {
					// A malformed reply is handled like a non-success status: message shown,
					// spinner hidden, load-more ended.
					tvLoadMsg.setText("暂时没有数据！");
					progressBar.setVisibility(View.GONE);
					lvExam.onLoadMoreComplete();
				} catch (SystemException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(ExamActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
				lvExam.onLoadMoreComplete();
			}
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 根据请求码区分不同页面的回传结果
		 */
		switch (requestCode) {
		case ANSWER_POST_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				// Goes through the same one-second delayed reload from page 1.
				onRefresh();
			}
			break;
		default:
			break;
		}
	}
}

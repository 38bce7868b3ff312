/*
 * Shows the user's exam results as a paged list that grows as the user scrolls and starts over on
 * pull-to-refresh. onCreate sets up the views and, if the network check passes, starts
 * LoadResultListTask. That task posts the page number, the sort order and the access token to the
 * exam-result service off the main thread, then merges the returned page into the list on the main
 * thread. The refresh and load-more callbacks start the same task after a one-second delay, and
 * all of them share the begin page counter and the two result lists.
 */
package com.nortemex.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.adapter.ResultListAdapter;
import com.nortemex.bean.ExamResultBean;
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
 * 
 * 我的考试
 * @ClassName: MyExamActivity
 */
public class MyExamActivity extends BaseActivity implements View.OnClickListener, ZYNRefreshListView.OnLoadMoreListViewListener, ZYNRefreshListView.OnRefreshListViewListener{

	private Button btnLeft;
	private Button btnRight;
	private TextView tvTittle;
	private ProgressBar progressBar;
	private TextView tvLoadMsg;
	private View progress;
	
	private ZYNRefreshListView lvResult;
	private ResultListAdapter lvResultAdapter;
	/**
	 * The list bound to the adapter; it is never reassigned, only cleared and refilled from
	 * resultList, so the adapter keeps reading the same instance.
	 */
	private List<ExamResultBean> historyList = new ArrayList<ExamResultBean>();
	/**
	 * Accumulates every page fetched since the last refresh, in arrival order.
	 */
	private List<ExamResultBean> resultList = new ArrayList<ExamResultBean>();
	
	/**
	 * One-based page number sent as query.begin; it moves up after each non-empty page and goes
	 * back to 1 on refresh.
	 */
	private int begin = 1;
	/**
	 * Page count taken from the response's totalPage and handed to the list through
	 * setDateLoadMore.
	 */
	private int total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_exam_layout);
		findView();
		// With no network no task starts, so only the toast appears and the progress view stays as
		// inflated.
		if (NetUtil.checkNet(this)) {
			new LoadResultListTask().execute();
		}else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
	}
	
	private void findView(){
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("考试评估");
		
		progress = findViewById(R.id.progress);
        tvLoadMsg = (TextView)progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		lvResult = (ZYNRefreshListView) findViewById(R.id.lvResult);
		lvResultAdapter = new ResultListAdapter(this, historyList, R.layout.lv_my_exam_items);
		lvResult.setAdapter(lvResultAdapter);
		
		lvResult.setOnRefreshListViewListener(this);
		lvResult.setOnLoadMoreListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}
	}
	
	class LoadResultListTask extends AsyncTask<Void, Void, JSONObject>{

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				 List<PostParameter> pps = new ArrayList<PostParameter>();
				 // Sends the current page and asks for rows ordered by addTime, descending.
				 pps.add(new PostParameter("query.begin", MyExamActivity.this.begin));
				 pps.add(new PostParameter("query.order", "addTime"));
				 pps.add(new PostParameter("query.desc", "true"));
				 pps.add(new PostParameter("accessToken", SharedPref.getToken(MyExamActivity.this)));
				 result = new BusinessHelper().call("exam-result", "exam", pps);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			// Stays null when the call throws, and onPostExecute then reports a network failure.
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result!=null) {
				Log.i("result", result+"");
					try {
						if (result.getInt("status")==Constants.SUCCESS) {
							// A successful status whose total is zero goes to the no-data branch
							// and leaves begin unchanged.
							if (result.getInt("total")!=0) {
								List<ExamResultBean> pageResults = ExamResultBean.constractList(result.getJSONArray("exams"));
								total = result.getInt("totalPage");
								// Example: after two pages of 10 rows, resultList holds 20 and
								// historyList is rebuilt to the same 20 before the adapter is
								// notified.
								resultList.addAll(pageResults);
								historyList.clear();
								historyList.addAll(resultList);
								MyExamActivity.this.begin++;
								lvResultAdapter.notifyDataSetChanged();
								lvResult.setDateLoadMore(total);
								lvResult.onLoadMoreComplete();
								progress.setVisibility(View.GONE);
							}else {
                                tvLoadMsg.setText("暂时没有数据！");
                                progressBar.setVisibility(View.GONE);
                                lvResult.onLoadMoreComplete();
							}
						}else {
							tvLoadMsg.setText("暂时没有数据！");
							progressBar.setVisibility(View.GONE);
							lvResult.onLoadMoreComplete();
						}
					} catch (JSONException e) {
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
						lvResult.onLoadMoreComplete();
					} catch (SystemException e) {
						e.printStackTrace();
					}
			}else {
				Toast.makeText(MyExamActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
				lvResult.onLoadMoreComplete();
			}
		}
	}

	@Override
	public void onRefresh() {
		lvResult.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Resets paging and drops the accumulated rows; historyList keeps showing the old
				// rows until the new first page replaces them.
				begin=1;
				resultList.clear();
				new LoadResultListTask().execute();
				lvResult.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		lvResult.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Requests the page held in begin, which the previous successful load has already
				// advanced.
				new LoadResultListTask().execute();
			}
		}, 1000);
	}
	
}

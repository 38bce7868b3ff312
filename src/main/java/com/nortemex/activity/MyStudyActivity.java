/*
 * Shows the user's course study records as a paged, pull-to-refresh list and opens a course's
 * detail screen when a row is tapped. LoadStudyListTask posts the page number, newest-first
 * ordering and access token to the course-result service in the background. Back on the main
 * thread it appends the returned courses to studyList and copies them into historyList, which is
 * the list the adapter displays. onRefresh and onLoadMore each start the task after a one-second
 * delay. Refresh first resets begin to 1 and empties studyList, so the next response replaces the
 * shown rows instead of extending them.
 */
package com.nortemex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.adapter.StudyListAdapter;
import com.nortemex.bean.StudyBean;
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
 * 课程学习
 * @ClassName: MyStudyActivity
 */
public class MyStudyActivity extends BaseActivity implements View.OnClickListener, ZYNRefreshListView.OnLoadMoreListViewListener, ZYNRefreshListView.OnRefreshListViewListener, AdapterView.OnItemClickListener{

	private Button btnLeft;
	private Button btnRight;
	private TextView tvTittle;
	private ProgressBar progressBar;
	private View progress;
	private TextView tvLoadMsg;
	private ZYNRefreshListView lvMyStudy;
	private StudyListAdapter lvMyStudyAdapter;
	/**
	 * The instance handed to StudyListAdapter; it is refilled in place rather than reassigned, so
	 * notifyDataSetChanged shows the new contents.
	 */
	private List<StudyBean> historyList = new ArrayList<StudyBean>();
	/**
	 * All pages fetched since the last refresh, in arrival order.
	 */
	private List<StudyBean> studyList = new ArrayList<StudyBean>();
	/**
	 * Next page to request, starting at 1.
	 */
	private int begin = 1;
	/**
	 * totalPage from the last successful response, passed to setDateLoadMore.
	 */
	private int total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_study_layout);
		findView();
		// Without network no load starts and only a toast is shown.
		if (NetUtil.checkNet(this)) {
			new LoadStudyListTask().execute();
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
		tvTittle.setText("学习记录");
		progress = findViewById(R.id.progress);
        tvLoadMsg = (TextView)progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		lvMyStudy = (ZYNRefreshListView) findViewById(R.id.lvMyStudy);
		lvMyStudyAdapter = new StudyListAdapter(this, historyList, R.layout.lv_my_study_items);
		lvMyStudy.setAdapter(lvMyStudyAdapter);
		lvMyStudy.setOnRefreshListViewListener(this);
		lvMyStudy.setOnLoadMoreListViewListener(this);
		lvMyStudy.setOnItemClickListener(this);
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
	
	class LoadStudyListTask extends AsyncTask<Void, Void, JSONObject>{

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				 List<PostParameter> pps = new ArrayList<PostParameter>();
				 // begin is read here off the main thread and incremented in onPostExecute, so
				 // each task sends the page number current when it runs.
				 pps.add(new PostParameter("query.begin", MyStudyActivity.this.begin));
				 pps.add(new PostParameter("query.order", "addTime"));
				 pps.add(new PostParameter("query.desc", "true"));
				 pps.add(new PostParameter("accessToken", SharedPref.getToken(MyStudyActivity.this)));
				 // Stays null when the call throws, and onPostExecute then tells the user.
				 result = new BusinessHelper().call("course-result", "course", pps);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result!=null) {
				Log.i("result", result+"");
					try {
						if (result.getInt("status")==Constants.SUCCESS) {
							// Rows are added only when the status is successful and total is
							// nonzero; otherwise the progress area shows the no-data message.
							if (result.getInt("total")!=0) {
								List<StudyBean> pageResults = StudyBean.constractList(result.getJSONArray("courses"));
								total = result.getInt("totalPage");
								studyList.addAll(pageResults);
								historyList.clear();
								historyList.addAll(studyList);
								// The page advances only after rows arrive, so an empty or failed
								// response makes the next load-more ask for the same page again.
								MyStudyActivity.this.begin++;
								lvMyStudyAdapter.notifyDataSetChanged();
								lvMyStudy.setDateLoadMore(total);
								lvMyStudy.onLoadMoreComplete();
								progress.setVisibility(View.GONE);
							}else {
								//没有数据的页面
                                tvLoadMsg.setText("暂时没有数据！");
                                progressBar.setVisibility(View.GONE);
                                lvMyStudy.onLoadMoreComplete();
							}
						}else {
							//没有数据的页面
							tvLoadMsg.setText("暂时没有数据！");
                            progressBar.setVisibility(View.GONE);
                            lvMyStudy.onLoadMoreComplete();
						}
					} catch (JSONException e) {
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
						lvMyStudy.onLoadMoreComplete();
					} catch (SystemException e) {
						e.printStackTrace();
					}
			}else {
				Toast.makeText(MyStudyActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
				lvMyStudy.onLoadMoreComplete();
			}
		}
	}

	@Override
	public void onRefresh() {
		lvMyStudy.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Restarting from page 1 with an empty studyList makes the first new page fully
				// replace historyList.
				begin=1;
				studyList.clear();
				new LoadStudyListTask().execute();
				lvMyStudy.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		lvMyStudy.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Fetches the page in begin, already advanced by the last successful load.
				new LoadStudyListTask().execute();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent=new Intent(this, CourseDetialActivity.class);
		// position is reduced by one before indexing historyList, so the row at position 1 opens
		// the first bean's course, passed as the oldCourseID extra.
		intent.putExtra("oldCourseID", historyList.get(position-1).getCourseId());
		startActivity(intent);
	}
	
}

/*
 * Shows the paged course list. The first page loads on resume, later pages come from load-more,
 * and pull-to-refresh starts again from page 1. LoadCourseListTask sends "course/search" with the
 * page number in begin, appends the result to courseList, and copies it into historyList, which
 * the adapter shows. Tapping a row opens CourseDetialActivity for a result, and RESULT_OK triggers
 * a refresh. The right-hand button opens the course search screen.
 */
package com.nortemex.activity;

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
import com.nortemex.adapter.CourseListAdapter;
import com.nortemex.bean.CourseBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;
import com.nortemex.widget.ZYNRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表界面
 * 
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ZYNRefreshListView.OnLoadMoreListViewListener,ZYNRefreshListView.OnRefreshListViewListener{
	private Button btnLeft,btnRight;
	private TextView tvTittle;
	/**
	 * Request code that ties the detail screen's result back to onActivityResult.
	 */
	public static final int SAVE_POST_REQUESTCODE = 1;
	private ZYNRefreshListView lvCourse;
	private CourseListAdapter lvCourseAdapter;
	private List<CourseBean> historyList=new ArrayList<CourseBean>();
	private List<CourseBean> courseList=new ArrayList<CourseBean>();
	private View progress;
	/**
	 * begin is the 1-based number of the next page to request, and it also controls whether
	 * onResume loads anything.
	 */
	private int begin=1,total;
	private ImageView ivWifi;
	private TextView tvLoadMsg;
	private ProgressBar progressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_layout);
		findView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the first page loads here; later pages come from load-more, and a saved progress refreshes.
		if (begin > 1) {
			return;
		}
		if (NetUtil.checkNet(this)) {
			new LoadCourseListTask().execute();
		}else {
			// With no network, the progress view shows the wifi icon and a message in place of the
			// spinner.
			progressBar.setVisibility(View.GONE);
			ivWifi.setVisibility(View.VISIBLE);
			tvLoadMsg.setText(R.string.NoSignalException);
		}
	}


	/***
	 * 初始化组件
	 */
	private void findView(){
		btnLeft=(Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight=(Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		tvTittle=(TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("移动课堂");
		progress=findViewById(R.id.progress);
		// These three views sit inside the progress view, which holds both the loading state and
		// the error state.
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		ivWifi = (ImageView) progress.findViewById(R.id.ivWifi);
		lvCourse=(ZYNRefreshListView) findViewById(R.id.lvCourse);
		lvCourseAdapter=new CourseListAdapter(this, historyList, R.layout.lv_course_items);
		lvCourse.setAdapter(lvCourseAdapter);
		lvCourse.setOnItemClickListener(this);
		lvCourse.setOnRefreshListViewListener(this);
		lvCourse.setOnLoadMoreListViewListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			Intent intent=new Intent(this,CourseSearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		lvCourse.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Reset to page 1. courseList is cleared, but the visible rows change only when
				// the new page arrives.
				begin=1;
				courseList.clear();
				new LoadCourseListTask().execute();
				lvCourse.onRefreshComplete();
			}
		}, 1000);
		
	}

	@Override
	public void onLoadMore() {
		lvCourse.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Requests page number begin, which the last successful load already moved
				// forward.
				new LoadCourseListTask().execute(); 
			}
		}, 1000);
		
	}
	
	class LoadCourseListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject json = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				// Anonymous users send an empty accessToken.
				postParams.add(new PostParameter("query.begin", begin));
				postParams.add(new PostParameter("query.order", "addTime"));
				postParams.add(new PostParameter("query.desc", "true"));
				if (SharedPref.checkLogin(CourseActivity.this)) {
					postParams.add(new PostParameter("accessToken", SharedPref.getToken(CourseActivity.this)));
				}else {
					postParams.add(new PostParameter("accessToken", ""));
				}
				json = new BusinessHelper().call("course", "search", postParams);
				
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			// A failed request, including a SystemException inside the task, shows the offline
			// state and stops the load-more spinner.
			if (json==null) {
				Toast.makeText(CourseActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
				ivWifi.setVisibility(View.VISIBLE);
				tvLoadMsg.setText(R.string.NoSignalException);
				lvCourse.onLoadMoreComplete();
				return;
			}
			Log.i("result", ""+json);
			try {
				int status = json.getInt("status");
				// There is no check for a total of 0 here. An empty "courses" array adds no rows
				// and still hides the progress view.
				if (status == Constants.SUCCESS) {
					JSONArray array=json.getJSONArray("courses");
					List<CourseBean> list=CourseBean.constractList(array); 
					total=json.getInt("totalPage");
					courseList.addAll(list);
					historyList.clear();
					historyList.addAll(courseList);
					// Example: the first success sets begin to 2, so later resumes skip loading
					// and the next load-more requests page 2.
					begin++;
					lvCourseAdapter.notifyDataSetChanged();
					lvCourse.setDateLoadMore(total);
					lvCourse.onLoadMoreComplete();
					progress.setVisibility(View.GONE);
				}else{
					tvLoadMsg.setText("暂时没有数据！");
					progressBar.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// A malformed response shows the same no-data message and keeps any rows already
				// loaded.
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
				lvCourse.onLoadMoreComplete();
			} catch (SystemException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent=new Intent(this,CourseDetialActivity.class);
		// The click position is one higher than the matching index in historyList.
		intent.putExtra("oldCourseID", historyList.get(position-1).getId());
		startActivityForResult(intent, SAVE_POST_REQUESTCODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refresh is started only when the detail screen returns RESULT_OK. The onResume that
		// follows skips loading because begin is already above 1.
		if (requestCode==SAVE_POST_REQUESTCODE) {
			if (resultCode==RESULT_OK) {
				onRefresh();
			}
		}
	}
}

/*
 * Searches courses by title as the user types and opens the detail screen for a tapped result.
 * Each edit of the search box with non-blank trimmed text starts a LoadCourseListTask. The task
 * posts the title, newest-first ordering and an access token to the course search call. A
 * successful reply replaces courseList and binds it to a new CourseListAdapter, and onItemClick
 * reads the same field to pick the course whose id is passed on as "oldCourseID".
 */
package com.nortemex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.nortemex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂搜索页面
 *
 */
public class CourseSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btnLeft;
	private EditText etSearch;
	private ListView lvSearch;
	/**
	 * Replaced, not appended, on each successful search. It must stay the list behind
	 * lvSearchAdapter so that tapped positions match the rows shown.
	 */
	private List<CourseBean> courseList = new ArrayList<CourseBean>();
	private CourseListAdapter lvSearchAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_search);
		findView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit can start a task, so several searches may be pending at once; the
				// list ends up showing whichever successful reply is handled last.
				String name = etSearch.getText().toString().trim();
				// Blank or whitespace-only text starts no search and leaves the previous results
				// on screen.
				if(!StringUtil.isBlank(name)){
					if(NetUtil.checkNet(CourseSearchActivity.this)){
						new LoadCourseListTask(name).execute();
					} else {
						Toast.makeText(CourseSearchActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		lvSearch.setOnItemClickListener(this);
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

	/**
	 * 点击条目进入课堂详情页面
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(CourseSearchActivity.this,
				CourseDetialActivity.class);
		// The row position indexes courseList directly.
		intent.putExtra("oldCourseID", courseList.get(position).getId());
		startActivity(intent);
	}

	/**
	 * 课堂异步加载
	 * 
	 */
	class LoadCourseListTask extends AsyncTask<Void, Void, JSONObject> {
		String name;
		public LoadCourseListTask(String name) {
			this.name = name;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.title",name));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));

				// Guests still send the accessToken parameter, with an empty value.
				if (SharedPref.checkLogin(CourseSearchActivity.this)) {
					parameters.add(new PostParameter("accessToken", SharedPref
							.getToken(CourseSearchActivity.this)));
				} else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				return new BusinessHelper().call("course", "search", parameters);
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
					if (status == Constants.SUCCESS) {
						// A non-success status, a malformed reply or a failed call all leave the
						// previous results unchanged, with no message shown.
						courseList = CourseBean.constractList(result
								.getJSONArray("courses"));
						lvSearchAdapter = new CourseListAdapter(
								CourseSearchActivity.this, courseList,
								R.layout.lv_course_items);
						lvSearch.setAdapter(lvSearchAdapter);
						lvSearchAdapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
				} catch (SystemException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

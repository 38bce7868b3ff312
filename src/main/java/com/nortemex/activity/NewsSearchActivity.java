/*
 * Searches news by title as the user types. Each non-blank edit starts a LoadNewsListTask, which
 * builds POST parameters for title, sort order and access token on a background thread and calls
 * BusinessHelper with "news" and "search". Back on the UI thread, the reply's status is compared
 * with Constants.SUCCESS. On a match, the "newses" array is parsed into NewsBean objects that
 * replace the contents of newsList, and the adapter is notified. Tapping a row sends that bean to
 * NewsDetialActivity. newsList is the one list shared by the adapter, the task and the click
 * handler.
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
import com.nortemex.adapter.NewsListAdapter;
import com.nortemex.bean.NewsBean;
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
 * 资讯搜索页面
 *
 */
public class NewsSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btnLeft;
	private EditText etSearch;
	private ListView lvSearch;
	/** The adapter keeps this list, so each search refills it in place. */
	private List<NewsBean> newsList = new ArrayList<NewsBean>();
	private NewsListAdapter lvSearchAdapter;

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
				// A search runs on every edit of the trimmed text; blank text sends no request.
				String name = etSearch.getText().toString().trim();
				if (!StringUtil.isBlank(name)) {
					if (NetUtil.checkNet(NewsSearchActivity.this)) {
						// Every edit starts a task of its own, so several can run at once for
						// successive texts, and each one that succeeds replaces the list.
						new LoadNewsListTask(name).execute();
					} else {
						// Without a network only a toast appears, and the list keeps its previous
						// results.
						Toast.makeText(NewsSearchActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		lvSearchAdapter = new NewsListAdapter(this, newsList, R.layout.lv_news_items);
		lvSearch.setAdapter(lvSearchAdapter);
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
	 * 点击条目进入资讯详情页面
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// lvSearch has no header rows, so position indexes newsList directly.
		if (position < 0 || position >= newsList.size()) {
			return;
		}
		Intent intent = new Intent(NewsSearchActivity.this,
				NewsDetialActivity.class);
		// NewsBean is Serializable, so the whole bean, content included, travels in the intent.
		intent.putExtra("newsBean", newsList.get(position));
		startActivity(intent);
	}

	/**
	 * 资讯搜索异步加载
	 * 
	 */
	class LoadNewsListTask extends AsyncTask<Void, Void, JSONObject> {
		/**
		 * The trimmed, non-blank search text, captured when the task was created.
		 */
		String name;
		public LoadNewsListTask(String name) {
			this.name = name;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.title", name));
				// Results are sorted by addTime, newest first.
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));

				// A logged-out user still sends accessToken, with an empty value, so the request
				// carries the same four keys either way.
				if (SharedPref.checkLogin(NewsSearchActivity.this)) {
					parameters.add(new PostParameter("accessToken", SharedPref
							.getToken(NewsSearchActivity.this)));
				} else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				// The call runs on the worker thread; a SystemException from it makes the task
				// return null.
				return new BusinessHelper().call("news", "search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null result or a status other than Constants.SUCCESS leaves the current list
			// untouched.
			if (result != null) {
				Log.i("result", "" + result);
				try {
					// getInt throws JSONException when "status" is missing or not a number; that
					// case, and a missing "newses" array, is caught below, and the list stays as
					// it was.
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						// Only the latest search's results are shown.
						List<NewsBean> results = NewsBean.constractList(result
								.getJSONArray("newses"));
						// Parsing happens before the clear, so a SystemException from
						// constractList leaves the old results in place.
						newsList.clear();
						newsList.addAll(results);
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

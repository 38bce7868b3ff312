/*
 * Shows the comment list for the news item passed in as the "newsBean" extra, and lets a logged-in
 * user post a new comment. LoadCommentListTask asks the "comment/search" call for one page,
 * numbered by begin. It appends that page to commentList, copies commentList into historyList (the
 * list the adapter shows), and moves begin forward. Refresh resets begin and commentList;
 * load-more fetches the next page. CommentTask sends "comment/save" and, on success, starts a
 * refresh. The add-comment popup and its button toggle each other, and the Back key closes the
 * popup before it closes the screen.
 */
package com.nortemex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.adapter.CommentListAdapter;
import com.nortemex.bean.CommentBean;
import com.nortemex.bean.NewsBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;
import com.nortemex.util.StringUtil;
import com.nortemex.widget.ZYNRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener,ZYNRefreshListView.OnLoadMoreListViewListener,ZYNRefreshListView.OnRefreshListViewListener{
	private Button btnLeft,btnRight,btnSure,btnCancel,btnAddComment;
	private TextView tvTittle,tvNoComment;
	private ZYNRefreshListView lvComment;
	private View progress;
	private EditText etContent;
	private CommentListAdapter lvCommentAdapter;
	/**
	 * historyList is the adapter's own backing list. It is cleared and refilled instead of
	 * replaced, so the adapter keeps the same reference. commentList gathers every page fetched
	 * since the last refresh.
	 */
	private List<CommentBean> historyList=new ArrayList<CommentBean>();
	private List<CommentBean> commentList=new ArrayList<CommentBean>();
	private LinearLayout popup;
	private ProgressDialog pd;
	private NewsBean oldNewsBean;
	/**
	 * begin is the 1-based number of the next page to request. total holds the latest "totalPage"
	 * value, which is passed to the list view.
	 */
	private int begin=1,total;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		// Callers must supply a NewsBean under "newsBean". Its id goes into both the search
		// request and the save request.
		oldNewsBean=(NewsBean) getIntent().getSerializableExtra("newsBean");
		findView();
		if (NetUtil.checkNet(this)) {
			new LoadCommentListTask().execute();
		}else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
		
	}
	
	private void findView(){
		btnLeft=(Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight=(Button) findViewById(R.id.btnRight);
		// INVISIBLE, unlike GONE, keeps the button's space in the layout.
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle=(TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("评论列表");
		progress=findViewById(R.id.progress);
		lvComment=(ZYNRefreshListView) findViewById(R.id.lvComment);
		lvCommentAdapter=new CommentListAdapter(this, historyList, R.layout.lv_comment_items);
		lvComment.setAdapter(lvCommentAdapter);
		lvComment.setOnRefreshListViewListener(this);
		lvComment.setOnLoadMoreListViewListener(this);
		btnAddComment=(Button) findViewById(R.id.btnAddComment);
		btnAddComment.setOnClickListener(this);
		popup=(LinearLayout) findViewById(R.id.popup_window);
		// The popup starts hidden. Every code path that shows it hides btnAddComment, and every
		// path that hides it shows the button again.
		popup.setVisibility(View.GONE);
		btnCancel=(Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnSure=(Button) findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
		etContent=(EditText) findViewById(R.id.etContent);
		tvNoComment=(TextView) findViewById(R.id.tvNoComment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAddComment:
			popup.setVisibility(View.VISIBLE);
			btnAddComment.setVisibility(View.GONE);
			break;
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnCancel:
			popup.setVisibility(View.GONE);
			btnAddComment.setVisibility(View.VISIBLE);
			break;
		case R.id.btnSure:
			// Logged-out users are sent to LoginActivity, and the typed text stays in the field.
			if (SharedPref.checkLogin(this)) {
				// The text is trimmed first, so input made only of spaces counts as blank.
				String content=etContent.getText().toString().trim();
				if (StringUtil.isBlank(content)) {
					Toast.makeText(this, "请输入评论!", Toast.LENGTH_LONG).show();
					return;
				}
				if (NetUtil.checkNet(this)) {
					new CommentTask(content,oldNewsBean.getId()).execute();
				}else {
					Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			}else {
				Intent intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	class LoadCommentListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject json = null;
			try {
				List<PostParameter> postParams = new ArrayList<PostParameter>();
				// The page number comes from the shared begin field. Anonymous users send an empty
				// accessToken instead of leaving the field out.
				postParams.add(new PostParameter("query.begin", begin));
				if (SharedPref.checkLogin(CommentActivity.this)) {
					postParams.add(new PostParameter("accessToken", SharedPref.getToken(CommentActivity.this)));
				}else {
					postParams.add(new PostParameter("accessToken", ""));
				}
				postParams.add(new PostParameter("newsId", oldNewsBean.getId()));
				postParams.add(new PostParameter("query.order", "addTime"));
				postParams.add(new PostParameter("query.desc", "true"));
				
 				// If this call throws SystemException, json stays null and onPostExecute handles
 				// it the same way as having no network.
 				json = new BusinessHelper().call("comment", "search", postParams);
 				
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			super.onPostExecute(json);
			// On failure the spinner is stopped and the progress view is hidden, and rows already
			// shown stay in place.
			if (json==null) {
				Toast.makeText(CommentActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				lvComment.onLoadMoreComplete();
				progress.setVisibility(View.GONE);
				return;
			}
			Log.i("result", ""+json);
			try {
				int status = json.getInt("status");
				// A status other than SUCCESS leaves every view as it is.
				if (status == Constants.SUCCESS) {
					// A total of 0 replaces the list with the "no comments" text. CommentTask's
					// success path undoes this before it refreshes.
					if (json.getInt("total")!=0) {
						JSONArray array = json.getJSONArray("comments");
						List<CommentBean> list=CommentBean.constractList(array); 
						total=json.getInt("totalPage");
						commentList.addAll(list);
						historyList.clear();
						historyList.addAll(commentList);
						// begin moves forward only after a page has been added. Example: the first
						// success sets it to 2, so the next load-more requests page 2, while a
						// failed load keeps it and retries the same page.
						begin++;
						lvCommentAdapter.notifyDataSetChanged();
						lvComment.setDateLoadMore(total);
						lvComment.onLoadMoreComplete();
					}else {
						tvNoComment.setVisibility(View.VISIBLE);
						lvComment.setVisibility(View.GONE);
					}
					
					progress.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				lvComment.onLoadMoreComplete();
				progress.setVisibility(View.GONE);
			} catch (SystemException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// After a 1000 ms delay the list goes back to page 1. commentList is cleared, but
		// historyList changes only when the new page arrives, so the old rows stay visible until
		// then.
		lvComment.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				begin=1;
				commentList.clear();
				new LoadCommentListTask().execute();
				// This runs as soon as the task has been started, not when its data arrives.
				lvComment.onRefreshComplete();
			}
		}, 1000);
		
	}

	@Override
	public void onLoadMore() {
		// Load-more leaves begin unchanged and uses the value the last successful load set.
		lvComment.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new LoadCommentListTask().execute(); 
			}
		}, 1000);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup. Back with the popup closed, or any other key, is
		// handled as usual, and Back consumes the event by returning false here.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			if (popup.getVisibility()==View.VISIBLE) {
				popup.setVisibility(View.GONE);
				btnAddComment.setVisibility(View.VISIBLE);
			}else {
				finish();
			}
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	/**
	 * Holds the comment text and the news id taken when the task is created.
	 */
	class CommentTask extends AsyncTask<Void, Void, JSONObject>{
		String comment;
		String id;
		
		public CommentTask(String comment, String id) {
			super();
			this.comment = comment;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused for every later post from this screen.
			if (pd==null) {
				pd=new ProgressDialog(CommentActivity.this);
				pd.setMessage("正在评论...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject json=null;
			try {
				List<PostParameter> postParams=new ArrayList<PostParameter>();
				postParams.add(new PostParameter("comment.content", comment));
				postParams.add(new PostParameter("comment.news.id", id));
				// A token is always sent here, because onClick checks login before it starts this
				// task.
				postParams.add(new PostParameter("accessToken", SharedPref.getToken(CommentActivity.this)));
				json=new BusinessHelper().call("comment", "save", postParams);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd!=null) {
				pd.dismiss();
			}
			try {
				if (result!=null) {
					int status=result.getInt("status");
					if (status==Constants.SUCCESS) {
						// On success the server's message is shown, the popup is closed, the list
						// replaces any "no comments" text, and onRefresh reloads from page 1 after
						// its delay.
						Toast.makeText(CommentActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
						popup.setVisibility(View.GONE);
						btnAddComment.setVisibility(View.VISIBLE);
						tvNoComment.setVisibility(View.GONE);
						lvComment.setVisibility(View.VISIBLE);
						onRefresh();
					}else{
						// A failure status shows the server's message and leaves the popup open
						// with the text still in it.
						Toast.makeText(CommentActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(CommentActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				
			}
		}
		
	}
	
}

/*
 * Searches exams by title as the user types and lists the matches; tapping a row opens
 * ExamDetialActivity with the chosen ExamBean. Each edit of the search box with non-blank trimmed
 * text starts a new LoadExamSearchListTask when a network is available. A successful task replaces
 * examList and builds a new adapter over it, so the position in onItemClick always indexes the
 * list currently shown.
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
import com.nortemex.adapter.ExamListAdapter;
import com.nortemex.bean.ExamBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;
import com.nortemex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamSearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * Reassigned on each successful search; onItemClick reads from whichever list was last
	 * assigned.
	 */
	private List<ExamBean> examList=new ArrayList<ExamBean>();
	private EditText etSearch;
	private Button btnLeft;
	private ListView lvSearch;
	private ExamListAdapter lvSearchAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_search);
		findView();
	}
	
	private void findView()
	{
		btnLeft=(Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		etSearch=(EditText)findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text starts no request and leaves the previous results
				// on screen.
				String name=etSearch.getText().toString().trim();
				if(!StringUtil.isBlank(name)){
					if(NetUtil.checkNet(ExamSearchActivity.this)){
						
						// One request per edit, with no cancellation, so several may be in flight;
						// the list shows whichever successful response finishes last.
						new LoadExamSearchListTask(name).execute();
					}else{
						Toast.makeText(ExamSearchActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		lvSearch=(ListView)findViewById(R.id.lvSearch);
		lvSearch.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btnLeft:
			finish();
			break;
		}
	}
	
	class LoadExamSearchListTask extends AsyncTask<Void, Void, JSONObject>
	{	
		String name;
		public LoadExamSearchListTask(String name) 
		{
			this.name=name;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				 List<PostParameter> parameters = new ArrayList<PostParameter>();
				 parameters.add(new PostParameter("query.title",name));
				 // Together with query.desc, this orders results by addTime, newest first.
				 parameters.add(new PostParameter("query.order", "addTime"));
				 parameters.add(new PostParameter("query.desc", "true"));
				 // Guests still send an accessToken parameter, as an empty string.
				 if(SharedPref.checkLogin(ExamSearchActivity.this)){
						parameters.add(new PostParameter("accessToken",SharedPref.getToken(ExamSearchActivity.this)));
					}else{
						parameters.add(new PostParameter("accessToken",""));
					}
				return new BusinessHelper().call("exam", "search", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result != null){
				Log.i("result", result+"");
				try {
					// A non-success status or a JSONException leaves the current list unchanged
					// and shows no message.
					if(result.getInt("status")==Constants.SUCCESS){
						examList = ExamBean.constractList(result.getJSONArray("exams"));
						
						// A fresh adapter is created for every result set instead of updating the
						// previous one.
						lvSearchAdapter= new ExamListAdapter(ExamSearchActivity.this, examList, R.layout.lv_exam_items);
						lvSearch.setAdapter(lvSearchAdapter);
						lvSearchAdapter.notifyDataSetChanged();
					}	
				} catch (JSONException e) {		
					
				} catch (SystemException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(ExamSearchActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		Intent intent=new Intent(ExamSearchActivity.this,ExamDetialActivity.class);
		// The list has no header view, so position indexes examList directly.
		intent.putExtra("examBean", examList.get(position));
		startActivity(intent);
	}
}

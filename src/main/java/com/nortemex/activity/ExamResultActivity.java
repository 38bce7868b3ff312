/*
 * Shows the outcome of a submitted exam: a header with the exam's title, question count, submit
 * time, time taken and correct-count text, all read from the launching Intent, above a list of
 * per-question results fetched from the server. onCreate reads the extras, starts
 * LoadQusetionListTask when a network is available, then binds the views and fills the header. The
 * task's onPostExecute appends to questionList, the same list the ExamAnswerListAdapter was built
 * with, and then notifies the adapter. The answer map from the Intent is also handed to that
 * adapter when it is built.
 */
package com.nortemex.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.adapter.ExamAnswerListAdapter;
import com.nortemex.bean.ExamBean;
import com.nortemex.bean.ListBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.MediaUtil;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示最后的交卷结果界面
 */
public class ExamResultActivity  extends BaseActivity implements View.OnClickListener{
	
	private Button btnLeft,btnRight;
	private TextView tvTittle;
	private View progress;
	private TextView tvLoadMsg;
	private ProgressBar progressBar;
	/**
	 * Shared by reference with lvAnswerAdapter, so it is filled in place and never replaced; a new
	 * list would leave the adapter showing the old one.
	 */
	private List<ListBean> questionList=new ArrayList<ListBean>();
	private ListView lvAnswer;
	private ExamAnswerListAdapter lvAnswerAdapter;
	private TextView title,answerTime,includeQuestions,submitTime,correctNumber;
	private ExamBean oldExamBean;
	private String sySubmitTime,syAnswerTime,syCorrectNumber;
	/**
	 * onCreate replaces this default with the "answerMap" extra before findView runs, so the
	 * adapter receives the map from the Intent rather than this empty one.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, Integer> oldAnswerMap = new HashMap<Integer, Integer>();
	private  View examResultHead;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_result);
		oldExamBean=(ExamBean) getIntent().getSerializableExtra("examBean");
		sySubmitTime=getIntent().getStringExtra("sySubmitTime");
		syAnswerTime=getIntent().getStringExtra("syAnswerTime");
		syCorrectNumber=getIntent().getStringExtra("syCorrectNumber");
		oldAnswerMap= (HashMap<Integer, Integer> )getIntent().getSerializableExtra("answerMap");
		Log.i("oldAnswerMap",oldAnswerMap+"");
		// Starting the task before findView still works: onPostExecute runs on the main thread
		// only after onCreate returns, by which time the views and adapter exist.
		if(NetUtil.checkNet(ExamResultActivity.this)){
			new LoadQusetionListTask().execute();
		}else{
			Toast.makeText(ExamResultActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}
		findView() ;
		fillData();
	}
	
	private void findView()
	{
		btnLeft=(Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight=(Button)findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle=(TextView)findViewById(R.id.tvTittle);
		tvTittle.setText("考试结果");
		progress=findViewById(R.id.progress);	
		tvLoadMsg=(TextView)progress.findViewById(R.id.tvLoadMsg);
		progressBar=(ProgressBar)progress.findViewById(R.id.progress_bar);
		
		lvAnswer=(ListView)findViewById(R.id.lvAnswer);
		examResultHead=LayoutInflater.from(ExamResultActivity.this).inflate(
				R.layout.exam_result_head,null);
		// The header is added before setAdapter and sits at list position 0, ahead of the answer
		// rows.
		lvAnswer.addHeaderView(examResultHead);
		lvAnswerAdapter=new ExamAnswerListAdapter(ExamResultActivity.this,questionList,R.layout.lv_answer_items,oldAnswerMap);
		lvAnswer.setAdapter(lvAnswerAdapter);
		
		title=(TextView)examResultHead.findViewById(R.id.title);
		answerTime=(TextView)examResultHead.findViewById(R.id.answerTime);
		includeQuestions=(TextView)examResultHead.findViewById(R.id.includeQuestions);
		submitTime=(TextView)examResultHead.findViewById(R.id.submitTime);
		correctNumber=(TextView)examResultHead.findViewById(R.id.correctNumber);

	
	}
	
	private void fillData() 	
	{
		
		title.setText("试卷标题："+oldExamBean.getTitle());
		// The count is the number of comma-separated ids, e.g. "4,9,15" gives 3 questions.
		String [] temp=oldExamBean.getIncludeQuestions().split(",");
		includeQuestions.setText("试题数量："+temp.length+"题");
		submitTime.setText("交卷时间："+sySubmitTime);
		answerTime.setText("答题用时："+ MediaUtil.TimeFormat(syAnswerTime));
		// Set exactly as passed in, with no label prefix, unlike the other header lines.
		correctNumber.setText(syCorrectNumber);
	
		
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnLeft:
			finish();
		}	
	}
	
	
	
	class LoadQusetionListTask extends AsyncTask<Void, Void, JSONObject>
	{

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) 
		{
			try 
			{
				 List<PostParameter> parameters = new ArrayList<PostParameter>();
				 parameters.add(new PostParameter("accessToken",SharedPref.getToken(ExamResultActivity.this)));
				 // query.examId selects which exam's results the "exam-result" search returns.
				 parameters.add(new PostParameter("query.examId",oldExamBean.getId()));
				 
				// A SystemException yields null, which onPostExecute reports as a network failure.
				return new BusinessHelper().call("exam-result", "search", parameters);
			
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result != null){
				Log.i("result", result+"");
				try {
					if(result.getInt("status")==Constants.SUCCESS){
						List<ListBean> temp = ListBean.constractList(result.getJSONArray("examResults"));
						// Appending keeps the adapter's list reference valid; notifyDataSetChanged
						// then redraws the rows.
						questionList.addAll(temp);
						lvAnswerAdapter.notifyDataSetChanged();
						// Hides the whole progress area, message included, once rows are shown.
						progress.setVisibility(View.GONE);
					}else{
						// Only the spinner is hidden here, so tvLoadMsg stays visible with the
						// empty-data text.
						tvLoadMsg.setText("暂时没有数据！");
						progressBar.setVisibility(View.GONE);
					}
				} catch (JSONException e) {		
					tvLoadMsg.setText("暂时没有数据！");
					progressBar.setVisibility(View.GONE);
				} catch (SystemException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(ExamResultActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
			}
			
		}
	}

}

/*
 * Runs a timed online exam screen. On start it loads the exam's questions and exam record from the
 * server in background tasks, shows the questions as a list of radio groups, and counts down from
 * the exam's LimitTime. The list adapter stores each chosen option in ownMap and checkedIds, and
 * stores the correct option in answerMap as each row is drawn. Both maps are keyed by question
 * position and use 1 to 4 for options A to D. Pressing submit, when the user is logged in and
 * every question has a choice, builds a JSON answer array from those maps and posts it; a
 * successful reply opens the result screen. When the limit passes, the chronometer stops and a
 * dialog closes the screen.
 */
package com.nortemex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.bean.ExamBean;
import com.nortemex.bean.QuestionBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;
import com.nortemex.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线考试详情页
 */
public class ExamDetialActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btnLeft,btnRight,btnSubmit;
	private TextView tvTittle,tvLoadMsg,title,countTime;
	private ListView lvQuestions;
	private  View progress;
	private ProgressBar progressBar;
	private View ExamHead;
	/**
	 * Counts up from the moment the views are set up; its ticks drive the countdown label, and its
	 * text later supplies the answer time.
	 */
	private Chronometer chronometer ;
	
	private ExamQuestionListAdapter lvQuestionAdapter;
	private ExamBean oldExamBean;
	private List<QuestionBean> questionList = new ArrayList<QuestionBean>();
	private ProgressDialog pd;
	/**
	 * Whole submission as one JSON array string, built in onClick and posted by ExamSubmitTask.
	 */
	private String FinalAnswerJson;
	/**
	 * Holds one JSON object string per question. It is sized in onCreate from the comma-separated
	 * includeQuestions count, and the joining loop in onClick walks its full length.
	 */
	private String[] AnswersJsonArray;
	private String syAnswerTime;
	/**
	 * Elapsed seconds parsed from the chronometer text; this number also replaces the submitTime
	 * placeholder in each answer's time field.
	 */
	int answerTimeSeconds;
	private String sySubmitTime;
	private int syCorrectNumber;//正确答案个数
	
	/**
	 * Keyed by list position; values 1 to 4 stand for options A to D, the same coding ownMap uses.
	 */
	public HashMap<Integer, Integer> answerMap = new HashMap<Integer, Integer>();//正确答案集合
	public HashMap<Integer, Integer> ownMap = new HashMap<Integer, Integer>();// 用户回答后的答案集合
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_deital);
		oldExamBean = (ExamBean) getIntent().getSerializableExtra("examBean");
		
		findView();
		// The number of comma-separated ids sets the slot count, e.g. "12,15,20" gives three slots
		// for answer JSON.
		String temp[] = oldExamBean.getIncludeQuestions().split(",");
		AnswersJsonArray = new String[temp.length];
		// Both loads start only with a connection. Without one the adapter stays null, so onClick
		// returns before any submission.
		if (NetUtil.checkNet(this)) {
			new LoadQusetionListTask().execute(); // 加载题目
			new LoadExamBeanTask().execute(); // 加载考试对象
		}else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
		}		
	}
	
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		// The right button is relabelled but hidden; submission goes through btnSubmit instead.
		btnRight.setText("交卷");
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("在线考试");
		// Inflated without a parent; it becomes the list header only after the questions arrive.
		ExamHead = LayoutInflater.from(this).inflate(R.layout.headview_layout, null);
		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		chronometer = (Chronometer)findViewById(R.id.chronometer);
		countTime = (TextView)findViewById(R.id.countTime);
		
		//chronometer设置
		chronometer.setBase(SystemClock.elapsedRealtime());
		// The base is set to now, so elapsed time at any tick is elapsedRealtime minus the base.
		Log.i("SystemClock", SystemClock.elapsedRealtime()+"");
		chronometer.start();
		chronometer.setFormat("%s");
		
		//倒计时设置，时长取自LimitTime
		final Date timeLimit =new Date(Integer.parseInt(oldExamBean.getLimitTime())*1000);
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Remaining seconds, clamped at zero. With a 600 s limit and 125000 ms elapsed,
				// (600000 - 125000) / 1000 = 475, shown as 07:55.
				long left = Math.max(0, timeLimit.getTime()-(SystemClock.elapsedRealtime()-chronometer.getBase()))/1000;
				countTime.setText(String.format("剩余时间    %02d:%02d", left/60, left%60));
				// Stopping the chronometer ends the ticks, so the time-up dialog is shown once.
				if (SystemClock.elapsedRealtime()-chronometer.getBase()>(Integer.parseInt(oldExamBean.getLimitTime())*1000)) {
					chronometer.stop();
					showDialog();
				}
				
			}
		});
		
		lvQuestions = (ListView) findViewById(R.id.lvQuestions);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		
		title = (TextView) ExamHead.findViewById(R.id.title);//考试标题
		title.setText(oldExamBean.getTitle());
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
		case R.id.btnSubmit:		
				//判断是否登陆
				if (SharedPref.checkLogin(this)) {
					if (lvQuestionAdapter == null) {
						return;
					}
					//判断是否所有项目都做了选择
					for (int i = 0; i < lvQuestionAdapter.checkedIds.size(); i++) {
						if (lvQuestionAdapter.checkedIds.get(i)==-1) {
							Toast.makeText(this, "您还有题目没有解答，请仔细检查", Toast.LENGTH_LONG).show();
							return;
						}
						
					}
					//提交json数据
					Calendar c = Calendar.getInstance();
					// Calendar.MONTH is zero-based, hence the +1; formatTime pads each part to two
					// digits, giving a yyyy-MM-dd HH:mm:ss string.
					sySubmitTime = c.get(Calendar.YEAR)+"-"+formatTime(c.get(Calendar.MONTH)+1)+"-"+formatTime(c.get(Calendar.DAY_OF_MONTH))+" "+formatTime(c.get(Calendar.HOUR_OF_DAY))+":"+formatTime(c.get(Calendar.MINUTE))+":"+formatTime(c.get(Calendar.SECOND));
					syAnswerTime = chronometer.getText().toString();
					// The chronometer text is MM:SS or H:MM:SS; folding the parts in base 60 gives
					// seconds, e.g. "01:05" gives (0*60+1)*60+5 = 65.
					String temp[] = syAnswerTime.split(":");//分割时分秒
					answerTimeSeconds = 0;
					for (String t : temp) {
						answerTimeSeconds = answerTimeSeconds*60+Integer.parseInt(t);
					}
					String isRight="";
					String correctAnswer="";
					String ownAnswer="";
					for (int i = 0; i < ownMap.size(); i++) {
						// Compares the stored option codes (1 to 4) for the same position to mark
						// the answer right or wrong.
						if (answerMap.get(i) == ownMap.get(i)) {
							isRight = "true";
						}else {
							isRight = "false";
						}
						//判断回答的答案是对应的哪一项							
						switch (ownMap.get(i)) {
						case 1:
							ownAnswer = questionList.get(i).getAnswerA();
							break;
						case 2:
							ownAnswer = questionList.get(i).getAnswerB();
							break;
						case 3:
							ownAnswer = questionList.get(i).getAnswerC();
							break;
						case 4:
							ownAnswer = questionList.get(i).getAnswerD();
							break;
						}
						//判断正确的的答案是对应的哪一项						
						if (questionList.get(i).getAnswerIndex().endsWith("answerA")) {
							correctAnswer = questionList.get(i).getAnswerA();
						}if (questionList.get(i).getAnswerIndex().endsWith("answerB")) {
							correctAnswer = questionList.get(i).getAnswerB();
						}if (questionList.get(i).getAnswerIndex().endsWith("answerC")) {
							correctAnswer = questionList.get(i).getAnswerC();
						}if (questionList.get(i).getAnswerIndex().endsWith("answerD")) {
							correctAnswer = questionList.get(i).getAnswerD();
						}
						//答案拼Json
						AnswersJsonArray[i] = 
						 "{\"questionId\":"+questionList.get(i).getId()+","
						+"\"rightAnswer\":"+JSONObject.quote(correctAnswer)+","
						+"\"score\":"+questionList.get(i).getScore()+"," 
						+"\"isRight\":"+isRight+","
						+"\"time\":submitTime,"
						+"\"examId\":"+oldExamBean.getId()+","
						+"\"answer\":"+JSONObject.quote(ownAnswer)+"}";

					}

					//拼接最总的答案json
					FinalAnswerJson = "[";
					// Joins the objects with commas and closes the bracket after the last one:
					// entries a and b give "[a,b]".
					for (int i = 0; i < AnswersJsonArray.length; i++) {
						if (i==AnswersJsonArray.length-1) {
							FinalAnswerJson = FinalAnswerJson+AnswersJsonArray[i]+"]";
						}else {
							FinalAnswerJson = FinalAnswerJson+AnswersJsonArray[i]+",";
						}												
					}
					// Puts the answer seconds in place of each placeholder, e.g. "time":65.
					FinalAnswerJson=FinalAnswerJson.replaceAll("submitTime", answerTimeSeconds+"");
					Log.i("FinalJsonList", FinalAnswerJson);
					//最后计算答案是否正确
					syCorrectNumber = 0;
					// The count of matching codes is passed to the result screen as
					// syCorrectNumber.
					for (int i = 0; i < answerMap.size(); i++) { 
						if (answerMap.get(i) == ownMap.get(i)) {
							syCorrectNumber++;
						}
					}
					Log.i("syCorrectNumber", syCorrectNumber+"");
					//交卷
					if (NetUtil.checkNet(this)) {
						new ExamSubmitTask().execute(); 
					}else {
						Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
					}
				}else {
					//直接跳转登陆页
					Intent intent = new Intent(this,LoginActivity.class);
					startActivity(intent);
				}
					
			break;

		default:
			break;
		}
		
	}
	/**
	 * 格式化时间，不足两位补0
	 * @param t
	 * @return
	 */
	private String formatTime(int t) {
		// Pads one-digit values, e.g. 7 gives "07" while 12 stays "12".
		if (t>=10) {
			return ""+t;
		}else {
			return "0"+t;
		}
	}
	
	/**
	 * 时间到弹出框提示
	 */
	protected void showDialog() {

		// Offers only one button, which closes the exam screen without submitting.
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("时间到，您没有完成本次考试请重新参加!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Finishing the activity first means the exam closes even if the
								// dialog dismissal is never reached.
								finish();
								dialog.dismiss();
							}
						})
				.create();
		dialog.show();
	}	
	
	
	
	//考试listView的adapter
	public  class ExamQuestionListAdapter extends ArrayAdapter<QuestionBean> {
		
		/**
		 * For each position, holds the RadioButton id last chosen, or -1 when none.
		 * RadioGroup.check(-1) clears the group, so a restored row shows no selection.
		 */
		@SuppressLint("UseSparseArrays")
		public HashMap<Integer, Integer> checkedIds = new HashMap<Integer, Integer>();
		
		private  LayoutInflater listContainer;
		private  int itemViewResource;
		private List<QuestionBean> questionList;
		private String correctAnswer;
		
		/***
		 * 考试题目适配器
		 * @param context
		 * @param resource
		 * @param questionList
		 */
		@SuppressLint("UseSparseArrays")
		public ExamQuestionListAdapter(Context context, int resource, List<QuestionBean> questionList) {
			super(context, resource, questionList);
			for (int i = 0; i < questionList.size(); i++) {
				checkedIds.put(i, -1);
			}
			this.questionList = questionList;
			this.listContainer = LayoutInflater.from(context);
			this.itemViewResource = resource;
		}
		
		public int getCount() {
			return questionList.size();
		} 
		public QuestionBean getItem(int position) {
			return questionList.get(position);
		}
		
		/**
		 * Binds a recycled or new row. It also records the correct option code in answerMap for
		 * this position, so answerMap holds entries only for rows that getView has drawn.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			QuestionBean questionBean = getItem(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = listContainer.inflate(itemViewResource, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.answerA = (RadioButton) convertView.findViewById(R.id.answerA);
				viewHolder.answerB = (RadioButton) convertView.findViewById(R.id.answerB);
				viewHolder.answerC = (RadioButton) convertView.findViewById(R.id.answerC);
				viewHolder.answerD = (RadioButton) convertView.findViewById(R.id.answerD);
				viewHolder.rgAnswer = (RadioGroup) convertView.findViewById(R.id.rgAnswer);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(questionBean.getTitle());
			viewHolder.answerA.setText(questionBean.getAnswerA());
			viewHolder.answerB.setText(questionBean.getAnswerB());
			viewHolder.answerC.setText(questionBean.getAnswerC());
			viewHolder.answerD.setText(questionBean.getAnswerD());
			
			// Blank C or D options are hidden, which lets two- or three-option questions share the
			// four-button layout.
			if (StringUtil.isBlank(questionBean.getAnswerC())) {
				viewHolder.answerC.setVisibility(View.GONE);
			}else {
				viewHolder.answerC.setVisibility(View.VISIBLE);
			}
			if (StringUtil.isBlank(questionBean.getAnswerD())) {
				viewHolder.answerD.setVisibility(View.GONE);
			}else {
				viewHolder.answerD.setVisibility(View.VISIBLE);
			}
			//判断正确答案是哪一项
			if (questionBean.getAnswerIndex().equals("answerA")) {
				correctAnswer = questionBean.getAnswerA();
			}
			if (questionBean.getAnswerIndex().equals("answerB")) {
				correctAnswer = questionBean.getAnswerB();
			}
			if (questionBean.getAnswerIndex().equals("answerC")) {
				correctAnswer = questionBean.getAnswerC();
			}
			if (questionBean.getAnswerIndex().equals("answerD")) {
				correctAnswer = questionBean.getAnswerD();
			}
			//与文本框内容做对比 加入正确答案的map
			if (viewHolder.answerA.getText().toString().trim().equals(correctAnswer)) {
				answerMap.put(position, 1);
			}
			if (viewHolder.answerB.getText().toString().trim().equals(correctAnswer)) {
				answerMap.put(position, 2);
			}
			if (viewHolder.answerC.getText().toString().trim().equals(correctAnswer)) {
				answerMap.put(position, 3);
			}
			if (viewHolder.answerD.getText().toString().trim().equals(correctAnswer)) {
				answerMap.put(position, 4);
			}
			
			//恢复已选择的项目
			viewHolder.rgAnswer.setId(position);
			// Removing the listener before check() keeps the restore step from firing it and
			// writing a recycled row's old choice into ownMap and checkedIds.
			viewHolder.rgAnswer.setOnCheckedChangeListener(null);
			viewHolder.rgAnswer.check(checkedIds.get(position));
			// The tag carries the current position, so the listener updates the row being shown
			// rather than the one the view was first made for.
			viewHolder.rgAnswer.setTag(position);
			//记录用户选择的项目
			viewHolder.rgAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Records each choice twice: the 1 to 4 code for scoring and JSON, and the button id
			// for restoring the row.
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int pos = (Integer) group.getTag();
				switch (checkedId) {
					case R.id.answerA:
						ownMap.put(pos, 1);
						checkedIds.put(pos, R.id.answerA);
						break;
					case R.id.answerB:
						ownMap.put(pos, 2);
						checkedIds.put(pos, R.id.answerB);
						break;
					case R.id.answerC:
						ownMap.put(pos, 3);
						checkedIds.put(pos, R.id.answerC);
						break;
					case R.id.answerD:
						ownMap.put(pos, 4);
						checkedIds.put(pos, R.id.answerD);
						break;
				}
			}
			
			});
			return convertView;
		}
		class ViewHolder {
			TextView title;
			RadioButton answerA;
			RadioButton answerB;
			RadioButton answerC;
			RadioButton answerD;
			RadioGroup rgAnswer;
		}	
		
	}
	/**
	 * 交卷
	 */
	class ExamSubmitTask extends AsyncTask<Void, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused if the user submits again after a failure.
			if (pd == null) {
				pd = new ProgressDialog(ExamDetialActivity.this);
				pd.setMessage("正在提交...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();				
				parameters.add(new PostParameter("examAnswers", FinalAnswerJson));	
				parameters.add(new PostParameter("accessToken", SharedPref.getToken(ExamDetialActivity.this)));
				result = new BusinessHelper().call("exam-result", "save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			try {
				if (result != null) {
					// Only a success status opens the result screen; any other status shows the
					// server's msg text.
					if (result.getInt("status") == Constants.SUCCESS) {
						Intent intent = new Intent(ExamDetialActivity.this,ExamResultActivity.class);
						intent.putExtra("examBean", oldExamBean);
						intent.putExtra("sySubmitTime", sySubmitTime);//提交时间
						intent.putExtra("syAnswerTime", answerTimeSeconds+"");//回答时间
						intent.putExtra("syCorrectNumber", syCorrectNumber+"");//正确答案数量
						// Passes the user's chosen codes so the result screen can show the chosen
						// options.
						intent.putExtra("answerMap", ownMap);
						startActivity(intent);	
						// Sets RESULT_OK before finishing so a caller that started this screen for
						// a result receives it.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(ExamDetialActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ExamDetialActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {

			}
		}
	}
	
	 
	/**
	 * 考试对象
	 */
	class LoadExamBeanTask extends AsyncTask<Void, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				if (SharedPref.checkLogin(ExamDetialActivity.this)) {
					parameters.add(new PostParameter("accessToken", SharedPref.getToken(ExamDetialActivity.this)));
				}else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				parameters.add(new PostParameter("id", oldExamBean.getId()));				
				result = new BusinessHelper().call("exam", "view", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// A successful reply is only logged; no field of the exam record is read.
					if (result.getInt("status") == Constants.SUCCESS) {
						Log.i("考试对象", "成功");
					}
				} catch (JSONException e) {

				}
			}
		}
	}
	
	/**
	 * 考试题目
	 */
	class LoadQusetionListTask extends AsyncTask<Void, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				if(SharedPref.checkLogin(ExamDetialActivity.this)){
					parameters.add(new PostParameter("accessToken", SharedPref.getToken(ExamDetialActivity.this)));
				}else{
					parameters.add(new PostParameter("accessToken", ""));
				}
				parameters.add(new PostParameter("examId", oldExamBean.getId()));				
				result = new BusinessHelper().call("question", "list", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", ""+result);
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// Parses the questions array into beans and appends them to the shared
						// questionList that the adapter and onClick both read.
						List<QuestionBean> temp = QuestionBean.constractList(result.getJSONArray("questions"));					
						questionList.addAll(temp);
						lvQuestionAdapter = new  ExamQuestionListAdapter(ExamDetialActivity.this, R.layout.lv_questions_items, questionList);
						// The header is added before setAdapter, which older ListView versions
						// require.
						lvQuestions.addHeaderView(ExamHead);
						lvQuestions.setAdapter(lvQuestionAdapter);
						lvQuestionAdapter.notifyDataSetChanged();
						// Hides the loading view only on success; failures keep it visible with a
						// no-data message.
						progress.setVisibility(View.GONE);
					} else {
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
				// A null result means the request failed, so the no-signal toast and the no-data
				// message are both shown.
				Toast.makeText(ExamDetialActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				tvLoadMsg.setText("暂时没有数据！");
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
}

/*
 * Lets a logged-in user send free-text feedback. The right title button checks login (sending
 * guests to LoginActivity), then non-blank content and the network, and then runs FeedBackTask.
 * The task shows a progress dialog, posts the text with the user's access token to the "feedback"
 * "save" call, and reports the outcome in a Toast. The dialog is created once and reused for later
 * submissions.
 */
package com.nortemex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;
import com.nortemex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener
{
	private Button btnLeft,btnRight;
	private TextView tvTittle;
	private EditText etFeedBack;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		// Opens the soft keyboard when the screen appears, so the user can type right away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		findView();
	}
	
	private void findView()
	{
		btnLeft=(Button)findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight=(Button)findViewById(R.id.btnRight);
		btnRight.setText("提交");
		btnRight.setOnClickListener(this);
		tvTittle=(TextView)findViewById(R.id.tvTittle);
		tvTittle.setText("反馈意见");
		etFeedBack=(EditText)findViewById(R.id.etFeedBack);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			// Login is checked first, so a guest is sent to login even when the box is empty.
			if(SharedPref.checkLogin(FeedBackActivity.this)){
				String content=etFeedBack.getText().toString().trim();
				if(StringUtil.isBlank(content)){
					Toast.makeText(FeedBackActivity.this, "请输入反馈意见!", Toast.LENGTH_LONG).show();
				}else{
					if(NetUtil.checkNet(FeedBackActivity.this)){
						new FeedBackTask(content).execute();
					}else{
						Toast.makeText(FeedBackActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
					}
				}
			}else{
				Intent intent=new Intent(FeedBackActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	
	class FeedBackTask extends AsyncTask<Void, Void, JSONObject>
	{	
		String content;
		public FeedBackTask(String content) 
		{
			this.content=content;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			// Built on the first submit; later submits show the same dialog again.
			if(pd == null){
				pd=new ProgressDialog(FeedBackActivity.this);
				pd.setMessage("正在提交...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				 List<PostParameter> parameters = new ArrayList<PostParameter>();
				 parameters.add(new PostParameter("feedback.content", content));
				 parameters.add(new PostParameter("accessToken",SharedPref.getToken(FeedBackActivity.this)));
				// A SystemException makes the task return null, which onPostExecute reports as no
				// signal.
				return new BusinessHelper().call("feedback", "save", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Dismissed before the result is examined, so no outcome, a JSONException included,
			// leaves it showing.
			if(pd != null){
				pd.dismiss();
			}
			try {
				if(result != null){
					
					if(result.getInt("status")==Constants.SUCCESS){
						Toast.makeText(FeedBackActivity.this, "感谢您的反馈,我们会认真考虑您的建议,不断优化产品.", Toast.LENGTH_SHORT).show();
						// The box is cleared only on success; on failure the text is kept so it
						// can be sent again.
						etFeedBack.setText("");
					}else{
						// The server's "msg" text is shown as the reason for a non-success status.
						Toast.makeText(FeedBackActivity.this,result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(FeedBackActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {		
			}
			
		}
	}
}

/*
 * Starts password recovery for an account name. The submit button needs a non-blank trimmed name
 * and a network connection, then runs ForgetPsdTask, which shows a progress dialog and posts the
 * name to the "user" "forgetPassword" call. The server's "msg" is shown whether or not the status
 * is success, and only success closes the screen.
 */
package com.nortemex.activity;

import android.app.ProgressDialog;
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
import com.nortemex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPsdActivity extends BaseActivity implements View.OnClickListener
{
	private Button btnLeft,btnRight;
	private TextView tvTittle;
	/**
	 * Despite its name, this is the input box holding the account to recover.
	 */
	private EditText oldUserName;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_psd_layout);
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
		tvTittle.setText("找回密码");
		oldUserName=(EditText)findViewById(R.id.oldUserName);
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
			String userName=oldUserName.getText().toString().trim();
			if(StringUtil.isBlank(userName)){
				Toast.makeText(ForgetPsdActivity.this, "请输入需要找回的账号", Toast.LENGTH_LONG).show();
			}else{
				if(NetUtil.checkNet(ForgetPsdActivity.this)){
					new ForgetPsdTask(userName).execute();
				}else{
					Toast.makeText(ForgetPsdActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	
	class ForgetPsdTask extends AsyncTask<Void, Void, JSONObject>
	{	
		/**
		 * Shadows the activity's EditText field of the same name, so inside this task oldUserName
		 * is the trimmed String passed in.
		 */
		String oldUserName;
		public ForgetPsdTask(String oldUserName) 
		{
			this.oldUserName=oldUserName;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			// Created on the first submit and reused after that, so repeated attempts share one
			// dialog.
			if(pd == null){
				pd=new ProgressDialog(ForgetPsdActivity.this);
				pd.setMessage("正在提交...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				 List<PostParameter> parameters = new ArrayList<PostParameter>();
				 // Only the username is sent; unlike the other calls in these screens, no
				 // accessToken parameter is added.
				 parameters.add(new PostParameter("user.username", oldUserName));
				return new BusinessHelper().call("user", "forgetPassword", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			// A SystemException returns null, which dismisses the dialog and shows the no-signal
			// message.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(pd != null){
				pd.dismiss();
			}
			// A JSONException, for example from a missing "status" or "msg" key, is dropped
			// silently; the dialog has already been dismissed above.
			try {
				if(result != null){
					if(result.getInt("status")==Constants.SUCCESS){
						// Shows the server's message, then finish() returns to the previous
						// screen.
						Toast.makeText(ForgetPsdActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(ForgetPsdActivity.this,result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(ForgetPsdActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {		
			}
			
		}
	}
}

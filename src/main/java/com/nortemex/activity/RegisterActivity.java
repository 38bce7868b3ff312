/*
 * Registers a new account: onClick validates the typed fields on the UI thread, and RegisterTask
 * posts them to BusinessHelper's "user"/"signup" call in the background. Each check stops at the
 * first blank or mismatched field with a toast. RegisterTask starts only when NetUtil reports a
 * connection, and only after the password has gone through StringUtil.createSign. On a success
 * status the task stores the returned token, the typed username and the parsed user in SharedPref,
 * then opens MineActivity and closes this screen.
 */
package com.nortemex.activity;

import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.bean.UserBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;
import com.nortemex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener{
	private EditText username,password,passwordSure,phone,email;
	private Button btnLeft,btnRight,btnRegister;
	private TextView tvTittle;
	/**
	 * Created by the first RegisterTask and reused by later ones, so repeated taps share one
	 * dialog.
	 */
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		findView();
	}
	private void findView() {
		btnLeft=(Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight=(Button) findViewById(R.id.btnRight);
		// Hidden rather than removed, so the title stays centred between the header buttons.
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle=(TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("注册");
		btnRegister=(Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		username=(EditText) findViewById(R.id.username);
		password=(EditText) findViewById(R.id.password);
		passwordSure=(EditText) findViewById(R.id.passwordSure);
		phone=(EditText) findViewById(R.id.phone);
		email=(EditText) findViewById(R.id.email);		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRegister:
			String etUserName=username.getText().toString().trim();
			String etPassword=password.getText().toString().trim();
			String etPasswordSure=passwordSure.getText().toString().trim();
			String etPhone=phone.getText().toString().trim();
			String etEmail=email.getText().toString().trim();
			// The checks run in this order and each ends with break, so only the first failing
			// message is shown; phone and email are not checked and may be sent blank.
			if(StringUtil.isBlank(etUserName)){
				Toast.makeText(this, R.string.user_name, Toast.LENGTH_LONG).show();
				break;
			}
			if(StringUtil.isBlank(etPassword)){
				Toast.makeText(this, R.string.regist_password, Toast.LENGTH_LONG).show();
				break;
			}
			if(StringUtil.isBlank(etPasswordSure)){
				Toast.makeText(this, "请再次输入密码", Toast.LENGTH_LONG).show();
				break;
			}
			// Compared after trimming, so "abc " and "abc" count as equal.
			if(!etPassword.equals(etPasswordSure)){
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
				break;
			}
			if (NetUtil.checkNet(this)) {
				// Only the password is transformed; the server never receives the text as typed.
				etPassword=StringUtil.createSign(etPassword);
				new RegisterTask(etUserName,etPassword,etPhone,etEmail).execute();
			}else {
				Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}
			break;
		}		
	}
	/**
	 * Copies the form values at construction, so the background thread never reads the views.
	 */
	class RegisterTask extends AsyncTask<Void, Void, JSONObject>{
		private String username,password,etPhone,etEmail;
		public RegisterTask(String username,String password,String etPhone,String etEmail) {
			this.username=username;
			this.password=password;
			this.etPhone=etPhone;
			this.etEmail=etEmail;
		}
		
		@Override
		protected void onPreExecute() {
			if (pd==null) {
				pd=new ProgressDialog(RegisterActivity.this);
				pd.setMessage("正在注册...");
			}
			pd.show();
		}
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObject=null;
			try {
				List<PostParameter> list=new ArrayList<PostParameter>();
		        list.add(new PostParameter("user.username", username));
		        list.add(new PostParameter("user.password", password));
		        list.add(new PostParameter("user.mobile", etPhone));
		        list.add(new PostParameter("user.email", etEmail));
				// Sends four form parameters named in "user.*" style.
				jsonObject=new BusinessHelper().call("user", "signup", list);
			} catch (SystemException e) {
				// Any SystemException becomes a null result. onPostExecute then dismisses the
				// dialog and shows the no-signal message.
				e.printStackTrace();
				jsonObject=null;
			}
			return jsonObject;
		}		
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null)
				pd.dismiss();
			// A response missing status, msg or the nested token throws JSONException and is
			// caught here; no toast appears, and steps already done before the throw, such as
			// saving the token, stay done.
			try {
				if (result != null) {
					int status=result.getInt("status");
					// Any status other than Constants.SUCCESS shows the server's "msg" text
					// instead.
					if (status==Constants.SUCCESS) {
						Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
						// The token is nested: result.accessToken.accessToken.
						String token=result.getJSONObject("accessToken").getString("accessToken");
						SharedPref.setToken(RegisterActivity.this, token);
						// Stores the username as typed, not a value returned by the server.
						SharedPref.setLastUserName(RegisterActivity.this, username);
						JSONObject jsonObject=result.getJSONObject("user");
						// fastjson maps the "user" object's keys onto UserBean's properties.
						UserBean userBean=JSON.parseObject(jsonObject.toString(), UserBean.class);
						SharedPref.setUserBean(RegisterActivity.this, userBean);
						Intent intent = new Intent(RegisterActivity.this,MineActivity.class);
						startActivity(intent);
						// Closing here means Back from MineActivity does not return to the filled
						// form.
						finish();
					}else{
						Toast.makeText(RegisterActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(RegisterActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {

			}
		}
	}
}

/*
 * Shows the stored profile from SharedPref and lets the user edit it in place, with the right
 * header button switching between view and save modes. The first press enables the fields and the
 * sex and birthday rows. The second press disables them again, validates the email and the
 * network, and starts UpdateTask, which posts the values with the stored access token to
 * "user"/"update". On success the task writes a UserBean built from the submitted values back to
 * SharedPref and closes the screen. The exit row clears the stored user after confirmation and
 * returns to HomeActivity.
 */
package com.nortemex.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity implements View.OnClickListener{
	private final int StartIndex=0;
	private Button btnLeft,btnRight;
	private TextView tvTittle;
	private EditText nickname,intro,mobile,email,address,userName,addTime;
	private TextView sex,birthday;

	private LinearLayout btnSetPsd,btnExit;
	private LinearLayout llSex,llBirthday;
	/**
	 * Index 0 is the label that saving maps to "true", and fillData shows it for "true" or null.
	 */
	private String[] sexs=new String[]{"男","女"};
	/**
	 * Captured once in onCreate, so the date picker always opens on that day, not on the stored
	 * birthday.
	 */
	private Calendar c;
	/**
	 * Starts false; each press of btnRight flips it and switches the fields' enabled state.
	 */
	private boolean isEditable;
	private ProgressDialog pd;
	
	/**
	 * Last date picked in the dialog, with the month already converted to 1-based.
	 */
	private int _year;
	private int _month;
	private int _day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_layout);
		c=Calendar.getInstance();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findView();
		fillData();		
	}
	private void findView() {
		btnLeft=(Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight=(Button) findViewById(R.id.btnRight);
		btnRight.setText("编辑");
		btnRight.setOnClickListener(this);
		tvTittle=(TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("账号设置");
		btnSetPsd=(LinearLayout) findViewById(R.id.btnSetPsd);
		btnSetPsd.setOnClickListener(this);	
		btnExit=(LinearLayout) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
		llSex=(LinearLayout) findViewById(R.id.llSex);
		// Disabled until edit mode, so tapping these rows opens no dialog.
		llSex.setEnabled(false);
		llSex.setOnClickListener(this);
		llBirthday=(LinearLayout) findViewById(R.id.llBirthday);
		llBirthday.setEnabled(false);
		llBirthday.setOnClickListener(this);
		sex=(TextView) findViewById(R.id.sex);
		birthday=(TextView) findViewById(R.id.birthday);
		nickname=(EditText) findViewById(R.id.nickname);
		intro=(EditText) findViewById(R.id.intro);
		mobile=(EditText) findViewById(R.id.mobile);
		email=(EditText) findViewById(R.id.email);
		address=(EditText) findViewById(R.id.address);
		userName=(EditText) findViewById(R.id.userName);
		addTime=(EditText) findViewById(R.id.addTime);		
	}
	/**
	 * Calls SharedPref.getUserBean again for every field and relies on a stored bean being
	 * present.
	 */
	private void fillData() {
		nickname.setText(SharedPref.getUserBean(SetActivity.this).getNickname());
		// Sex is stored as a string: "false" shows sexs[1], while "true" or null shows sexs[0];
		// any other value leaves the layout's default text.
		if ("false".equals(SharedPref.getUserBean(SetActivity.this).getMale())) {
			sex.setText("女");
		}
		if ("true".equals(SharedPref.getUserBean(SetActivity.this).getMale())) {
			sex.setText("男");
		}
		if (SharedPref.getUserBean(SetActivity.this).getMale()==null) {
			sex.setText("男");
		}
		mobile.setText(SharedPref.getUserBean(SetActivity.this).getMobile());
		intro.setText(SharedPref.getUserBean(SetActivity.this).getIntro());
		email.setText(SharedPref.getUserBean(SetActivity.this).getEmail());
		address.setText(SharedPref.getUserBean(SetActivity.this).getAddress());
		userName.setText(SharedPref.getUserBean(SetActivity.this).getUsername());
		addTime.setText(SharedPref.getUserBean(SetActivity.this).getAddTime());
		birthday.setText(SharedPref.getUserBean(SetActivity.this).getBirthday());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			// The fields are disabled before validation, so if the email or network check fails,
			// the user must press again to re-enter edit mode.
			if (isEditable) {
				btnRight.setText("编辑");
				isEditable=false;
				nickname.setEnabled(false);
				intro.setEnabled(false);
				mobile.setEnabled(false);
				email.setEnabled(false);
				address.setEnabled(false);
				llSex.setEnabled(false);
				llBirthday.setEnabled(false);
				
				String syNickName=nickname.getText().toString().trim();
				String syIntro=intro.getText().toString().trim();
				String syMale=null;
				// Exactly the sexs[0] label becomes "true"; anything else, including empty text,
				// becomes "false".
				if (sex.getText().toString().trim().equals("男")) {
					syMale="true";
				}else {
					syMale="false";				
				}
				String syMobile=mobile.getText().toString().trim();
				String syEmail=email.getText().toString().trim();
				String syBirthday=birthday.getText().toString().trim();
				String syAddress=address.getText().toString().trim();
				// Email is optional: a blank value passes, and only non-blank text must satisfy
				// StringUtil.isEmail.
				if (!StringUtil.isEmail(syEmail)&&!StringUtil.isBlank(syEmail)) {
					Toast.makeText(SetActivity.this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
					break;
				}
				if (!NetUtil.checkNet(this)) {
					Toast.makeText(SetActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
					break;
				}
				new UpdateTask(syNickName, syIntro, syMale, syMobile, syEmail, syBirthday, syAddress).execute();
			}else {
				btnRight.setText("保存");
				isEditable=true;
				nickname.setEnabled(true);
				intro.setEnabled(true);
				mobile.setEnabled(true);
				email.setEnabled(true);
				address.setEnabled(true);
				llSex.setEnabled(true);
				llBirthday.setEnabled(true);
			}
			break;
		case R.id.btnSetPsd:
			startActivity(new Intent(SetActivity.this,SetPsdActivity.class));
			break;
		case R.id.btnExit:
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("确定要退出吗?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPref.clearUserBean(SetActivity.this);
					Intent intent = new Intent(SetActivity.this,HomeActivity.class);
					// CLEAR_TOP removes the activities above an existing HomeActivity in the task,
					// so Back cannot return to signed-in screens.
					intent.addCategory(Intent.CATEGORY_HOME);  
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					SetActivity.this.startActivity(intent);  
					finish();				
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create().show();
			break;
		case R.id.llSex:
			new AlertDialog.Builder(this)
			.setTitle("性别")
			.setSingleChoiceItems(sexs, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sex.setText(sexs[which]);
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		case R.id.llBirthday:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {		
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					_year = year;
					// DatePicker months are zero-based; choosing March 5, 2020 gives monthOfYear
					// 2, shown as "2020-3-5" with no zero padding.
					_month = monthOfYear + 1;
					_day = dayOfMonth;	
					birthday.setText(new StringBuilder().append(_year).append("-")
							.append(_month).append("-")
							.append(_day).toString());
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		}		
	}
	/**
	 * Holds the values read at save time, so edits made during the request do not change what is
	 * sent or stored.
	 */
	class UpdateTask extends AsyncTask<Void, Void, JSONObject>{
		private String nickname,intro,male,mobile,email,birthday,address;
		public UpdateTask(String nickname,String intro,String male,String mobile,String email,String birthday,String address){
			this.nickname=nickname;
			this.intro=intro;
			this.male=male;
			this.mobile=mobile;
			this.email=email;
			this.birthday=birthday;
			this.address=address;
		}
		@Override
		protected void onPreExecute() {
			if (pd==null) {
				pd=new ProgressDialog(SetActivity.this);
				pd.setMessage("正在保存...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObject=null;
			try {
				List<PostParameter> list=new ArrayList<PostParameter>();
				list.add(new PostParameter("user.nickname", nickname));
				list.add(new PostParameter("user.intro", intro));
				list.add(new PostParameter("user.male", male));
				list.add(new PostParameter("user.mobile", mobile));
				list.add(new PostParameter("user.email", email));
				list.add(new PostParameter("user.birthday", birthday));
				list.add(new PostParameter("user.address", address));
				// The token is read from SharedPref on the background thread when the request is
				// built.
				list.add(new PostParameter("accessToken", SharedPref.getToken(SetActivity.this)));
				jsonObject=new BusinessHelper().call("user", "update", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null)	pd.dismiss();
			// A JSONException from a missing status or msg is caught with no message, and the
			// screen stays open.
			try {
				if (result != null) {
					int status=result.getInt("status");
					if (status==Constants.SUCCESS) {
						Toast.makeText(SetActivity.this, "保存成功", Toast.LENGTH_LONG).show();
						// Replaces the stored bean with one holding only these seven submitted
						// values; fields not set here, such as username and add time, keep a new
						// UserBean's defaults.
						UserBean ub=new UserBean();
						ub.setNickname(nickname);
						ub.setIntro(intro);
						ub.setMale(male);
						ub.setMobile(mobile);
						ub.setEmail(email);
						ub.setBirthday(birthday);
						ub.setAddress(address);
						SharedPref.setUserBean(SetActivity.this, ub);
						finish();
					}else {
						Toast.makeText(SetActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(SetActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			}catch(JSONException e){
						
			}
		}			
			
	}
}

/*
 * Changes the signed-in user's password. onClick requires all three fields and a matching new and
 * confirmation value. It then passes the old and new passwords through StringUtil.createSign and
 * starts UpdatePsdTask. The task posts them with the stored access token to BusinessHelper's
 * "user"/"password" call, shows the server's message on failure, and closes the screen on success.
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
import com.nortemex.util.SharedPref;
import com.nortemex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPsdActivity extends BaseActivity implements View.OnClickListener{
	private Button btnLeft,btnRight;
	private TextView tvTittle;
	private EditText oldPsd,newPsd,confirmPsd;
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_psd_layout);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		findView();
	}
	private void findView() {
		btnLeft=(Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight=(Button) findViewById(R.id.btnRight);
		btnRight.setText("提交");
		btnRight.setOnClickListener(this);
		tvTittle=(TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("修改密码");
		oldPsd=(EditText) findViewById(R.id.oldPsd);
		newPsd=(EditText) findViewById(R.id.newPsd);
		confirmPsd=(EditText) findViewById(R.id.confirmPsd);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			String oPsd=oldPsd.getText().toString().trim();
			String nPsd=newPsd.getText().toString().trim();
			String cPsd=confirmPsd.getText().toString().trim();
			// The checks run in this order and each ends with break, so only the first problem is
			// reported.
			if(StringUtil.isBlank(oPsd)){
				Toast.makeText(this, "请输入原密码", Toast.LENGTH_LONG).show();
				break;
			}
			if(StringUtil.isBlank(nPsd)){
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
				break;
			}
			if(StringUtil.isBlank(cPsd)){
				Toast.makeText(this, "请确认新密码", Toast.LENGTH_LONG).show();
				break;
			}
			// Only the new and confirmation values are compared; the old password only has to be
			// non-blank here, and the server checks it.
			if(!nPsd.equals(cPsd)){
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
				break;
			}
			if (NetUtil.checkNet(this)) {
				oPsd=StringUtil.createSign(oPsd);
				// The confirmation is sent as the new password, which works because it has just
				// been checked equal to nPsd.
				cPsd=StringUtil.createSign(cPsd);
				new UpdatePsdTask(cPsd, oPsd).execute();
			}else {
				Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	class UpdatePsdTask extends AsyncTask<Void, Void, JSONObject>{
		String oldPsd,newPsd;
		/**
		 * Takes the new password first and the old one second, the reverse of the field
		 * declaration, and onClick passes (cPsd, oPsd) to match.
		 */
		public UpdatePsdTask(String newPsd,String oldPsd) {
			this.newPsd=newPsd;
			this.oldPsd=oldPsd;
		}
		@Override
		protected void onPreExecute() {
			if (pd==null) {
				pd=new ProgressDialog(SetPsdActivity.this);
				pd.setMessage("正在提交...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObject=null;
			try {
				List<PostParameter> list=new ArrayList<PostParameter>();
				list.add(new PostParameter("user.password", newPsd));
				// The old password goes in the top-level "oldPassword" parameter, while the new
				// one uses the "user.password" form.
				list.add(new PostParameter("oldPassword", oldPsd));
				list.add(new PostParameter("accessToken", SharedPref.getToken(SetPsdActivity.this)));
				jsonObject=new BusinessHelper().call("user", "password", list);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null)	pd.dismiss();
			// A response lacking status or msg throws JSONException, caught here with no message
			// shown.
			try {
				if (result != null) {
					int status=result.getInt("status");
					if (status==Constants.SUCCESS) {
						// Uses a short toast because finish() follows immediately.
						Toast.makeText(SetPsdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}else {
						Toast.makeText(SetPsdActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(SetPsdActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				}
			}catch(JSONException e){
						
			}
		}			
	}
}

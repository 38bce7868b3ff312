/*
 * Shows a login form, checks that both fields are filled and the network is up, then sends the
 * username and the createSign form of the password to the "user"/"login" call on a background
 * task. On success the returned access token, the username and the parsed user object are saved
 * through SharedPref, and MineActivity replaces this screen. Otherwise the server's msg is shown.
 * The saved username pre-fills the form on the next visit. The progress dialog field is shared
 * between the activity and its task.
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

public class LoginActivity extends Activity implements View.OnClickListener {
    private Button btnLeft, btnRight, btnLogin,btnRegister;
    private TextView tvTittle, tvForgetPsd;
    private EditText userName, password;
    /**
     * Created by the first LoginTask and reused by later ones, so repeated logins show the same
     * dialog instead of stacking new ones.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Asks for the soft keyboard to be visible when the window opens, so typing can start at
        // once.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        findView();
    }

    private void findView() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setVisibility(View.INVISIBLE);
        tvTittle = (TextView) findViewById(R.id.tvTittle);
        tvTittle.setText("登录");
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        userName = (EditText) findViewById(R.id.userName);
        password = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        tvForgetPsd = (TextView) findViewById(R.id.tvForgetPsd);
        tvForgetPsd.setOnClickListener(this);
        // Pre-fills the username stored by an earlier successful login; skipped when none is
        // stored.
        if(SharedPref.getLastUserName(this)!=null){
            userName.setText(SharedPref.getLastUserName(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.tvForgetPsd:
                startActivity(new Intent(LoginActivity.this,
                        ForgetPsdActivity.class));
                break;
            case R.id.btnRegister:
                startActivity(new Intent(LoginActivity.this,
                        RegisterActivity.class));
                // Register replaces this screen, while forgot-password above leaves it on the back
                // stack.
                finish();
                break;
            case R.id.btnLogin:

                // Both fields are trimmed, so input of only spaces counts as blank. The checks run
                // in the order username, password, network and stop at the first failure.
                String etUserName = userName.getText().toString().trim();
                String etPassword = password.getText().toString().trim();
                if (StringUtil.isBlank(etUserName)) {
                    Toast.makeText(LoginActivity.this, R.string.user_name,
                            Toast.LENGTH_LONG).show();
                } else if (StringUtil.isBlank(etPassword)) {
                    Toast.makeText(LoginActivity.this,
                            R.string.regist_password, Toast.LENGTH_LONG).show();
                } else {
                    if (NetUtil.checkNet(this)) {
                        // Only the value returned by createSign is sent; the text in the field is
                        // left as typed.
                        etPassword = StringUtil.createSign(etPassword);
                        new LoginTask(etUserName, etPassword).execute();
                    } else {
                        Toast.makeText(LoginActivity.this,
                                R.string.NoSignalException, Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Holds its own copies of the username and the transformed password; inside this class they
     * shadow the activity's EditText fields of the same names.
     */
    class LoginTask extends AsyncTask<Void, Void, JSONObject> {
        String userName;
        String password;

        public LoginTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = new ProgressDialog(LoginActivity.this);
                pd.setMessage("正在登录...");
            }
            pd.show();

        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonObj = null;
            try {
                List<PostParameter> parameters = new ArrayList<PostParameter>();
                parameters.add(new PostParameter("user.username",userName));
                parameters.add(new PostParameter("user.password",password));
                // A SystemException is only printed, leaving jsonObj null, so onPostExecute just
                // closes the dialog.
                jsonObj = new BusinessHelper().call("user","login", parameters);
            } catch (SystemException e) {
                e.printStackTrace();
            }
            return jsonObj;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes even when the result is null or
            // malformed.
            if (pd != null) {
                pd.dismiss();
            }
            try {
                if (result != null) {
                    // On success this expects an accessToken object holding an accessToken string,
                    // plus a user object. A missing key throws JSONException, which the empty
                    // catch below turns into no further action.
                    if (result.getInt("status") == Constants.SUCCESS) {
                        JSONObject accessTokenJson = result
                                .getJSONObject("accessToken");
                        String accessToken = accessTokenJson
                                .getString("accessToken");
                        SharedPref.setToken(LoginActivity.this, accessToken);
                        Toast.makeText(LoginActivity.this, "登录成功",
                                Toast.LENGTH_SHORT).show();
                        // Stores the name that was sent, which findView reads back to pre-fill the
                        // form next time.
                        SharedPref.setLastUserName(LoginActivity.this, userName);
                        JSONObject json = result.getJSONObject("user");
                        // fastjson maps the user object onto UserBean, which MineActivity later
                        // reads back through SharedPref.getUserBean.
                        UserBean userBean = JSON.parseObject(json.toString(), UserBean.class);
                        SharedPref.setUserBean(LoginActivity.this, userBean);
                        Intent intent = new Intent(LoginActivity.this, MineActivity.class);
                        startActivity(intent);
                        // Keeps the login screen off the back stack once the profile screen is
                        // open.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
            }
        }
    }


}

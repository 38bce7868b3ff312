/*
 * Lists the "more" options and routes each tap. Five rows open WebViewActivity with a MoreStatus
 * code in the intent, and others open feedback, the dialer or a share chooser. The installed
 * version is read from QSApplication in findView, shown on screen and kept in a static field. The
 * update row runs CheckAppUpdateTask, which queries the "app" service for system "2" and compares
 * the first entry's version with the stored one. When the server's version is higher, it offers to
 * open that entry's download link.
 */
package com.nortemex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.QSApplication;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.MoreStatus;
import com.nortemex.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoreActivity extends Activity implements View.OnClickListener {
	private Button btnLeft, btnRight;
	private TextView tvTittle, tvDataVersion;
	private RelativeLayout rlCheckSystem, rlCallPhone, rlAboutApp,
			rlFeedback, rlHelp, rl53kf, rlyyzb, rlhq,rlExpand;
	/**
	 * Static, so all instances share it. findView overwrites it and the update task compares
	 * against it.
	 */
	private static Float app_version = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		findView();
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("更多内容");
		rlhq = (RelativeLayout) findViewById(R.id.rlhq);
		rlhq.setOnClickListener(this);
		rlCallPhone = (RelativeLayout) findViewById(R.id.rlCallPhone);
		rlCallPhone.setOnClickListener(this);
		rlyyzb = (RelativeLayout) findViewById(R.id.rlyyzb);
		rlyyzb.setOnClickListener(this);
		rl53kf = (RelativeLayout) findViewById(R.id.rl53kf);
		rl53kf.setOnClickListener(this);
		rlAboutApp = (RelativeLayout) findViewById(R.id.rlAboutApp);
		rlAboutApp.setOnClickListener(this);
		rlCheckSystem = (RelativeLayout) findViewById(R.id.rlCheckSystem);
		rlCheckSystem.setOnClickListener(this);
		rlFeedback = (RelativeLayout) findViewById(R.id.rlFeedback);
		rlFeedback.setOnClickListener(this);
		rlHelp = (RelativeLayout) findViewById(R.id.rlHelp);
		rlHelp.setOnClickListener(this);
		rlExpand = (RelativeLayout) findViewById(R.id.rlExpand);
		rlExpand.setOnClickListener(this);
		tvDataVersion = (TextView) findViewById(R.id.tvDataVersion);
		// Must be set before any CheckAppUpdateTask runs, because the task compares against this
		// value; findView runs in onCreate, before any tap is possible.
		app_version = ((QSApplication) getApplicationContext()).getVersion();
		tvDataVersion.setText("当前版本:"+app_version);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.rlExpand:
			shareText(this, "分享", getString(R.string.shareText));
			break;
		case R.id.rlHelp:
			toNext(MoreStatus.HELP);
			break;
		case R.id.rlFeedback:
			startActivity(new Intent(MoreActivity.this,
					FeedBackActivity.class));
			break;
		case R.id.rl53kf:
			toNext(MoreStatus.ONLINE_SERVICE);
			break;
		case R.id.rlyyzb:
			toNext(MoreStatus.YY);
			break;
		case R.id.rlhq:
			toNext(MoreStatus.HQ);
			break;
		case R.id.rlAboutApp:
			toNext(MoreStatus.ABOUT);
			break;
		case R.id.rlCheckSystem:
			// A failed call yields a null result, and the task then shows nothing.
			new CheckAppUpdateTask().execute();

			break;
		case R.id.rlCallPhone:
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + "400-000-0000"));
			startActivity(phoneIntent); // 启动
			break;
		default:
			break;
		}
	}
	/** * 分享文字 */
	public static void shareText( Context context,String title,String text) {
		// createChooser makes the system list the apps that accept plain text, with the title as
		// the chooser heading.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent,title));
	}

	private void toNext(int status) {
		Intent intent = new Intent(MoreActivity.this, WebViewActivity.class);
		// The MoreStatus code travels under MoreStatus.PARAM_NAME; all five web-backed rows go
		// through here.
		intent.putExtra(MoreStatus.PARAM_NAME, status);
		startActivity(intent);
	}

	class CheckAppUpdateTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// Filters the app list by system "2"; only the first returned entry is used below.
				parameters.add(new PostParameter("query.system", "2"));
				jsonObj = new BusinessHelper().call("app", "search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return jsonObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", "" + result);
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						// An empty apps array throws here, and the outer catch ends the check
						// without any message.
						JSONObject jsonObj = result.getJSONArray("apps")
								.getJSONObject(0);
						// A missing or unparsable version leaves 0, which does not count as newer
						// unless app_version is below 0.
						Float version = 0f;
						try {
							version = Float
									.parseFloat(jsonObj.get("version")
											.toString());
						} catch (Exception e) {
						}
						final String appUpdateUrl = jsonObj.get("download")
								.toString();
						// Compared as floats. For example, a server value of "1.3" against an
						// installed 1.2 opens the dialog, while "1.2" or lower shows the
						// up-to-date toast.
						if (version > app_version) {
							Dialog dialog = new AlertDialog.Builder(
									MoreActivity.this)
									.setTitle("提示")
									.setMessage(
											getString(R.string.appUpdate))
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The network is checked again at tap time, since it
													// may have dropped while the dialog was open.
													if (NetUtil
															.checkNet(MoreActivity.this)) {
														Intent intent = new Intent();
														intent.setAction(Intent.ACTION_VIEW);
														Uri content_url = Uri
																.parse(appUpdateUrl);
														// ACTION_VIEW lets the system pick an app to open
														// the download link.
														intent.setData(content_url);
														startActivity(intent);
													} else {
														Toast.makeText(
																MoreActivity.this,
																R.string.NoSignalException,
																Toast.LENGTH_LONG)
																.show();
													}
													dialog.dismiss();
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create();
							// Touches outside the dialog are ignored; only the buttons or back
							// close it.
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						} else {
							Toast.makeText(MoreActivity.this, "当前为最新版本", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}

}

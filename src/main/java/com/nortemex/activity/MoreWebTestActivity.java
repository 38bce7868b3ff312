/*
 * Shows one piece of server text as formatted HTML. The title passed in the "tittleName" extra
 * labels the screen and is sent as query.title to the "info"/"search" call. The content of the
 * first returned info is then rendered into a TextView. With no network, only a toast is shown.
 */
package com.nortemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.bean.InfoBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class MoreWebTestActivity extends Activity implements View.OnClickListener {
	private TextView tvTittle,tvHtml;
	private Button btnLeft, btnRight;
	private String content;
	private String tittle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xml_demo);
		// Read before the task starts, because doInBackground sends it as the search title.
		tittle = getIntent().getStringExtra("tittleName");
		if (NetUtil.checkNet(this)) {
			// Started before findView. This works because onPostExecute runs on the main thread
			// after onCreate has returned, and by then tvHtml is assigned.
			new LoadInfoTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		}
		findView();
	}

	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvHtml = (TextView) findViewById(R.id.tvHtml);
		tvTittle.setText(tittle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;

		default:
			break;
		}
	}

	class LoadInfoTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jsonObj = null;
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.title", tittle));
				jsonObj = new BusinessHelper().call("info", "search",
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
				try {
					// The length check keeps get(0) below from running on an empty list. Any other
					// status leaves the text view empty.
					if (result.getInt("status") == Constants.SUCCESS && result.getJSONArray("infos").length() > 0) {
						List<InfoBean> infoList = InfoBean.constractList(result
								.getJSONArray("infos"));
						content = infoList.get(0).getContent();
						Log.i("contentcontent",content);
						// Html.fromHtml turns the markup into styled text for a plain TextView.
						tvHtml.setText(Html.fromHtml(content));
					}
				} catch (JSONException e) {
				} catch (SystemException e) {
					// constractList can throw SystemException; it is printed and the text view
					// stays empty.
					e.printStackTrace();
				}
			}
		}
	}
}

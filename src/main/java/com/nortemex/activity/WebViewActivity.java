/*
 * Opens a web page chosen by an int intent extra under MoreStatus.PARAM_NAME. MoreStatus maps that
 * int to the header title and to the URL loaded into the WebView. JavaScript is enabled, and link
 * navigation stays inside the same WebView. btnLeft only finishes the activity.
 */
package com.nortemex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.nortemex.R;
import com.nortemex.util.MoreStatus;

/**
 * 更多页面中的网页（在线客服、关于、帮助等），由 MoreStatus 决定标题和地址
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLeft;
	private TextView tvTittle;
	private WebView wvBangQu;
	private int which;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// Without the extra, which is 0, and that value goes to MoreStatus unchanged.
		which = getIntent().getIntExtra(MoreStatus.PARAM_NAME, 0);
		findView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText(MoreStatus.getTitleName(which, this));
		wvBangQu = (WebView) findViewById(R.id.wvBangQu);
		// The online service page needs JavaScript.
		wvBangQu.getSettings().setJavaScriptEnabled(true);
		// Links open inside this WebView instead of the system browser.
		wvBangQu.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView this client has handled the navigation itself.
				return true;
			}
		});
		wvBangQu.loadUrl(MoreStatus.getUrl(which));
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
}

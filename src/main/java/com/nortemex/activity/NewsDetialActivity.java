/*
 * Shows one news item passed in as the Serializable "newsBean" intent extra, with its title in a
 * TextView and its content in a WebView. btnLeft finishes the page, and btnComment forwards the
 * same bean to CommentActivity. When the extra is absent, the views stay empty and btnComment does
 * nothing.
 */
package com.nortemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.nortemex.R;
import com.nortemex.bean.NewsBean;

/**
 * 资讯详情页面
 *
 */
public class NewsDetialActivity extends BaseActivity implements View.OnClickListener {

	private Button btnLeft, btnComment;
	private TextView tvTittle;
	private WebView wvBangQu;
	private NewsBean oldNewsBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detial);
		// getSerializableExtra returns null when the extra is missing, so findView checks for null
		// before it touches the bean.
		oldNewsBean = (NewsBean) getIntent().getSerializableExtra("newsBean");
		findView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnComment = (Button) findViewById(R.id.btnComment);
		btnComment.setOnClickListener(this);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		wvBangQu = (WebView) findViewById(R.id.wvBangQu);
		if (oldNewsBean != null) {
			tvTittle.setText(oldNewsBean.getTitle());
			// The content is an HTML fragment, shown as a page of its own.
			String content = oldNewsBean.getContent() == null ? "" : oldNewsBean.getContent();
			// The base URL and history URL are both null; with the empty-string substitution
			// above, a bean without content shows a blank page.
			wvBangQu.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnComment:
			if (oldNewsBean != null) {
				// CommentActivity reads the same Serializable "newsBean" extra.
				Intent intent = new Intent(NewsDetialActivity.this, CommentActivity.class);
				intent.putExtra("newsBean", oldNewsBean);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}

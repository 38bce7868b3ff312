/*
 * Runs a three-page introduction in a ViewPager. The three layouts are inflated once into
 * pageList, and a PagerAdapter adds and removes those same View objects as the user swipes. Only
 * the last page has btnEnter, which starts HomeActivity and then finishes this activity so Back
 * does not return to it. The class extends Activity directly rather than BaseActivity, so it skips
 * the application's addActivity registration.
 */
package com.nortemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nortemex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的欢迎页面：三张引导页，最后一页的按钮进入首页
 *
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

	private ViewPager mViewPager;
	/**
	 * Inflated pages in display order; the adapter's count and positions come straight from this
	 * list.
	 */
	private List<View> pageList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_viewpager);
		findView();
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void findView() {
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		LayoutInflater mLi = LayoutInflater.from(this);
		// Pages are inflated without a parent because the ViewPager adds them in instantiateItem.
		pageList.add(mLi.inflate(R.layout.wel_1, null));
		pageList.add(mLi.inflate(R.layout.wel_2, null));
		View lastPage = mLi.inflate(R.layout.wel_3, null);
		pageList.add(lastPage);
		Button btnEnter = (Button) lastPage.findViewById(R.id.btnEnter);
		btnEnter.setOnClickListener(this);
		mViewPager.setAdapter(new WelcomePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEnter:
			Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 引导页适配器
	 */
	private class WelcomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself as the key object, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = pageList.get(position);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}

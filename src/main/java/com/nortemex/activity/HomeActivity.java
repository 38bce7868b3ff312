package com.nortemex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.QSApplication;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.bean.NewsBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.AsyncImageLoader;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;
import com.nortemex.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler is an anonymous inner class that holds this activity, which the lint check would
 * flag.
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private ViewPager mViewPager;
	private HeadPicAdapter mAdapter;

	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;
	private ImageView mPage4;

	private List<NewsBean> headPicList = new ArrayList<NewsBean>();

	private long mExitTime;
	private LinearLayout llNews;// 新闻
	private LinearLayout llCourse;// 课程
	private LinearLayout llExam;// 考试
	private LinearLayout llMore;// 更多
	private LinearLayout llMine;// 我的

	private TextView tvHeadPicTittle;
	
	private ImageView ivPressedOne, ivPressedTwo, ivPressedThree,
			ivPressedFour, ivPressedFive;
	private ImageView ivMessageNews, ivMessageCourse, ivMessageExam;
	private TextView tvMessageNews, tvMessageCourse, tvMessageExam;

	/**
	 * Milliseconds, used only for the double-Back window; the carousel uses its own 5 s period.
	 */
	private final static int INTERVAL = 2000;

	private ScheduledExecutorService scheduledExecutorService;

	boolean isExit = false;

	/**
	 * 图片自动切换
	 */
	private class ScrollTask implements Runnable {

		/**
		 * Runs on the executor thread, so it only advances the index and posts a message; the
		 * ViewPager and title are touched only in the handler on the main thread. With 3 pictures
		 * the index goes 0, 1, 2, 0.
		 */
		public void run() {
			synchronized (mViewPager) {
				System.out.println("currentItem: " + currentPhotoPosition);
				// nothing to scroll until the head pictures are loaded
				if (headPicList.isEmpty()) {
					return;
				}
				currentPhotoPosition = (currentPhotoPosition + 1)
						% headPicList.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	private int currentPhotoPosition;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mViewPager.setCurrentItem(currentPhotoPosition); // 切换当前显示的图片

			tvHeadPicTittle.setText(headPicList.get(currentPhotoPosition)
					.getTitle());
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		Log.i("Verson", "" + ((QSApplication) getApplicationContext()).getVersion());
		findView();
		if (NetUtil.checkNet(HomeActivity.this)) {
			new LoadHeadPicListTask().execute();
			// The news badge is requested only when this flag check passes. Course and exam badges
			// also need a login, because their requests send the access token.
			if(SharedPref.IsCheckedNews(HomeActivity.this)){
				new LoadNewsMessageTask().execute();
			}
			if(SharedPref.checkLogin(HomeActivity.this)){
				if(SharedPref.IsCheckedCourse(HomeActivity.this)){
					new LoadCourseMessageTask().execute();
				}
				if(SharedPref.IsCheckedExam(HomeActivity.this)){
					new LoadExamMessageTask().execute();
				}
			}
		} else {
			Toast.makeText(HomeActivity.this, R.string.NoSignalException,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void findView() {
		llNews = (LinearLayout) findViewById(R.id.llNews);
		llCourse = (LinearLayout) findViewById(R.id.llCourse);
		llExam = (LinearLayout) findViewById(R.id.llExam);
		llMore = (LinearLayout) findViewById(R.id.llMore);
		llMine = (LinearLayout) findViewById(R.id.llMine);

		ivPressedOne = (ImageView) findViewById(R.id.ivPressedOne);
		ivPressedTwo = (ImageView) findViewById(R.id.ivPressedTwo);
		ivPressedThree = (ImageView) findViewById(R.id.ivPressedThree);
		ivPressedFour = (ImageView) findViewById(R.id.ivPressedFour);
		ivPressedFive = (ImageView) findViewById(R.id.ivPressedFive);
		// Pressed images start hidden and are shown only while a tab is held down.
		ivPressedOne.setVisibility(View.GONE);
		ivPressedTwo.setVisibility(View.GONE);
		ivPressedThree.setVisibility(View.GONE);
		ivPressedFour.setVisibility(View.GONE);
		ivPressedFive.setVisibility(View.GONE);

		llNews.setOnClickListener(this);
		llCourse.setOnClickListener(this);
		llExam.setOnClickListener(this);
		llMore.setOnClickListener(this);
		llMine.setOnClickListener(this);
		llNews.setOnTouchListener(this);
		llCourse.setOnTouchListener(this);
		llExam.setOnTouchListener(this);
		llMore.setOnTouchListener(this);
		llMine.setOnTouchListener(this);

		ivMessageNews = (ImageView) findViewById(R.id.ivMessageNews);
		tvMessageNews = (TextView) findViewById(R.id.tvMessageNews);
		ivMessageCourse = (ImageView) findViewById(R.id.ivMessageCourse);
		tvMessageCourse = (TextView) findViewById(R.id.tvMessageCourse);
		ivMessageExam = (ImageView) findViewById(R.id.ivMessageExam);
		tvMessageExam = (TextView) findViewById(R.id.tvMessageExam);
		// Badges start hidden; the load tasks show them only for a positive total.
		ivMessageNews.setVisibility(View.GONE);
		tvMessageNews.setVisibility(View.GONE);
		ivMessageCourse.setVisibility(View.GONE);
		tvMessageCourse.setVisibility(View.GONE);
		ivMessageExam.setVisibility(View.GONE);
		tvMessageExam.setVisibility(View.GONE);

		tvHeadPicTittle = (TextView) findViewById(R.id.tvHeadPicTittle);

		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);
		mPage4 = (ImageView) findViewById(R.id.page4);

		mViewPager = (ViewPager) findViewById(R.id.vpAdvHome);

		// currentPhotoPosition is still 0 here, and the adapter is set only after the picture list
		// loads.
		mViewPager.setCurrentItem(currentPhotoPosition);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener()); // 页面切换监听

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.llNews:
			// Opening the section hides its badge and records the check through SharedPref.
			ivMessageNews.setVisibility(View.GONE);
			tvMessageNews.setVisibility(View.GONE);
			SharedPref.setIsCheckedNews(HomeActivity.this);
			startActivity(new Intent(HomeActivity.this, NewsActivity.class));
			break;
		case R.id.llCourse:
			ivMessageCourse.setVisibility(View.GONE);
			tvMessageCourse.setVisibility(View.GONE);
			SharedPref.setIsCheckedCourse(HomeActivity.this);
			startActivity(new Intent(HomeActivity.this, CourseActivity.class));
			break;
		case R.id.llExam:
			ivMessageExam.setVisibility(View.GONE);
			tvMessageExam.setVisibility(View.GONE);
			SharedPref.setIsCheckedExam(HomeActivity.this);
			startActivity(new Intent(HomeActivity.this, ExamActivity.class));
			break;
		case R.id.llMore:
			startActivity(new Intent(HomeActivity.this, MoreActivity.class));
			break;
		case R.id.llMine:
			if (SharedPref.checkLogin(HomeActivity.this)) {
				startActivity(new Intent(HomeActivity.this,
						MineActivity.class));
			} else {
				startActivity(new Intent(HomeActivity.this,
						LoginActivity.class));
			}

			break;
		default:
			break;
		}
	}

	private class HeadPicAdapter extends PagerAdapter {

		/**
		 * The same list instance as the activity's headPicList, so items appended there show up
		 * here.
		 */
		private List<NewsBean> headPicList;

		public HeadPicAdapter(Context mContext, List<NewsBean> list) {
			this.headPicList = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page is one inflated view, so removing that view frees the page.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			final NewsBean headPicBean = headPicList.get(position);


			View view = getLayoutInflater().inflate(R.layout.lv_headpic_items,null);
			final ImageView headPicView = (ImageView) view.findViewById(R.id.headPic);
			final View progress = view.findViewById(R.id.progress);
			// The tag is the full image URL, and the callback finds the view by that same string.
			// A callback for a URL no longer on this view then finds nothing.
			headPicView.setTag("http://app.images.example/resources" + headPicBean.getHeadPic());
			if (!Utils.isBlank("http://app.images.example/resources" + headPicBean.getHeadPic())) {
				Drawable cacheDrawable = AsyncImageLoader.getInstance().loadDrawable("http://app.images.example/resources" + headPicBean.getHeadPic(),new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						// findViewWithTag also checks the view itself, so this returns headPicView
						// when its tag still matches imageUrl.
						ImageView imageViewByTag = (ImageView) headPicView.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setVisibility(View.VISIBLE);
							imageViewByTag.setImageDrawable(imageDrawable);
							progress.setVisibility(View.GONE);
						} else {
							imageViewByTag.setVisibility(View.GONE);
							progress.setVisibility(View.VISIBLE);
						}
					}
				});
				// A non-null return is shown at once; otherwise the picture stays hidden behind
				// the progress view until the callback arrives.
				if (cacheDrawable != null) {
					headPicView.setVisibility(View.VISIBLE);
					headPicView.setImageDrawable(cacheDrawable);
					progress.setVisibility(View.GONE);

				} else {
					headPicView.setImageDrawable(null);
					headPicView.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
				}
			} else {
				progress.setVisibility(View.VISIBLE);
			}


			((ViewPager) container).addView(view);


			// Tapping a picture opens its news detail with the whole bean as the extra.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomeActivity.this, NewsDetialActivity.class);
					intent.putExtra("newsBean", headPicBean);
					startActivity(intent);
				}
			});
			return view;
		}

		@Override
		public int getCount() {
			return headPicList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * 获取图片
	 */
	class LoadHeadPicListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> para = new ArrayList<PostParameter>();
				para.add(new PostParameter("query.hasHeadPic", "true"));
				para.add(new PostParameter("query.order", "addTime"));
				para.add(new PostParameter("query.desc", "true"));
				// Asks for the 3 newest news items that have a head picture, newest first by
				// addTime.
				para.add(new PostParameter("query.top", "3"));
				result = new BusinessHelper().call("news", "search", para);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);

			// A null result means the call failed; nothing changes and the dots stay as laid out.
			if (result != null) {
				Log.i("result", "" + result);
				try {
					if (result.getInt("status") == Constants.SUCCESS) {
						List<NewsBean> newsList = NewsBean.constractList(result.getJSONArray("newses"));
						// Appends to the list the adapter already holds. The adapter is made and
						// set only on the first successful load.
						headPicList.addAll(newsList);
						if (mAdapter == null) {
							mAdapter = new HeadPicAdapter(HomeActivity.this,headPicList);
							mViewPager.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
						tvHeadPicTittle.setVisibility(View.VISIBLE);
						tvHeadPicTittle.setText(headPicList.get(0).getTitle());

						Log.i("headpicCount", ""+ headPicList.size());
						// The layout has five dots. Those past the picture count are hidden, and a
						// single picture shows none. With more than 5 pictures all five stay
						// visible.
						switch (headPicList.size()) {
						case 1:
							mPage1.setVisibility(View.GONE);
							mPage0.setVisibility(View.GONE);
							mPage2.setVisibility(View.GONE);
							mPage3.setVisibility(View.GONE);
							mPage4.setVisibility(View.GONE);
							break;
						case 2:
							mPage2.setVisibility(View.GONE);
							mPage3.setVisibility(View.GONE);
							mPage4.setVisibility(View.GONE);
							break;
						case 3:
							mPage3.setVisibility(View.GONE);
							mPage4.setVisibility(View.GONE);
							break;
						case 4:
							mPage4.setVisibility(View.GONE);
							break;
						case 5:

							break;
						}
					}else if(result.getInt("status") == Constants.FAIL){
						mPage1.setVisibility(View.GONE);
						mPage0.setVisibility(View.GONE);
						mPage2.setVisibility(View.GONE);
						mPage3.setVisibility(View.GONE);
						mPage4.setVisibility(View.GONE);
					}
				} catch (SystemException e) {
					e.printStackTrace();
				} catch (JSONException e) {

				}

			}
		}
	}
	
	/**
	 * 查询最新新闻
	 */
	class LoadNewsMessageTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> para = new ArrayList<PostParameter>();
				result = new BusinessHelper().call("news", "newest", para);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if((result != null) && (result.getInt("status") == Constants.SUCCESS)){
					int total = result.getInt("total");
					// A total above 9 uses the indicator2 background and 1 to 9 uses indicator1.
					// Zero or less leaves the badge hidden, as findView set it.
					if(total > 9){
						ivMessageNews.setVisibility(View.VISIBLE);
						tvMessageNews.setVisibility(View.VISIBLE);
						ivMessageNews.setBackgroundResource(R.drawable.com_tencent_open_qz_bg_tabbar_indicator2);
						tvMessageNews.setText(String.valueOf(total));
					}else if(total<=9 && total>0){
						ivMessageNews.setVisibility(View.VISIBLE);
						tvMessageNews.setVisibility(View.VISIBLE);
						ivMessageNews.setBackgroundResource(R.drawable.com_tencent_open_qz_bg_tabbar_indicator1);
						tvMessageNews.setText(String.valueOf(total));
					}
				}
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * 查询最新课程
	 */
	class LoadCourseMessageTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> para = new ArrayList<PostParameter>();
				para.add(new PostParameter("accessToken", SharedPref.getToken(HomeActivity.this)));
				result = new BusinessHelper().call("course", "newest", para);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if((result != null) && (result.getInt("status") == Constants.SUCCESS)){
					int total = result.getInt("total");
					// Same thresholds as the news badge.
					if(total > 9){
						ivMessageCourse.setVisibility(View.VISIBLE);
						tvMessageCourse.setVisibility(View.VISIBLE);
						ivMessageCourse.setBackgroundResource(R.drawable.com_tencent_open_qz_bg_tabbar_indicator2);
						tvMessageCourse.setText(String.valueOf(total));
					}else if(total<=9 && total >0){
						ivMessageCourse.setVisibility(View.VISIBLE);
						tvMessageCourse.setVisibility(View.VISIBLE);
						ivMessageCourse.setBackgroundResource(R.drawable.com_tencent_open_qz_bg_tabbar_indicator1);
						tvMessageCourse.setText(String.valueOf(total));
					}
				}
			} catch (JSONException e) {
			}
		}
	}
	
	
	/**
	 * 查询最新考试
	 */
	class LoadExamMessageTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				List<PostParameter> para = new ArrayList<PostParameter>();
				para.add(new PostParameter("accessToken", SharedPref.getToken(HomeActivity.this)));
				result = new BusinessHelper().call("exam", "newest", para);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if((result != null) && (result.getInt("status") == Constants.SUCCESS)){
					int total = result.getInt("total");
					// Same thresholds as the news badge.
					if(total > 9){
						ivMessageExam.setVisibility(View.VISIBLE);
						tvMessageExam.setVisibility(View.VISIBLE);
						ivMessageExam.setBackgroundResource(R.drawable.com_tencent_open_qz_bg_tabbar_indicator2);
						tvMessageExam.setText(String.valueOf(total));
					}else if (total<=9 && total > 0) {
						ivMessageExam.setVisibility(View.VISIBLE);
						tvMessageExam.setVisibility(View.VISIBLE);
						ivMessageExam.setBackgroundResource(R.drawable.com_tencent_open_qz_bg_tabbar_indicator1);
						tvMessageExam.setText(String.valueOf(total));
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 两秒内连按两次返回键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// For Back, super is not called, so the default back handling never runs; only exit()
		// decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void exit() {
		// Two Back presses under 2000 ms apart leave the app. mExitTime starts at 0, so the first
		// press always shows the toast. A press at t and another at t+1500 exits; at t+2500 the
		// toast shows again.
		if ((System.currentTimeMillis() - mExitTime) > INTERVAL) {
			Toast.makeText(this, "再按一次返回键,可直接退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			// Brings up the home screen, then ends the whole process.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 广告条自动轮播
	 */
	@Override
	protected void onStart() {
		// A new executor on every start, because the one shut down in onStop cannot take new
		// tasks. The first tick comes 5 s after start, then every 5 s.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Ends the ticks while the activity is not visible; a tick already running still finishes.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * 广告页面的移动监听
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the left page of the current scroll, so the title follows the drag before a
			// page is settled.
			tvHeadPicTittle.setText(headPicList.get(arg0).getTitle());
		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the auto-scroll index in step with swipes, so the next tick moves on from the
			// page the user picked.
			currentPhotoPosition = arg0;
			// Highlights the dot of the selected page. Positions past 4 leave the dots as they
			// were.
			switch (arg0) {
			case 0:
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage4.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 1:
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage4.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 2:
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage4.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 3:
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				mPage4.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 4:
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				mPage4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 底下按钮点击图标变化
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shows the pressed image on touch down and hides it on touch up. Returning false lets the
		// same touch still reach onClick.
		int act = event.getAction();
		if (act == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.llNews:
				ivPressedOne.setVisibility(View.VISIBLE);
				break;
			case R.id.llCourse:
				ivPressedTwo.setVisibility(View.VISIBLE);
				break;
			case R.id.llExam:
				ivPressedThree.setVisibility(View.VISIBLE);
				break;
			// Mine uses the fifth pressed image and More the fourth, matching their place in the
			// bar.
			case R.id.llMine:
				ivPressedFive.setVisibility(View.VISIBLE);
				break;
			case R.id.llMore:
				ivPressedFour.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		if (act == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.llNews:
				ivPressedOne.setVisibility(View.GONE);
				break;
			case R.id.llCourse:
				ivPressedTwo.setVisibility(View.GONE);
				break;
			case R.id.llExam:
				ivPressedThree.setVisibility(View.GONE);
				break;
			case R.id.llMine:
				ivPressedFive.setVisibility(View.GONE);
				break;
			case R.id.llMore:
				ivPressedFour.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		return false;
	}
}

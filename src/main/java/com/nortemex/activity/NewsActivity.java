/*
 * Shows a paged news list with a header carousel of picture stories, loading both from the
 * "news"/"search" service in background tasks that onCreate starts only when the network check
 * passes. LoadNewsListTask asks for page `begin`, appends the results to appList, copies them into
 * historyList (which the list adapter reads) and then advances begin. Pull-to-refresh resets begin
 * to 1 and clears appList before reloading, while load-more simply runs the task again.
 * LoadHeadPicListTask fills headPicList; HeadPicAdapter pages through that list, and its size
 * decides how many of the five dot indicators stay visible. Between onStart and onStop a
 * single-thread scheduler advances currentPhotoPosition every five seconds and posts to the
 * handler, which moves the pager on the UI thread.
 */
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.adapter.NewsListAdapter;
import com.nortemex.bean.NewsBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.AsyncImageLoader;
import com.nortemex.util.NetUtil;
import com.nortemex.util.Utils;
import com.nortemex.widget.ZYNRefreshListView2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NewsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ZYNRefreshListView2.OnLoadMoreListViewListener,
		ZYNRefreshListView2.OnRefreshListViewListener {

	private Button btnLeft;

	private Button btnRight;

	private TextView tvTittle;

	private View progress;

	private ProgressBar progressBar;

	private TextView tvLoadMsg;

	private ImageView ivWifi;

	private ZYNRefreshListView2 lvNews;

	/**
	 * Built over historyList, so list changes appear only after notifyDataSetChanged is called.
	 */
	private NewsListAdapter lvNewsAdapter;

	/**
	 * Snapshot of appList that the adapter displays and that row clicks index into; it is refilled
	 * after each successful page load.
	 */
	private List<NewsBean> historyList = new ArrayList<NewsBean>();

	/**
	 * Holds every page fetched since the last refresh; refresh clears it so page 1 is not appended
	 * a second time.
	 */
	private List<NewsBean> appList = new ArrayList<NewsBean>();

	/**
	 * Shared by HeadPicAdapter, the page-change listener, ScrollTask and the handler; the shown
	 * code appends to it and never clears it.
	 */
	private List<NewsBean> headPicList = new ArrayList<NewsBean>();

	/*********** viewpager **********/
	private HeadPicAdapter mAdapter;
	
	private ViewPager mViewPager;
	private View newsHead;

	/**
	 * Five page dots, so the indicator can mark only positions 0 to 4 as current.
	 */
	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	
	private ImageView mPage3;
	private ImageView mPage4;
	
	/**
	 * Index of the picture on screen; the page listener writes it on the UI thread and ScrollTask
	 * writes it on the scheduler thread.
	 */
	private int currentPhotoPosition;

	/**
	 * Created anew in each onStart and shut down in onStop, so auto-scrolling runs only while the
	 * activity is started.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	
	private TextView tvHeadPicTittle;
	
	/**
	 * totalPage from the last successful response, handed to the list so it can decide whether
	 * another page exists.
	 */
	private int total;

	/**
	 * 当前页
	 */
	private int begin = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);

		findView();

		// Without a network neither task runs, and the progress panel swaps its spinner for the
		// wifi icon and the no-signal text.
		if (NetUtil.checkNet(NewsActivity.this)) {

			new LoadNewsListTask().execute();
			new LoadHeadPicListTask().execute();

		} else {

			progressBar.setVisibility(View.GONE);
			ivWifi.setVisibility(View.VISIBLE);
			tvLoadMsg.setText(R.string.NoSignalException);
		}

	}

	private void findView() {

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);

		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("新闻资讯");

		progress = findViewById(R.id.progress);
		tvLoadMsg = (TextView) progress.findViewById(R.id.tvLoadMsg);
		progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
		ivWifi = (ImageView) progress.findViewById(R.id.ivWifi);

		lvNews = (ZYNRefreshListView2) findViewById(R.id.lvNews);
		lvNewsAdapter = new NewsListAdapter(NewsActivity.this, historyList, R.layout.lv_news_items);
		lvNews.setOnRefreshListViewListener(this);
		lvNews.setOnLoadMoreListViewListener(this);
		lvNews.setOnItemClickListener(this);
		// The carousel is inflated and added as a header before setAdapter, the order ListView
		// requires for header views on older platforms.
		newsHead = LayoutInflater.from(NewsActivity.this).inflate(R.layout.news_head, null);
		lvNews.addHeaderView(newsHead);	
		lvNews.setAdapter(lvNewsAdapter);
		
		/******** viewpager ********/
		
		mViewPager = (ViewPager) newsHead.findViewById(R.id.vpNews);
		// currentPhotoPosition is still 0 here and no adapter is set yet; the handler moves the
		// pager later.
		mViewPager.setCurrentItem(currentPhotoPosition);
	
		mPage0 = (ImageView) newsHead.findViewById(R.id.page0);
		mPage1 = (ImageView) newsHead.findViewById(R.id.page1);
		mPage2 = (ImageView) newsHead.findViewById(R.id.page2);
		mPage3 = (ImageView) newsHead.findViewById(R.id.page3);
		mPage4 = (ImageView) newsHead.findViewById(R.id.page4);
		
		tvHeadPicTittle = (TextView) newsHead.findViewById(R.id.tvHeadPicTittle);

		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			
			Intent intent = new Intent(this, NewsSearchActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {

		// After a one-second delay the page counter and accumulated list are reset, so the task
		// starts again from page 1; onRefreshComplete is called as soon as the task starts, not
		// when it finishes.
		lvNews.postDelayed(new Runnable() {

			@Override
			public void run() {

				begin = 1;
				appList.clear();
				new LoadNewsListTask().execute();
				lvNews.onRefreshComplete();
			}

		}, 1000);

	}

	@Override
	public void onLoadMore() {
		
		// Does not reset anything, so the task fetches page `begin` and appends it to appList.
		lvNews.postDelayed(new Runnable() {

			@Override
			public void run() {
				
				new LoadNewsListTask().execute();
			}

		}, 100);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// the list has two header rows before the news items
		int index = position - 2;
		if (index < 0 || index >= historyList.size()) {
			return;
		}

		// NewsBean is passed as an intent extra, so it must be Serializable or Parcelable.
		Intent intent = new Intent(this, NewsDetialActivity.class);
		intent.putExtra("newsBean", historyList.get(index));
		startActivity(intent);

	}

	/**
	 * Fetches one page ordered by addTime, newest first; its onPostExecute runs on the UI thread,
	 * where it may update the adapter and views.
	 */
	class LoadNewsListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			JSONObject object = null;

			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();

				parameters.add(new PostParameter("query.begin", begin));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("query.top", "2"));

				// A SystemException leaves object null, and onPostExecute handles that the same
				// way as a network failure.
				object = new BusinessHelper().call("news", "search", parameters);

			} catch (SystemException e) {

				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);

            if (result != null) {

                Log.i("result", "" + result);

                try {

                    // Example: with begin at 1 and 10 items returned, appList holds 10,
                    // historyList is refilled with those 10 and begin becomes 2; a following
                    // load-more appends page 2, so both lists hold 20.
                    if (result.getInt("status") == Constants.SUCCESS) {

                        List<NewsBean> newsList = NewsBean.constractList(result
                                .getJSONArray("newses"));
                        
                        total = result.getInt("totalPage");
                        appList.addAll(newsList);

                        // Cleared and refilled rather than reassigned, because the adapter was
                        // constructed with this same list object.
                        historyList.clear();
                        historyList.addAll(appList);

                        begin++;

                        lvNewsAdapter.notifyDataSetChanged();
						lvNews.setDateLoadMore(total);
                        lvNews.onLoadMoreComplete();
                        // The whole loading panel is hidden only on success; the failure branches
                        // keep it showing with a message.
                        progress.setVisibility(View.GONE);

                    } else {

                        tvLoadMsg.setText("暂时没有数据！");
                        progressBar.setVisibility(View.GONE);
                        lvNews.onLoadMoreComplete();
                    }

                } catch (JSONException e) {
                    tvLoadMsg.setText("暂时没有数据！");
                    progressBar.setVisibility(View.GONE);
                    lvNews.onLoadMoreComplete();
                } catch (SystemException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means doInBackground failed, so the user gets the no-signal toast
                // and the footer is released.
                Toast.makeText(NewsActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                lvNews.onLoadMoreComplete();
            }
		}

	}
	
	/**
	 * Fetches the newest items that have a head picture; it runs once, from onCreate.
	 */
	class LoadHeadPicListTask extends AsyncTask<Void, Void, JSONObject> {
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {

			JSONObject object = null;
			
			try {

				List<PostParameter> parameters = new ArrayList<PostParameter>();

				parameters.add(new PostParameter("query.hasHeadPic", "true"));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("query.top", 1));
				
				object = new BusinessHelper().call("news", "search", parameters);

			} catch (SystemException e) {

				e.printStackTrace();
			}
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);

            if (result != null) {

                Log.i("result", "" + result);
                
                try {
                	
                    if (result.getInt("status") == Constants.SUCCESS) {

                        List<NewsBean> newsList = NewsBean.constractList(result
                                .getJSONArray("newses"));
                        
                        headPicList.addAll(newsList);
                        tvHeadPicTittle.setVisibility(View.VISIBLE);
                        // Shows the first picture's title right away, so the header is labelled
                        // before any paging happens.
                        tvHeadPicTittle.setText(headPicList.get(0).getTitle());
                        
                        // The adapter is created only once and reads headPicList directly.
                        if (mAdapter == null) {
        					
        					mAdapter = new HeadPicAdapter(NewsActivity.this,
        							headPicList);
        					mViewPager.setAdapter(mAdapter);
        					mAdapter.notifyDataSetChanged();
        				}
                        
                        // Dots beyond the picture count are hidden. For example, 3 pictures hide
                        // dots 3 and 4 and keep 0 to 2; five or more pictures leave all five
                        // visible.
                        switch (headPicList.size()) {
						case 1:
							mPage3.setVisibility(View.GONE);
							mPage4.setVisibility(View.GONE);
							mPage2.setVisibility(View.GONE);
							mPage1.setVisibility(View.GONE);

							break;
						case 2:
							
							mPage3.setVisibility(View.GONE);
							mPage4.setVisibility(View.GONE);
							mPage2.setVisibility(View.GONE);
							break;
						case 3:
							
							mPage3.setVisibility(View.GONE);
							mPage4.setVisibility(View.GONE);
							break;
						case 4:
							
							mPage4.setVisibility(View.GONE);
							break;
						default:
							break;
						}
                        
                    }  else if (result.getInt("status") == Constants.FAIL) {
                    	
                    	// A FAIL status hides all five dots; any other non-success status changes
                    	// nothing.
                    	mPage3.setVisibility(View.GONE);
						mPage4.setVisibility(View.GONE);
						mPage2.setVisibility(View.GONE);
						mPage1.setVisibility(View.GONE);
						mPage0.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {

                } catch (SystemException e) {
                    e.printStackTrace();
                }
            }
		}

		
	}

	// listview头
	// ViewPager适配器
	private class HeadPicAdapter extends PagerAdapter {

		/**
		 * The same list object as the activity's headPicList, so getCount follows its size.
		 */
		private List<NewsBean> headPicList;

		public HeadPicAdapter(Context mContext, List<NewsBean> headPicList) {
			this.headPicList = headPicList;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added and returned as its key.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Builds one page: it inflates the picture layout, asks AsyncImageLoader for the
			// image, adds the view to the pager and returns the view itself as the key that
			// isViewFromObject compares by identity.
			final NewsBean headPicBean = headPicList.get(position);
			final View view = getLayoutInflater().inflate(R.layout.lv_headpic_items, null);
			final ImageView headPicView = (ImageView) view.findViewById(R.id.headPic);
			final View progress = view.findViewById(R.id.progress);
			
			// The URL is stored as a tag so the async callback can find this ImageView with
			// findViewWithTag; if nothing matches, the callback leaves the view alone.
			headPicView.setTag("http://img.example/resources" + headPicBean.getHeadPic());
			
			if (!Utils.isBlank("http://img.example/resources" + headPicBean.getHeadPic())) {

				// A cached drawable comes back at once; otherwise the callback later sets the
				// image, or keeps the progress view showing if no drawable arrived.
				Drawable cacheDrawable = AsyncImageLoader.getInstance()
						.loadDrawable("http://img.example/resources" + headPicBean.getHeadPic(),
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {

										ImageView ivImageView = (ImageView) headPicView
												.findViewWithTag(imageUrl);
										
										if (ivImageView != null
												&& imageDrawable != null) {

											ivImageView.setVisibility(View.VISIBLE);
											ivImageView
													.setImageDrawable(imageDrawable);

											progress.setVisibility(View.GONE);
										} else {

											if (ivImageView != null) {
												ivImageView.setVisibility(View.GONE);
											}
											progress.setVisibility(View.VISIBLE);
										}
									}

								});

				// On a cache hit the image shows immediately; on a miss the image is hidden and
				// progress shows until the callback runs.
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

			// Tapping a page opens the detail screen for that picture's news item, just as tapping
			// a list row does.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(NewsActivity.this, NewsDetialActivity.class);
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
	 
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		 
		@Override
		public void onPageSelected(int position) {
			// Stores the swiped-to position so auto-scroll continues from there.
			currentPhotoPosition = position;

			// Only positions 0 to 4 have a dot; any other position leaves the indicators
			// unchanged.
			switch (position) {
				case 0:
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
					mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage4.setImageDrawable(getResources().getDrawable(R.drawable.page));
					
					break;
				case 1:
					mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
					mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage4.setImageDrawable(getResources().getDrawable(R.drawable.page));
					
					break;
				case 2:
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
					mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage4.setImageDrawable(getResources().getDrawable(R.drawable.page));
					
					break;
				case 3:
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
					mPage4.setImageDrawable(getResources().getDrawable(R.drawable.page));
					
					break;
				case 4:
					mPage2.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage3.setImageDrawable(getResources().getDrawable(R.drawable.page));
					mPage4.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
					
					break;
		
				default:
					break;
				}
		}
	 
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			// arg0 is the leftmost visible page while a swipe is in progress, so the title follows
			// that page.
			tvHeadPicTittle.setText(headPicList.get(arg0).getTitle());
		}
		  
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		 
	}
	
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Runs on the scheduler thread and only computes the next index; the pager itself is
			// changed in the handler on the main thread.
			synchronized (mViewPager) {
				System.out.println("currentItem: " + currentPhotoPosition);
				// nothing to scroll until the head pictures are loaded
				if (headPicList.isEmpty()) {
					return;
				}
				// Wraps around the list. For example, with 3 pictures the index goes 0, 1, 2, 0.
				currentPhotoPosition = (currentPhotoPosition + 1) % headPicList.size();
				// The handler was created on the main thread, so this message is processed there.
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

	@Override
	protected void onStart() {
		
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes 5 seconds after start, then one every 5 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		// shutdown stops future ticks; onStart creates a new executor the next time.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Created by the field initializer during construction on the main thread, so it is bound to
	 * the main looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Reads the index that ScrollTask just advanced and shows that page and its title.
			mViewPager.setCurrentItem(currentPhotoPosition);
			tvHeadPicTittle.setText(headPicList.get(currentPhotoPosition).getTitle());
		};
	};

}

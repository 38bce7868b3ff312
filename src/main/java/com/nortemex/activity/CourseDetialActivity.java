/*
 * Shows one course's chapters and the selected chapter's comments on two pages, and lets a
 * logged-in user like a chapter, comment on it, play it and record viewing progress. onCreate
 * starts the chapter-list request; its success picks the first chapter, fills the intro header and
 * starts the chapter, comment and media-address requests. Tapping a chapter repeats that chain for
 * the tapped row. The shared fields ChapterID, nowChapterBean, MediaUrl and begin2 carry the
 * current chapter and comment page between these tasks. Playback schedules a delayed message whose
 * dialog saves progress from the chronometer, and a successful save reloads the chapter list.
 */
package com.nortemex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nortemex.Constants;
import com.nortemex.R;
import com.nortemex.SystemException;
import com.nortemex.adapter.ChapterCommentListAdapter;
import com.nortemex.adapter.ChapterListAdapter;
import com.nortemex.bean.ChapterBean;
import com.nortemex.bean.ChapterCommentBean;
import com.nortemex.helper.BusinessHelper;
import com.nortemex.internet.PostParameter;
import com.nortemex.util.AsyncImageLoader;
import com.nortemex.util.MediaUtil;
import com.nortemex.util.NetUtil;
import com.nortemex.util.SharedPref;
import com.nortemex.util.StringUtil;
import com.nortemex.widget.ZYNRefreshListView2;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity with a two-page ViewPager: page 0 is the comment list under a course intro header, page
 * 1 is the chapter list. It is its own click, chapter-row, pull-refresh and load-more listener.
 * The lint suppression covers the anonymous Handler field below.
 */
@SuppressLint("HandlerLeak")
public class CourseDetialActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,ZYNRefreshListView2.OnLoadMoreListViewListener,ZYNRefreshListView2.OnRefreshListViewListener {
	private ImageView headPic;
	private View progress, chapterCommentHead;
	private TextView tvTittle, title, hitCount, content, commentCount,btnComment,noData;
	private Chronometer chronometerCourse;
	private Button btnLeft, btnRight, btnCancel, btnSure, btnPlay, btnLike;
	private ListView lvChapter;
	private ZYNRefreshListView2 lvChapterComment;
	private ChapterListAdapter lvChapterAdapter;
	private ChapterCommentListAdapter lvCommentAdapter;
	private ViewPager mPager;
	private RadioButton mMessageButton;
	private RadioButton mThemeButton;
	private RadioGroup mTab;
	/**
	 * Index of the last selected pager page. onPageSelected reads it to decide whether a tab slide
	 * animation is built.
	 */
	private int currIndex = 0;
	/**
	 * Horizontal offset used as the far end of the tab slide animation.
	 */
	private int one;
	/**
	 * Total comment page count from the last successful comment search, handed to the list's
	 * load-more logic.
	 */
	private int total2;
	private int zero = 0;
	/**
	 * oldCourseID comes from the launching intent. ChapterID is the chapter now shown. MediaUrl is
	 * filled by LodeMediaAddressTask and reset to null whenever another chapter is chosen.
	 */
	private String MediaUrl, ChapterID, oldCourseID;
	/**
	 * Comment input panel on the comment page. It starts hidden, opens from btnComment, and is
	 * closed by btnCancel, by a successful post or by the back key.
	 */
	private LinearLayout popup;
	private EditText etContent;
	/**
	 * chapterList collects the first chapter search, and chapterHistoryList is the list the
	 * chapter adapter shows. Only the second one is refilled by RefreshChapterListTask.
	 */
	List<ChapterBean> chapterList = new ArrayList<ChapterBean>();
	List<ChapterBean> chapterHistoryList = new ArrayList<ChapterBean>();
	/**
	 * commentList gathers every loaded comment page, and commentHistoryList is the adapter's list,
	 * rebuilt from commentList after each page.
	 */
	List<ChapterCommentBean> commentList = new ArrayList<ChapterCommentBean>();
	List<ChapterCommentBean> commentHistoryList = new ArrayList<ChapterCommentBean>();
	/**
	 * Static drawable cache keyed by full image URL, shared by all instances and passed with
	 * maxSize to AsyncImageLoader.
	 */
	public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	public static int maxSize = 15;
	/**
	 * Created on the first comment post and reused for later ones.
	 */
	private ProgressDialog pd;
	private boolean playable;
	/**
	 * 记录加载第几页
	 */
	private int begin2 = 1;
	private TimerTask task;
	/**
	 * One Timer per activity, cancelled in onDestroy. Every play tap schedules a new one-shot task
	 * on it.
	 */
	private final Timer timer = new Timer();
	/**
	 * The chapter now shown. The handler reads its question flag, and ProgressSaveTask reads its
	 * total minutes.
	 */
	private ChapterBean nowChapterBean ;

	/**
	 * Views and listeners are set up before any request so the task callbacks find them ready.
	 * Loading only starts when a network is present; a mobile network adds a warning toast but
	 * still loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detial);
		oldCourseID = getIntent().getStringExtra("oldCourseID");
		
		findView();
		setListener();
		if (NetUtil.checkNet(this)) {
			if (NetUtil.isMobileNet(this)) {
				Toast.makeText(this, R.string.netToast, Toast.LENGTH_LONG)
						.show();
			}
			new LoadChapterListTask().execute();
			new LoadCourseBeanTask().execute();
		} else {
			Toast.makeText(this, R.string.NoSignalException, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Finds and wires every view. The intro fields (title, hit count, content, comment count, like
	 * and comment buttons) live in the header inflated into the comment list, so they are looked
	 * up on that header rather than on the activity layout.
	 */
	private void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.INVISIBLE);
		tvTittle = (TextView) findViewById(R.id.tvTittle);
		tvTittle.setText("课程详情");
		progress = findViewById(R.id.progress);
		mTab = (RadioGroup) findViewById(R.id.message_radiogroup);
		mMessageButton = (RadioButton) findViewById(R.id.message_system);
		mThemeButton = (RadioButton) findViewById(R.id.message_theme);
		headPic = (ImageView) findViewById(R.id.headPic);
		noData = (TextView) findViewById(R.id.noData);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);
		mThemeButton.setTextColor(Color.BLACK);
		mPager = (ViewPager) findViewById(R.id.vpSMessage);
		LayoutInflater mLi = LayoutInflater.from(this);
		View commentView = mLi.inflate(R.layout.course_comment, null);
		View chapterView = mLi.inflate(R.layout.course_chapter, null);
		lvChapter = (ListView) chapterView.findViewById(R.id.lvChapter);
		lvChapter.setOnItemClickListener(this);
		lvChapterComment = (ZYNRefreshListView2) commentView
				.findViewById(R.id.lvChapterComment);
		chapterCommentHead = LayoutInflater.from(this).inflate(
				R.layout.course_intro, null);
		// The header goes in before setAdapter, which older ListView versions require.
		lvChapterComment.addHeaderView(chapterCommentHead);
		// The adapter is bound to commentHistoryList, so comment updates change that list in place
		// and then call notifyDataSetChanged.
		lvCommentAdapter = new ChapterCommentListAdapter(this,
				commentHistoryList, R.layout.lv_comment_items);
		lvChapterComment.setAdapter(lvCommentAdapter);
		lvChapterComment.setOnRefreshListViewListener(this);
		lvChapterComment.setOnLoadMoreListViewListener(this);
		title = (TextView) chapterCommentHead.findViewById(R.id.title);
		hitCount = (TextView) chapterCommentHead.findViewById(R.id.hitCount);
		content = (TextView) chapterCommentHead.findViewById(R.id.content);
		commentCount = (TextView) chapterCommentHead
				.findViewById(R.id.commentCount);
		btnComment = (TextView) chapterCommentHead.findViewById(R.id.btnComment);
		btnComment.setOnClickListener(this);
		btnLike = (Button) chapterCommentHead.findViewById(R.id.btnLike);
		btnLike.setOnClickListener(this);
		popup = (LinearLayout) commentView.findViewById(R.id.popup_window);
		popup.setVisibility(View.GONE);
		btnCancel = (Button) commentView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnSure = (Button) commentView.findViewById(R.id.btnSure);
		btnSure.setOnClickListener(this);
		etContent = (EditText) commentView.findViewById(R.id.etContent);
		chronometerCourse = (Chronometer) findViewById(R.id.chronometerCourse);
		// The order here fixes page indexes: comments at 0 and chapters at 1, matching the
		// message_system and message_theme buttons.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(commentView);
		views.add(chapterView);
		// Serves the two prebuilt views. instantiateItem attaches a view and returns the view
		// itself as the key, which is why isViewFromObject can compare by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(views.get(arg1));
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(views.get(arg1));
				return views.get(arg1);
			}

		};
		mPager.setAdapter(mPagerAdapter);

	}

	/**
	 * Keeps pager and radio group in step both ways. A page swipe checks the matching button, and
	 * a button check moves the pager. The nested call lands on the page already shown.
	 */
	private void setListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				Animation animation = null;

				switch (arg0) {

				case 0:

					mMessageButton.setTextColor(Color.rgb(130, 156, 12));
					mMessageButton.setChecked(true);
					// A slide animation is only built when arriving from the other page, and the
					// other button's text goes back to black at that point.
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
						mThemeButton.setTextColor(Color.BLACK);
					}
					break;
				case 1:
					mThemeButton.setTextColor(Color.rgb(130, 156, 12));
					mThemeButton.setChecked(true);
					if (currIndex == 0) {
						animation = new TranslateAnimation(zero, one, 0, 0);
						mMessageButton.setTextColor(Color.BLACK);
					}
					break;
				default:
					break;
				}
				// currIndex is updated so the next page change knows which side it came from.
				currIndex = arg0;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(150);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Button clicks drive the pager. Index 0 is comments and index 1 is chapters, as ordered
		// in findView.
		mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.message_system:
					mPager.setCurrentItem(0);
					break;
				case R.id.message_theme:
					mPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Single click handler for the activity's buttons and for the buttons inside the comment page
	 * and intro header, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			Intent intent = new Intent(this, MyDownloadActivity.class);
			startActivity(intent);
			break;
		case R.id.btnPlay:
			// MediaUrl stays null until LodeMediaAddressTask succeeds for the current chapter, so a
			// tap before then only shows the broken-link toast.
			if (MediaUrl == null) {
				playable = false;
				Toast.makeText(this, "该视频链接已损坏!", Toast.LENGTH_LONG).show();
				break;
			}
			// From here MediaUrl is known to be set, so playback starts at once.
			playable = true;
			MediaUtil.MediaPlay(this, MediaUrl);
			if (playable && SharedPref.checkLogin(this)) {
				// The task runs on the Timer's background thread, so it only posts message 1 to
				// the handler. The dialog and chronometer work then happen on the main thread 2000
				// ms after playback starts.
				task = new TimerTask()
		        {
		            @Override
		            public void run()
		            {
		                Message message = new Message();
		                message.what = 1;
		                handler.sendMessage(message);
		            }
		        };
		        this.timer.schedule(task, 2000);
			}
			break;
		// Liking needs a login; without one the login screen opens instead.
		case R.id.btnLike:
			if (SharedPref.checkLogin(this)) {
				if (NetUtil.checkNet(this))
					new LikeTask().execute();
				else
					Toast.makeText(this, R.string.NoSignalException,
							Toast.LENGTH_LONG).show();
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		// Only opens the input panel; the post itself is sent from btnSure.
		case R.id.btnComment:
			if (SharedPref.checkLogin(this)) {
				popup.setVisibility(View.VISIBLE);
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}

			break;
		case R.id.btnCancel:
			popup.setVisibility(View.GONE);
			break;
		// The text is trimmed and blank input is refused with a toast. The comment is tied to the
		// ChapterID current at the moment of the tap.
		case R.id.btnSure:
			if (SharedPref.checkLogin(this)) {
				String content = etContent.getText().toString().trim();
				if (StringUtil.isBlank(content)) {
					Toast.makeText(this, "请输入评论!", Toast.LENGTH_LONG).show();
					break;
				}
				if (NetUtil.checkNet(this)) {
					new ChapterCommentTask(content, ChapterID).execute();
				} else {
					Toast.makeText(this, R.string.NoSignalException,
							Toast.LENGTH_LONG).show();
				}
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Posts course/view for oldCourseID, with an empty access token when logged out. On success it
	 * only logs; nothing in the UI uses the reply, and a JSON error is ignored.
	 */
	class LoadCourseBeanTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				if (SharedPref.checkLogin(CourseDetialActivity.this)) {
					parameters.add(new PostParameter("accessToken",
							SharedPref.getToken(CourseDetialActivity.this)));
				} else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				parameters.add(new PostParameter("id", oldCourseID));
				return new BusinessHelper().call("course", "view", parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						Log.i("课堂对象", "成功");
					}

				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Searches the course's chapters, newest addTime first, with a page size of 999 so one call
	 * returns the whole list. Its success is what starts every per-chapter request.
	 */
	class LoadChapterListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				if (SharedPref.checkLogin(CourseDetialActivity.this)) {
					parameters.add(new PostParameter("accessToken",
							SharedPref.getToken(CourseDetialActivity.this)));
				} else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("query.pagesize", "999"));
				parameters.add(new PostParameter("query.courseId", oldCourseID));

				return new BusinessHelper().call("course-chapter", "search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("result", result + "");
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						List<ChapterBean> templist = ChapterBean
								.constractList(result
										.getJSONArray("courseChapters"));
						// On the first run both lists are empty, so after these two lines each
						// holds exactly the server list.
						chapterList.addAll(templist);
						chapterHistoryList.addAll(chapterList);
						lvChapterAdapter = new ChapterListAdapter(
								CourseDetialActivity.this,
								R.layout.lv_chapter_items, chapterHistoryList);
						lvChapter.setAdapter(lvChapterAdapter);
						title.setText(chapterHistoryList.get(0).getTitle());
						hitCount.setText("播放数："
								+ chapterHistoryList.get(0).getHitCount() + "次");
						content.setText("简    介："
								+ chapterHistoryList.get(0).getContent());
						// The tag is the full image URL. The loader callback looks up headPic by
						// that tag, so an image that arrives after another chapter was picked no
						// longer matches and is dropped.
						headPic.setTag("http://app.courses.example/resources"
								+ chapterHistoryList.get(0).getHeadPic());
						Drawable cacheDrawable = AsyncImageLoader.getInstance()
								.loadSoftDrawable(
										imageCache,
										maxSize,
										"http://app.courses.example/resources"
												+ chapterHistoryList.get(0)
														.getHeadPic(),
										new AsyncImageLoader.ImageCallback() {
											@Override
											public void imageLoaded(
													Drawable imageDrawable,
													String imageUrl) {
												ImageView ivVideo = (ImageView) headPic
														.findViewWithTag(imageUrl);
												if (ivVideo != null) {
													if (imageDrawable != null) {
														ivVideo.setImageDrawable(imageDrawable);
													} else {
														ivVideo.setImageDrawable(null);
													}
												}
											}
										});
						// A non-null return is shown at once. Otherwise the old picture is cleared
						// and the view waits for the callback.
						if (cacheDrawable != null) {
							headPic.setImageDrawable(cacheDrawable);
						} else {
							headPic.setImageDrawable(null);
						}
						// ChapterID must be set before LodeMediaAddressTask runs, because that
						// task reads the field instead of taking an argument.
						ChapterID = chapterHistoryList.get(0).getId();
						nowChapterBean = chapterHistoryList.get(0);

						new LoadChapterBeanTask(ChapterID).execute();
						new LoadChapterCommentTask(ChapterID).execute();
						new LodeMediaAddressTask().execute();
					} else {
						mPager.setVisibility(View.GONE);
						noData.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CourseDetialActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Posts course-chapter/view for the given id; success is only logged.
	 */
	class LoadChapterBeanTask extends AsyncTask<Void, Void, JSONObject> {
		String id;

		public LoadChapterBeanTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				if (SharedPref.checkLogin(CourseDetialActivity.this)) {
					parameters.add(new PostParameter("accessToken",
							SharedPref.getToken(CourseDetialActivity.this)));
				} else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				parameters.add(new PostParameter("id", id));
				return new BusinessHelper().call("course-chapter", "view",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						Log.i("课件对象", "成功");
					}

				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * Loads one page of the chapter's comments, newest first. The page number is read from begin2
	 * when the background work runs, not when the task is made.
	 */
	class LoadChapterCommentTask extends AsyncTask<Void, Void, JSONObject> {
		String id;

		public LoadChapterCommentTask(String id) {
			this.id = id;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("query.begin", begin2));
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				if (SharedPref.checkLogin(CourseDetialActivity.this)) {
					parameters.add(new PostParameter("accessToken",
							SharedPref.getToken(CourseDetialActivity.this)));
				} else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				parameters.add(new PostParameter("chapterId", id));
				return new BusinessHelper().call("chapter-comment", "search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.i("评论result", result + "");
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						List<ChapterCommentBean> templist = ChapterCommentBean
								.constractList(result
										.getJSONArray("chapterComments"));
						// Example: page 1 returns 10 comments, so commentList and the shown list
						// hold 10 and begin2 becomes 2. A load-more then adds page 2 for 20 in
						// both. A refresh clears commentList first, so the next page replaces
						// rather than extends.
						total2 = result.getInt("totalPage");
						commentList.addAll(templist);
						commentHistoryList.clear();
						commentHistoryList.addAll(commentList);
						begin2++;
						if (lvCommentAdapter != null) {
							//把页数传过去
							lvChapterComment.setDateLoadMore(total2);
							lvChapterComment.onLoadMoreComplete();
						}
						// The count shown comes from the server's total field, not from the list
						// size.
						lvCommentAdapter.notifyDataSetChanged();
						commentCount.setText("共有" + result.getInt("total")
								+ "条评论");
						progress.setVisibility(View.GONE);
						// Every finished comment load switches back to the comment page.
						mPager.setCurrentItem(0);
					} else {
						// A non-success status empties the shown comments and sets the count text
						// to zero.
						if (lvCommentAdapter != null) {
							commentHistoryList.clear();
							lvCommentAdapter.notifyDataSetChanged();
						}
						commentCount.setText("共有0条评论");
						progress.setVisibility(View.GONE);
						mPager.setCurrentItem(0);
					}

				} catch (JSONException e) {
				} catch (SystemException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(CourseDetialActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
				// The load-more footer is ended here too, so the list does not stay in its loading
				// state after a failed page.
				lvChapterComment.onLoadMoreComplete();
				progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Saves one comment for a chapter. The comment text and chapter id are fixed when the task is
	 * built.
	 */
	class ChapterCommentTask extends AsyncTask<Void, Void, JSONObject> {
		String comment, id;

		public ChapterCommentTask(String comment, String id) {
			this.comment = comment;
			this.id = id;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is built once and reused for later posts.
			if (pd == null) {
				pd = new ProgressDialog(CourseDetialActivity.this);
				pd.setMessage("正在评论...");
			}
			pd.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter(
						"courseChapterComment.content", comment));
				parameters.add(new PostParameter(
						"courseChapterComment.courseChapter.id", id));
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(CourseDetialActivity.this)));
				return new BusinessHelper().call("chapter-comment", "save",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
			try {
				if (result != null) {
					int status = result.getInt("status");
					// On success the server message is shown, the panel closes and onRefresh
					// reloads comments from page 1, so the new comment appears.
					if (status == Constants.SUCCESS) {
						Toast.makeText(CourseDetialActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						popup.setVisibility(View.GONE);
						onRefresh();
					} else {
						Toast.makeText(CourseDetialActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Runs on pull-to-refresh and after a successful comment post. onRefreshComplete is called
	 * right after the task starts, not when it finishes.
	 */
	@Override
	public void onRefresh() {
		// Waits 1000 ms before reloading. The page is reset and the loaded pages dropped before the
		// task starts, so the reload begins at page 1 and replaces them.
		lvChapterComment.postDelayed(new Runnable() {
			@Override
			public void run() {
				begin2 = 1;
				commentList.clear();
				new LoadChapterCommentTask(ChapterID).execute();
				lvChapterComment.onRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * After 100 ms, fetches the next page for the current chapter. begin2 is not reset here, so
	 * the result is appended.
	 */
	@Override
	public void onLoadMore() {
		lvChapterComment.postDelayed(new Runnable() {
			@Override
			public void run() {
				new LoadChapterCommentTask(ChapterID).execute();
			}
		}, 100);
	}

	/**
	 * Likes the current chapter; the parameter key is "Id" as written. On success the button shows
	 * its pressed image and is disabled, so it cannot be sent again from this screen.
	 */
	class LikeTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("Id", ChapterID));
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(CourseDetialActivity.this)));
				return new BusinessHelper().call("course-chapter", "like",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						btnLike.setBackgroundResource(R.drawable.course_detial_like_pressed);
						btnLike.setEnabled(false);
						Toast.makeText(CourseDetialActivity.this, "收藏成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(CourseDetialActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Asks course-chapter/play for the current chapter. On success MediaUrl becomes the resources
	 * base URL plus the returned msg path; a failure only shows msg and leaves MediaUrl as it was.
	 */
	class LodeMediaAddressTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				parameters.add(new PostParameter("id", ChapterID));
				if (SharedPref.checkLogin(CourseDetialActivity.this)) {
					parameters.add(new PostParameter("accessToken",
							SharedPref.getToken(CourseDetialActivity.this)));
				} else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				return new BusinessHelper().call("course-chapter", "play",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						MediaUrl = "http://app.courses.example/resources" + result.getString("msg");
					} else {
						Toast.makeText(CourseDetialActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * arg2 indexes chapterHistoryList directly, since the chapter list has no header row. The
	 * header fields, picture and highlighted row are updated for that chapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		title.setText(chapterHistoryList.get(arg2).getTitle());
		hitCount.setText("播放数：" + chapterHistoryList.get(arg2).getHitCount()
				+ "次");
		content.setText("简    介："
				+ chapterHistoryList.get(arg2).getContent());
		// Tells the adapter which row is now current.
		lvChapterAdapter.SetNowPosition(arg2);
		final String imageTag = "http://app.courses.example/resources"
				+ chapterHistoryList.get(arg2).getHeadPic();
		headPic.setTag(imageTag);
		Drawable cacheDrawable = AsyncImageLoader.getInstance()
				.loadSoftDrawable(
						imageCache,
						maxSize,
						"http://app.courses.example/resources"
								+ chapterHistoryList.get(arg2).getHeadPic(),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView ivVideo = (ImageView) headPic
										.findViewWithTag(imageUrl);
								if (ivVideo != null) {
									if (imageDrawable != null) {
										ivVideo.setImageDrawable(imageDrawable);
									} else {
										ivVideo.setImageDrawable(null);
									}
								}
							}
						});
		if (cacheDrawable != null) {
			headPic.setImageDrawable(cacheDrawable);
		} else {
			headPic.setImageDrawable(null);
		}
		// The shared current-chapter fields are switched before the tasks below read them.
		ChapterID = chapterHistoryList.get(arg2).getId();
		nowChapterBean = chapterHistoryList.get(arg2);
		// Cleared so Play cannot use the previous chapter's URL before the new address arrives.
		MediaUrl = null;
		Log.i("ChapterID+++++++==", ChapterID);

		// Comment paging starts over for the new chapter, so its first page replaces the old
		// comments.
		begin2 = 1;
		commentList.clear();
		new LoadChapterCommentTask(ChapterID).execute();
		new LoadChapterBeanTask(ChapterID).execute();
		new LodeMediaAddressTask().execute();
	}

	/**
	 * Cancelling the timer drops any pending play task, so no dialog message is posted after the
	 * activity ends.
	 */
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Back first closes an open comment panel and only finishes the activity when the panel is
	 * hidden.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popup.getVisibility() == View.VISIBLE)
				popup.setVisibility(View.GONE);
			else
				finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Click listener that moves the pager to a fixed page index given at construction.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}
	
	
	/**
	 * Created during field setup on the main thread, so its messages run there. It ignores
	 * msg.what. Each message restarts the chronometer from zero and shows a prompt; every button
	 * in both prompts saves progress when online.
	 */
	Handler handler = new Handler()
    { 
        @Override
        public void handleMessage(Message msg)
        {
        	// hasQuestion is compared as the string "true"; any other value takes the no-exercise
        	// branch.
        	if(nowChapterBean.getHasQuestion().equals("true")){
        		chronometerCourse.setBase(SystemClock.elapsedRealtime());
    			chronometerCourse.start();
    			Dialog dialog = new AlertDialog.Builder(CourseDetialActivity.this)  
    			// 设置对话框的标题  
    			.setTitle("提示")  
    			// 设置对话框显示的内容  
    			.setMessage("开始做习题吗?")  
    			// 设置对话框的按钮  
    			.setPositiveButton("开始", new DialogInterface.OnClickListener() {  
    			    @Override  
    			    public void onClick(DialogInterface dialog, int which) {

    			    	if(NetUtil.checkNet(CourseDetialActivity.this)){
    			    		// The save is only started, not awaited, and the question screen opens
    			    		// even when offline.
    			    		new ProgressSaveTask().execute();
    			    	}else{
    			    		Toast.makeText(CourseDetialActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
    			    	}
    			    	Intent intent = new Intent(CourseDetialActivity.this,
    			    			CourseQuestionActivity.class);
    			    	intent.putExtra("chapterID", ChapterID);
    					startActivity(intent);
    			        dialog.dismiss();  
    			    }  

    			}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {  
    			    @Override
    			    public void onClick(DialogInterface dialog, int whichButton) {  
    			    	if(NetUtil.checkNet(CourseDetialActivity.this)){
    			    		new ProgressSaveTask().execute();
    			    	}else{
    			    		Toast.makeText(CourseDetialActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
    			    	}
    			        dialog.dismiss();  
    			    }  
    			}).create();  
    			// Outside taps do not close the dialog, but the back key still can, and then no
    			// progress save is started.
    			dialog.setCanceledOnTouchOutside(false);
    			dialog.show();
        	}else{
        		chronometerCourse.setBase(SystemClock.elapsedRealtime());
    			chronometerCourse.start();
    			Dialog dialog = new AlertDialog.Builder(CourseDetialActivity.this)  
    			// 设置对话框的标题  
    			.setTitle("提示")  
    			// 设置对话框显示的内容  
    			.setMessage("本视频暂无习题")  
    			// 设置对话框的按钮  
    			.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
    			    @Override
    			    public void onClick(DialogInterface dialog, int whichButton) {  
    			    	if(NetUtil.checkNet(CourseDetialActivity.this)){
    			    		new ProgressSaveTask().execute();
    			    	}else{
    			    		Toast.makeText(CourseDetialActivity.this, R.string.NoSignalException, Toast.LENGTH_LONG).show();
    			    	}
    			        dialog.dismiss();  
    			    }  
    			}).create();  
    			dialog.setCanceledOnTouchOutside(false);
    			dialog.show();
        	}
        	
            super.handleMessage(msg);
        }
	};
	
	/**
	 * Sends the course id, chapter id, watched seconds and the chapter's total minutes to
	 * course-result/save. On success it sets RESULT_OK for the caller and reloads the chapter
	 * list.
	 */
	class ProgressSaveTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				// The chronometer text is parsed as [hours:]minutes:seconds. For example, "02:35" gives
				// 2 * 60 + 35 = 155 seconds, which is sent as 156.
				String text = chronometerCourse.getText().toString().trim();
				String[] stime = text.split(":");
				int time = 0;
				// The running total is multiplied by 60 before each field is added, so "1:02:03"
				// gives (1 * 60 + 2) * 60 + 3 = 3723 seconds.
				for (String field : stime) {
					time = time * 60 + Integer.parseInt(field);
				}
				parameters.add(new PostParameter("courseResult.course.id",
						oldCourseID));
				parameters.add(new PostParameter(
						"courseResult.courseChapter.id", ChapterID));
				System.out.println("看的时间：" + (time+1) + "\n"+"总时间："+nowChapterBean.getTotalMin());
				parameters.add(new PostParameter("courseResult.chapterProgress",
						time+1));
				// The total sent is the chapter's own total-minutes value, not a figure computed
				// here.
				parameters
						.add(new PostParameter("courseResult.time", nowChapterBean.getTotalMin()));
				parameters.add(new PostParameter("accessToken", SharedPref
						.getToken(CourseDetialActivity.this)));
				return new BusinessHelper().call("course-result", "save",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						setResult(RESULT_OK);
						new RefreshChapterListTask().execute();
					} else {
						Toast.makeText(CourseDetialActivity.this,
								result.getString("msg"), Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Fetches the chapter list again after a progress save. The selected chapter, ChapterID and
	 * chapterList stay as they were.
	 */
	class RefreshChapterListTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				List<PostParameter> parameters = new ArrayList<PostParameter>();
				if (SharedPref.checkLogin(CourseDetialActivity.this)) {
					parameters.add(new PostParameter("accessToken",
							SharedPref.getToken(CourseDetialActivity.this)));
				} else {
					parameters.add(new PostParameter("accessToken", ""));
				}
				// The same page size as LoadChapterListTask, so the refilled list keeps every chapter.
				parameters.add(new PostParameter("query.order", "addTime"));
				parameters.add(new PostParameter("query.desc", "true"));
				parameters.add(new PostParameter("query.pagesize", "999"));
				parameters.add(new PostParameter("query.courseId", oldCourseID));

				return new BusinessHelper().call("course-chapter", "search",
						parameters);
			} catch (SystemException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					int status = result.getInt("status");
					if (status == Constants.SUCCESS) {
						List<ChapterBean> templist = ChapterBean
								.constractList(result
										.getJSONArray("courseChapters"));
						// The list given to the adapter is refilled in place, so
						// notifyDataSetChanged is enough to redraw it. A failed reply leaves the
						// old rows showing.
						chapterHistoryList.clear();

						chapterHistoryList.addAll(templist);
						lvChapterAdapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
				} catch (SystemException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

/*
 * Tests Home's headline pager and tab badges, the back key on Home, the news list with paging,
 * refresh and failures, search, the news detail and its comments. Most screens are built through
 * open(), which also waits for the AsyncTasks they start, and next() asserts which activity a tap
 * started and returns its intent so the following screen can be built from it. later() moves the
 * main looper's clock for work posted with a delay, such as paging and reloads. Tests log in
 * through logIn() and make the server fail through TestSupport.setServerDown, which reset() undoes
 * before each test.
 */
package com.nortemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortemex.activity.CommentActivity;
import com.nortemex.activity.CourseActivity;
import com.nortemex.activity.ExamActivity;
import com.nortemex.activity.HomeActivity;
import com.nortemex.activity.LoginActivity;
import com.nortemex.activity.NewsActivity;
import com.nortemex.activity.NewsDetialActivity;
import com.nortemex.activity.NewsSearchActivity;
import com.nortemex.bean.CommentBean;
import com.nortemex.bean.NewsBean;
import com.nortemex.bean.UserBean;
import com.nortemex.util.SharedPref;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Home headlines and badges, leaving Home, the news list, a news item and its comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * The application context, through which logIn() saves the token and user that the screens
	 * then read.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * The wait follows setup because the screens start their loads while being set up, and those
	 * AsyncTasks and their main-thread results must finish before any view is checked.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.waitForTasks();
		return activity;
	}

	/**
	 * Consumes the next started intent, so each call checks one start; a null intent fails with
	 * the name of the screen it was expected from.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Advances the main looper's clock by ms so runnables posted with that delay run, then waits
	 * for any tasks they start.
	 */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		TestSupport.waitForTasks();
	}

	/**
	 * Logs in without the login screen: a fresh token for the seeded student and a UserBean whose
	 * nickname is what a posted comment shows.
	 */
	private void logIn() {
		SharedPref.setToken(ctx, TestSupport.tokenFor("student"));
		SharedPref.setUserBean(ctx, new UserBean("1", "student", "小王", "/images/avatar.png", "student@example.com",
				"王小明", "13800000001", "", "true", "1995-6-18", "北京市朝阳区", "0", "2024-03-01 10:00:00"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The titles of the data rows of a list, whatever header and footer rows it has. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Walks every position, headers and footers included, but keeps only NewsBean titles and
		// CommentBean contents, so other rows are skipped.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof NewsBean) titles.add(((NewsBean) item).getTitle());
			if (item instanceof CommentBean) titles.add(((CommentBean) item).getContent());
		}
		return titles;
	}

	private static void drag(View view, int fromY, int toY) {
		// All events share one timestamp; with fromY 10 and toY 1500 the moves go 10, 110, ...
		// 1410, fifteen in all, then the up event lands at 1500.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int y = fromY; y <= toY; y += 100)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void homeHeadlinesShowTheThreeNewestPicturesAndOpenTheirNews() {
		HomeActivity home = open(HomeActivity.class, new Intent(ctx, HomeActivity.class));
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpAdvHome);
		// The headline pager holds three pages and shows the first one's title; page0 to page2 are
		// visible while page3 and page4 are gone.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("今日金价快讯：避险需求升温", text(home, R.id.tvHeadPicTittle));
		assertEquals(View.VISIBLE, shown(home, R.id.tvHeadPicTittle));
		for (int id : new int[] {R.id.page0, R.id.page1, R.id.page2})
			assertEquals(View.VISIBLE, shown(home, id));
		assertEquals(View.GONE, shown(home, R.id.page3));
		assertEquals(View.GONE, shown(home, R.id.page4));

		// Tapping the first headline page opens NewsDetialActivity with news 7's NewsBean in the
		// newsBean extra.
		pager.getChildAt(0).performClick();
		NewsBean bean = (NewsBean) next(home, NewsDetialActivity.class).getSerializableExtra("newsBean");
		assertEquals("7", bean.getId());
		assertEquals("/images/news7.png", bean.getHeadPic());
	}

	@Test
	public void badgesShowNewItemsAndATapHidesThemAndRecordsTheCheck() {
		logIn();
		HomeActivity home = open(HomeActivity.class, new Intent(ctx, HomeActivity.class));
		// Each row is a tab's button, badge icon and badge count; totals and screens hold, at the
		// same index, the expected count and the activity that tab opens.
		int[][] tabs = {{R.id.llNews, R.id.ivMessageNews, R.id.tvMessageNews}, {R.id.llCourse, R.id.ivMessageCourse,
				R.id.tvMessageCourse}, {R.id.llExam, R.id.ivMessageExam, R.id.tvMessageExam}};
		String[] totals = {"3", "8", "8"};
		Class<?>[] screens = {NewsActivity.class, CourseActivity.class, ExamActivity.class};
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(View.VISIBLE, shown(home, tabs[i][1]));
			assertEquals(totals[i], text(home, tabs[i][2]));
			assertEquals(R.drawable.com_tencent_open_qz_bg_tabbar_indicator1,
					shadowOf(((ImageView) home.findViewById(tabs[i][1])).getBackground()).getCreatedFromResId());
			// Tapping a tab starts its screen and hides both its badge icon and its count on Home.
			home.findViewById(tabs[i][0]).performClick();
			next(home, screens[i]);
			assertEquals(View.GONE, shown(home, tabs[i][1]));
			assertEquals(View.GONE, shown(home, tabs[i][2]));
		}
		assertFalse(SharedPref.IsCheckedNews(ctx));
		assertFalse(SharedPref.IsCheckedCourse(ctx));
		assertFalse(SharedPref.IsCheckedExam(ctx));
	}

	@Test
	public void aGuestGetsOnlyTheNewsBadge() {
		HomeActivity home = open(HomeActivity.class, new Intent(ctx, HomeActivity.class));
		// Without a login only the news count is shown; the course and exam badges stay gone.
		assertEquals("3", text(home, R.id.tvMessageNews));
		assertEquals(View.GONE, shown(home, R.id.ivMessageCourse));
		assertEquals(View.GONE, shown(home, R.id.ivMessageExam));
	}

	@Test
	public void theFirstBackOnHomeAsksForASecond() {
		HomeActivity home = open(HomeActivity.class, new Intent(ctx, HomeActivity.class));
		// One back press only shows the toast and keeps Home open.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键,可直接退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void newsListPagesNewestFirstAndRefreshesWithoutDuplicates() {
		NewsActivity news = open(NewsActivity.class, new Intent(ctx, NewsActivity.class));
		ListView list = (ListView) news.findViewById(R.id.lvNews);
		// The first page lists the newest items first, and the progress view is hidden once it has
		// loaded.
		assertEquals(Arrays.asList("今日金价快讯：避险需求升温", "平台新版学习功能上线通知"), titles(list).subList(0, 2));
		assertEquals(View.GONE, shown(news, R.id.progress));

		// scrolled to its end, the load-more footer is in view and page 2 follows 100 ms later
		list.setSelection(list.getCount() - 1);
		later(100);
		assertEquals(Arrays.asList("今日金价快讯：避险需求升温", "平台新版学习功能上线通知", "铂金价格创年内新高", "美联储议息会议前瞻"),
				titles(list).subList(0, 4));

		// pulled down past the header from the top, the list reloads page 1 after 1 s
		list.setSelection(0);
		// The wait lets the jump back to the top settle before the drag, as the pull must begin at
		// the top to reload.
		TestSupport.waitForTasks();
		drag(list, 10, 1500);
		later(1000);
		// The first two rows are page 1's again, not page 2's added in front.
		assertEquals(Arrays.asList("今日金价快讯：避险需求升温", "平台新版学习功能上线通知"), titles(list).subList(0, 2));
	}

	@Test
	public void offlineTheNewsListShowsTheWifiIcon() {
		// A null active network makes ConnectivityManager report no connection, so the list shows
		// the no-signal text and the Wi-Fi icon.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NewsActivity news = open(NewsActivity.class, new Intent(ctx, NewsActivity.class));
		assertEquals(ctx.getString(R.string.NoSignalException), text(news, R.id.tvLoadMsg));
		assertEquals(View.VISIBLE, shown(news, R.id.ivWifi));
		assertEquals(View.GONE, shown(news, R.id.progress_bar));
	}

	@Test
	public void aFailedNewsListLoadIsToldAndEndsTheSpinner() {
		// With the server down from the start, the first load fails with a toast and the progress
		// bar is hidden.
		TestSupport.setServerDown(true);
		NewsActivity news = open(NewsActivity.class, new Intent(ctx, NewsActivity.class));
		assertEquals(ctx.getString(R.string.NoSignalException), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shown(news, R.id.progress_bar));
	}

	@Test
	public void aFailedNextNewsPageEndsTheFooterOnceAndATapRetriesIt() {
		NewsActivity news = open(NewsActivity.class, new Intent(ctx, NewsActivity.class));
		ListView list = (ListView) news.findViewById(R.id.lvNews);
		// The server goes down only after page 1 has loaded, so just the next page fails.
		TestSupport.setServerDown(true);
		list.setSelection(list.getCount() - 1);
		later(1000);
		// A second of clock yields exactly one failure toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("加载更多", text(news, R.id.xlistview_footer_hint_textview));
		TestSupport.setServerDown(false);
		((View) news.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		later(100);
		assertEquals(4, titles(list).size());
	}

	@Test
	public void searchListsMatchingNewsAndOpensOne() {
		NewsActivity news = open(NewsActivity.class, new Intent(ctx, NewsActivity.class));
		news.findViewById(R.id.btnRight).performClick();
		NewsSearchActivity search = open(NewsSearchActivity.class, next(news, NewsSearchActivity.class));
		((EditText) search.findViewById(R.id.etSearch)).setText("金价");
		TestSupport.waitForTasks();
		ListView list = (ListView) search.findViewById(R.id.lvSearch);
		assertEquals(Arrays.asList("今日金价快讯：避险需求升温", "铂金价格创年内新高", "贵金属市场周报：金价震荡上行"), titles(list));
		// Position 2 is the third match, news 1.
		list.performItemClick(null, 2, 2);
		assertEquals("1", ((NewsBean) next(search, NewsDetialActivity.class).getSerializableExtra("newsBean")).getId());
	}

	@Test
	public void aNewsRowOpensItsTitleAndContent() {
		NewsActivity news = open(NewsActivity.class, new Intent(ctx, NewsActivity.class));
		ListView list = (ListView) news.findViewById(R.id.lvNews);
		// Position 3 here is the second data row, since list positions also count rows that
		// titles() skips.
		list.performItemClick(null, 3, 3);
		NewsDetialActivity detail = open(NewsDetialActivity.class, next(news, NewsDetialActivity.class));
		assertEquals("平台新版学习功能上线通知", text(detail, R.id.tvTittle));
		// The content is loaded as HTML data with a base URL rather than by URL, so the check
		// reads the last loadDataWithBaseURL call.
		String html = shadowOf((WebView) detail.findViewById(R.id.wvBangQu)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("新版本上线了课程学习进度"));
	}

	/** NewsDetialActivity's comment button, as a reader reaches the comments of the news shown. */
	private static CommentActivity commentsOf(Intent toDetail) {
		NewsDetialActivity detail = open(NewsDetialActivity.class, toDetail);
		detail.findViewById(R.id.btnComment).performClick();
		// The comment screen is opened from the intent the button started, so it gets whatever
		// news the detail screen passes on.
		return open(CommentActivity.class, next(detail, CommentActivity.class));
	}

	@Test
	public void aHeadlinesCommentsListNewestFirstAndAGuestIsSentToLogin() {
		HomeActivity home = open(HomeActivity.class, new Intent(ctx, HomeActivity.class));
		((ViewPager) home.findViewById(R.id.vpAdvHome)).getChildAt(0).performClick();
		CommentActivity comments = commentsOf(next(home, NewsDetialActivity.class));
		ListView list = (ListView) comments.findViewById(R.id.lvComment);
		assertEquals(Arrays.asList("短线注意回调风险。", "金价还能涨多少？", "快讯很及时。", "建议设置好止损再操作。", "学习了，谢谢分享。"),
				titles(list));
		// News 7's five comments are listed newest first and the empty-list label is hidden.
		assertEquals(View.GONE, shown(comments, R.id.tvNoComment));

		comments.findViewById(R.id.btnAddComment).performClick();
		// The add button shows the popup, and a guest's submit then starts LoginActivity instead
		// of posting.
		assertEquals(View.VISIBLE, shown(comments, R.id.popup_window));
		((EditText) comments.findViewById(R.id.etContent)).setText("看好后市");
		comments.findViewById(R.id.btnSure).performClick();
		next(comments, LoginActivity.class);
	}

	@Test
	public void aLoggedInUserPostsAndSeesTheComment_blankIsRefused() {
		logIn();
		NewsSearchActivity search = open(NewsSearchActivity.class, new Intent(ctx, NewsSearchActivity.class));
		((EditText) search.findViewById(R.id.etSearch)).setText("周报");
		TestSupport.waitForTasks();
		((ListView) search.findViewById(R.id.lvSearch)).performItemClick(null, 0, 0);
		CommentActivity comments = commentsOf(next(search, NewsDetialActivity.class));
		// This search's first match has no comments yet, so the empty label is visible.
		assertEquals(View.VISIBLE, shown(comments, R.id.tvNoComment));

		comments.findViewById(R.id.btnAddComment).performClick();
		((EditText) comments.findViewById(R.id.etContent)).setText("   ");
		comments.findViewById(R.id.btnSure).performClick();
		// Blank input is refused with a toast before any request.
		assertEquals("请输入评论!", ShadowToast.getTextOfLatestToast());

		((EditText) comments.findViewById(R.id.etContent)).setText("周报很有用");
		comments.findViewById(R.id.btnSure).performClick();
		TestSupport.waitForTasks();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// A successful post closes the popup; the list reloads a second later, hence later(1000).
		assertEquals(View.GONE, shown(comments, R.id.popup_window));
		later(1000);
		ListView list = (ListView) comments.findViewById(R.id.lvComment);
		assertEquals(Arrays.asList("周报很有用"), titles(list));
		// Position 1 holds the new comment, carrying the nickname from logIn()'s UserBean.
		assertEquals("小王", ((CommentBean) list.getItemAtPosition(1)).getNickname());
		assertEquals(View.GONE, shown(comments, R.id.tvNoComment));
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void commentsThatFailToLoadAreToldAndStopLoading() {
		HomeActivity home = open(HomeActivity.class, new Intent(ctx, HomeActivity.class));
		((ViewPager) home.findViewById(R.id.vpAdvHome)).getChildAt(0).performClick();
		NewsDetialActivity detail = open(NewsDetialActivity.class, next(home, NewsDetialActivity.class));
		detail.findViewById(R.id.btnComment).performClick();
		// The server goes down after the detail screen has loaded, so only the comment list's
		// request fails.
		TestSupport.setServerDown(true);
		CommentActivity comments = open(CommentActivity.class, next(detail, CommentActivity.class));
		assertEquals(ctx.getString(R.string.NoSignalException), ShadowToast.getTextOfLatestToast());
		// The failure is shown in a toast and the progress view is hidden rather than left
		// spinning.
		assertEquals(View.GONE, shown(comments, R.id.progress));
	}
}

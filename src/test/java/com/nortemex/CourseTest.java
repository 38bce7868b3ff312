/*
 * Tests the course list, search, chapter detail, video play with saved progress, exercises,
 * comments and like screens under Robolectric. login writes a token and a UserBean straight into
 * SharedPref instead of using the login screen, and actions after it run as that user, even on a
 * screen opened as a guest. Rows are read through row, which forces a tall layout so every row has
 * a view. Time-driven behaviour such as paging and the chronometer is driven by idle, which moves
 * the main looper's clock and then calls TestSupport.waitForTasks. Only the exercise prompt, which
 * comes 2 s after Play, needs a real sleep.
 */
package com.nortemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortemex.activity.CourseActivity;
import com.nortemex.activity.CourseDetialActivity;
import com.nortemex.activity.CourseQuestionActivity;
import com.nortemex.activity.CourseSearchActivity;
import com.nortemex.activity.LoginActivity;
import com.nortemex.bean.UserBean;
import com.nortemex.util.SharedPref;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Course screens: course list, search, detail, watching with progress, exercises, comments, like. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * The UserBean carries only id and username; the token is the one TestSupport.tokenFor gives
	 * for that name.
	 */
	private static void login(String username, String id) {
		UserBean user = new UserBean();
		user.setId(id);
		user.setUsername(username);
		SharedPref.setToken(RuntimeEnvironment.getApplication(), TestSupport.tokenFor(username));
		SharedPref.setUserBean(RuntimeEnvironment.getApplication(), user);
	}

	/**
	 * idleFor moves the main looper's clock forward and runs whatever falls due in that time, such
	 * as chronometer ticks and list reloads, before the wait for tasks.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		TestSupport.waitForTasks();
	}

	/** The row shown at an adapter position (headers count); the list is laid out tall enough for all rows. */
	private static View row(ListView list, int position) {
		// An exact 480 by 4000 px measure and layout give the list room to create a child for
		// every row. Subtracting the first visible position turns an adapter position into a child
		// index for getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * The cast holds only while the list has a header or footer, since ListView then wraps its
	 * adapter in HeaderViewListAdapter; the wrapped count leaves those views out.
	 */
	private static int items(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String noSignal() {
		return RuntimeEnvironment.getApplication().getString(R.string.NoSignalException);
	}

	/**
	 * Returned unbuilt so a test can choose how far the lifecycle runs, as the play test does by
	 * pressing Play after create alone.
	 */
	private static ActivityController<CourseDetialActivity> detailScreen(String courseId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetialActivity.class);
		intent.putExtra("oldCourseID", courseId);
		return Robolectric.buildActivity(CourseDetialActivity.class, intent);
	}

	private static Activity detail(String courseId) {
		return detailScreen(courseId).setup().get();
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Takes the next started intent off the queue and checks its target class.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Page 1 newest first with progress and length, page 2 at the end, a row opens its course. */
	@Test
	public void courseListPagesNewestFirstAndOpensCourse() {
		// vip's saved progress shows as the rates in the rows.
		login("vip", "2");
		Activity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
		TestSupport.waitForTasks();
		ListView list = (ListView) a.findViewById(R.id.lvCourse);
		// Page 1 holds five courses; position 0 is the header, so the first course sits at
		// position 1.
		assertEquals(5, items(list));
		assertEquals("交易软件操作指南", text(list, 1, R.id.title));
		assertEquals("视频时长：31:00", text(list, 1, R.id.allTime));
		assertEquals("学习进度：7%", text(list, 2, R.id.rate));

		idle(1000); // the end of the list is in view: page 2 is asked for

		// Three more courses are appended at positions 6 to 8, the last one still to come.
		assertEquals(8, items(list));
		assertEquals("学习进度：75%", text(list, 7, R.id.rate));
		assertEquals("国际市场行情解读（即将上线）", text(list, 8, R.id.title));

		// Position 7 is both the row and the position handed to performItemClick; that course's
		// id, 1, travels as oldCourseID.
		list.performItemClick(row(list, 7), 7, 0);
		assertEquals("1", next(a, CourseDetialActivity.class).getStringExtra("oldCourseID"));
	}

	/** A return to the list adds no page; a failed load stops the spinner with the network toast. */
	@Test
	public void courseListReturnAddsNoPageAndFailedLoadIsTold() {
		ActivityController<CourseActivity> screen = Robolectric.buildActivity(CourseActivity.class).setup();
		TestSupport.waitForTasks();
		ListView list = (ListView) screen.get().findViewById(R.id.lvCourse);
		// A full stop and restart cycle; the count stays at five, so coming back asks for no
		// further page.
		screen.pause().stop().restart().start().resume();
		TestSupport.waitForTasks();
		assertEquals(5, items(list));

		TestSupport.setServerDown(true);
		// A fresh list opened while the server is down gets the network toast and hides its
		// spinner.
		Activity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
		TestSupport.waitForTasks();
		assertEquals(noSignal(), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
	}

	/** Typed text lists the matching courses, and a row opens that course with its chapters. */
	@Test
	public void searchListsMatchesAndOpensTheCourse() {
		Activity a = Robolectric.buildActivity(CourseSearchActivity.class).setup().get();
		((EditText) a.findViewById(R.id.etSearch)).setText("K线");
		TestSupport.waitForTasks();
		ListView list = (ListView) a.findViewById(R.id.lvSearch);
		TestSupport.waitForTasks();
		// The list has no header, so the count is the single match and it sits at position 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("K线图基础", text(list, 0, R.id.title));

		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = next(a, CourseDetialActivity.class);
		Activity d = Robolectric.buildActivity(CourseDetialActivity.class, intent).setup().get();
		TestSupport.waitForTasks();
		// The matched course opens with two chapters, and the newest, 第二节, is the one shown.
		assertEquals(2, ((ListView) d.findViewById(R.id.lvChapter)).getAdapter().getCount());
		assertEquals("第二节 常见K线形态", ((TextView) d.findViewById(R.id.title)).getText().toString());
	}

	/** Chapters newest first, chapter 0 shown, a tapped chapter shown and marked; no chapters: noData. */
	@Test
	public void detailShowsFirstChapterAndSwitchesOnTap() {
		Activity d = detail("7");
		TestSupport.waitForTasks();
		ListView chapters = (ListView) d.findViewById(R.id.lvChapter);
		ListView comments = (ListView) d.findViewById(R.id.lvChapterComment);
		// Course 7 has five chapters, listed newest first.
		assertEquals(5, chapters.getAdapter().getCount());
		// Newest first puts 第一节 last, at position 4, while the shown chapter is the one at
		// position 0.
		assertEquals("第一节 注册与登录", text(chapters, 4, R.id.title));
		assertEquals("第五节 出入金流程", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("播放数：85次", ((TextView) d.findViewById(R.id.hitCount)).getText().toString());
		assertEquals("简    介：银行卡绑定与资金出入金。", ((TextView) d.findViewById(R.id.content)).getText().toString());

		// Tapping position 1 shows that chapter's title, play count, summary and its own comments.
		chapters.performItemClick(row(chapters, 1), 1, 0);
		TestSupport.waitForTasks();
		assertEquals("第四节 止盈止损设置", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("播放数：97次", ((TextView) d.findViewById(R.id.hitCount)).getText().toString());
		assertEquals("简    介：在软件中设置止盈和止损。", ((TextView) d.findViewById(R.id.content)).getText().toString());
		// The tapped row gets the highlight color, and row 0, shown before, no longer has a
		// ColorDrawable background.
		assertEquals(Color.rgb(236, 233, 212), ((ColorDrawable) row(chapters, 1).findViewById(R.id.llChapterItem).getBackground()).getColor());
		assertFalse(row(chapters, 0).findViewById(R.id.llChapterItem).getBackground() instanceof ColorDrawable);
		assertEquals(2, items(comments));
		assertEquals("共有2条评论", ((TextView) d.findViewById(R.id.commentCount)).getText().toString());

		// Course 8 has no chapters, so the empty-data view shows and the detail pager is gone.
		Activity empty = detail("8");
		TestSupport.waitForTasks();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noData).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.vpSMessage).getVisibility());

		TestSupport.setServerDown(true);
		// With the server down the detail load ends in the network toast and a hidden spinner.
		Activity down = detail("7");
		TestSupport.waitForTasks();
		assertEquals(noSignal(), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, down.findViewById(R.id.progress).getVisibility());
	}

	/** A 下载 row drawn, on scrolling, in the view a 下载中 row had can still be tapped. */
	@Test
	public void chapterRowInADownloadingRowsViewCanDownload() {
		Activity d = detail("7");
		TestSupport.waitForTasks();
		ListView chapters = (ListView) d.findViewById(R.id.lvChapter);
		// Starting a download on chapter 0 disables its button.
		row(chapters, 0).findViewById(R.id.btnDownload).performClick();
		chapters.performItemClick(row(chapters, 1), 1, 0);
		View downloading = row(chapters, 0);
		assertFalse(downloading.findViewById(R.id.btnDownload).isEnabled());
		// The downloading row's view is handed to getView for position 3 as the recycled view; the
		// row drawn into it must read 下载 and be enabled, not keep the downloading state.
		View reused = chapters.getAdapter().getView(3, downloading, chapters);
		assertEquals("下载", ((TextView) reused.findViewById(R.id.btnDownload)).getText().toString());
		assertTrue(reused.findViewById(R.id.btnDownload).isEnabled());
	}

	/** Play sends the video intent; 2 s later the exercise dialog; either button saves progress. */
	@Test
	public void playOpensVideoThenDialogSavesProgress() throws InterruptedException {
		// a guest picks a chapter that plays, then one the stand-in refuses: 播放 starts nothing
		Activity guest = detail("7");
		TestSupport.waitForTasks();
		ListView guestChapters = (ListView) guest.findViewById(R.id.lvChapter);
		// The guest taps the chapter at position 2 and is asked to log in; Play then shows the
		// broken-link toast and starts nothing.
		guestChapters.performItemClick(row(guestChapters, 2), 2, 0);
		TestSupport.waitForTasks();
		assertEquals("请先登录后观看", ShadowToast.getTextOfLatestToast());
		guest.findViewById(R.id.btnPlay).performClick();
		assertEquals("该视频链接已损坏!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(guest).getNextStartedActivity());

		login("student", "1");
		// Play is pressed after create alone; as in the guest case it only shows the broken-link
		// toast.
		ActivityController<CourseDetialActivity> screen = detailScreen("7").create();
		Activity d = screen.get();
		d.findViewById(R.id.btnPlay).performClick();
		assertEquals("该视频链接已损坏!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
		screen.start().resume().visible();
		TestSupport.waitForTasks();

		// Chapter 18 is the one at position 0, the chapter shown by default.
		AlertDialog dialog = playThenDialog(d, "chapter18.mp4");
		assertEquals("开始做习题吗?", shadowOf(dialog).getMessage().toString());
		// Robolectric keeps the window GONE, so the chronometer would not run; shown as on the user's return.
		d.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		// 40 s of looper time pass with the chronometer running before the positive button is
		// pressed.
		idle(40000);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForTasks();
		// The positive button opens the exercises for chapter 18 and also sets RESULT_OK.
		assertEquals("18", next(d, CourseQuestionActivity.class).getStringExtra("chapterID"));
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		ListView chapters = (ListView) d.findViewById(R.id.lvChapter);
		assertEquals("学习进度：13%", text(chapters, 0, R.id.chapterRate));

		// A second, 50 s watch closed with the negative button starts nothing and raises the row
		// to 30%.
		dialog = playThenDialog(d, "chapter18.mp4");
		idle(50000);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitForTasks();
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals("学习进度：30%", text(chapters, 0, R.id.chapterRate));

		// Chapter 17, at position 1, has no exercises, so the prompt says so; 90 s on it reads
		// 25%.
		chapters.performItemClick(row(chapters, 1), 1, 0);
		TestSupport.waitForTasks();
		dialog = playThenDialog(d, "chapter17.mp4");
		assertEquals("本视频暂无习题", shadowOf(dialog).getMessage().toString());
		idle(90000);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitForTasks();
		assertEquals("学习进度：25%", text(chapters, 1, R.id.chapterRate));
	}

	/** Taps btnPlay: the video intent for the stand-in's play path, then the dialog the 2 s timer brings. */
	private static AlertDialog playThenDialog(Activity d, String file) throws InterruptedException {
		d.findViewById(R.id.btnPlay).performClick();
		Intent video = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertEquals("http://app.courses.example/resources/media/" + file, video.getDataString());
		// The prompt comes from a timer on a real thread about 2 s after Play, so the test sleeps
		// 2.1 s of real time; idling the looper would not bring it.
		Thread.sleep(2100);
		TestSupport.waitForTasks();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The chapter's questions; a wrong answer names it and the right one; all right closes. */
	@Test
	public void exercisesGradeAnswers() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseQuestionActivity.class);
		intent.putExtra("chapterID", "7");
		ActivityController<CourseQuestionActivity> screen = Robolectric.buildActivity(CourseQuestionActivity.class, intent);
		// create, start and resume without visible: the list has its adapter but no drawn rows
		// yet.
		Activity a = screen.create().start().resume().get();
		TestSupport.waitForTasks();
		ListView list = (ListView) a.findViewById(R.id.lvQuestions);
		assertEquals(2, list.getAdapter().getCount());
		// submitted before any row is drawn: both unanswered questions are errors, with their right letters
		assertEquals(0, list.getChildCount());
		// Submitted with nothing drawn, both questions count as unanswered errors, and the dialog
		// lists each with its right letter and then the total.
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("第1题错误 ，正确答案为A.\n第2题错误 ，正确答案为C.\n你共有2个错误!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// visible() attaches the window, so rows are laid out and can be read and tapped.
		screen.visible();
		assertEquals("阳线表示？", text(list, 0, R.id.title));
		// B is wrong for question 1 and C right for question 2, leaving one error.
		row(list, 0).findViewById(R.id.answerB).performClick();
		row(list, 1).findViewById(R.id.answerC).performClick();
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("第1题错误 ，正确答案为A.\n你共有1个错误!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With A chosen for question 1 every answer is right: a toast, and the screen finishes.
		row(list, 0).findViewById(R.id.answerA).performClick();
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("恭喜，全部回答正确！", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/** Questions that fail to load: the network toast, no spinner, and 交卷 does nothing. */
	@Test
	public void exercisesThatFailToLoadAreToldAndSubmitNothing() {
		TestSupport.setServerDown(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseQuestionActivity.class);
		intent.putExtra("chapterID", "7");
		Activity a = Robolectric.buildActivity(CourseQuestionActivity.class, intent).setup().get();
		TestSupport.waitForTasks();
		assertEquals(noSignal(), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
		// Nothing loaded, so 交卷 shows no dialog and does not finish.
		a.findViewById(R.id.btnSubmit).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(a.isFinishing());
	}

	/** Comments with count, load-more appends, pull restarts at page 1; blank, guest and posting. */
	@Test
	public void chapterCommentsPageRefreshAndPost() {
		Activity d = detail("7");
		TestSupport.waitForTasks();
		ListView list = (ListView) d.findViewById(R.id.lvChapterComment);
		TextView count = (TextView) d.findViewById(R.id.commentCount);
		// Six comments in all, five of them on the first page.
		assertEquals("共有6条评论", count.getText().toString());
		assertEquals(5, items(list));
		assertEquals("入金有手续费吗？", text(list, 2, R.id.content));
		TestSupport.setServerDown(true);
		// With the server down, 100 ms of looper time lets the list ask for page 2 by itself, and
		// that request fails.
		idle(100); // the end of the list is in view: page 2 is asked for, and fails
		assertEquals(noSignal(), ShadowToast.getTextOfLatestToast());
		TestSupport.setServerDown(false);
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick(); // 加载更多
		// With the server back, a click on the footer's parent asked again and page 2's one
		// comment is appended.
		idle(100); // page 2 is appended
		assertEquals(6, items(list));
		assertEquals("出金到账很快。", text(list, 7, R.id.content));

		// A 590 px drag from the top releases into a refresh.
		pull(list);
		idle(1000);
		// The refresh restarts from page 1, so the count is back to five.
		assertEquals(5, items(list));
		assertEquals("入金有手续费吗？", text(list, 2, R.id.content));
		// Page 2 is then asked for again, since the end of the list is still in view.
		idle(100);
		assertEquals(6, items(list));

		// a guest is sent to log in; back logged in, a blank comment is refused and a real one saved
		d.findViewById(R.id.btnComment).performClick();
		// A guest's comment button starts the login screen instead of opening the popup.
		next(d, LoginActivity.class);
		login("student", "1");
		// After login the same screen opens the popup.
		d.findViewById(R.id.btnComment).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.popup_window).getVisibility());
		d.findViewById(R.id.btnSure).performClick();
		assertEquals("请输入评论!", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.etContent)).setText("很有帮助");
		d.findViewById(R.id.btnSure).performClick();
		TestSupport.waitForTasks();
		// Posting hides the popup; a second later the count reads seven and page 1 is shown again
		// with the new comment at position 2.
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, d.findViewById(R.id.popup_window).getVisibility());
		idle(1000);
		assertEquals("共有7条评论", count.getText().toString());
		assertEquals(5, items(list));
		assertEquals("很有帮助", text(list, 2, R.id.content));
	}

	/** A guest goes to login; a like shows 收藏成功 and disables the button; a second like is refused. */
	@Test
	public void likeChapterOnce() {
		Activity d = detail("7");
		TestSupport.waitForTasks();
		d.findViewById(R.id.btnLike).performClick();
		// A guest's like starts the login screen.
		next(d, LoginActivity.class);

		login("student", "1");
		d.findViewById(R.id.btnLike).performClick();
		TestSupport.waitForTasks();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A successful like disables the button.
		assertFalse(d.findViewById(R.id.btnLike).isEnabled());

		Activity again = detail("7");
		TestSupport.waitForTasks();
		// A new detail screen for the same chapter is pressed again, and the reply refuses a
		// second like.
		again.findViewById(R.id.btnLike).performClick();
		TestSupport.waitForTasks();
		assertEquals("您已经收藏过该章节", ShadowToast.getTextOfLatestToast());
	}

	/** A pull-down drag on the list from its top, then release. */
	private static void pull(ListView list) {
		// All events share down time t and come 10 ms apart: down at y 10, moves to 200, 400 and
		// 600, a 590 px drag, then up at 600 after 50 ms.
		long t = SystemClock.uptimeMillis();
		int[] ys = {10, 200, 400, 600};
		for (int i = 0; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 600, 0));
	}
}

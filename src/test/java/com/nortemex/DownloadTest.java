/*
 * Robolectric tests that run the offline-video flow from end to end. Clicks on
 * CourseDetialActivity chapter rows queue downloads in static queues in Constants.
 * startRequestedService then builds StartDownloadService from the intent the app recorded, and
 * MyDownloadActivity lists are read as rows move from 正在下载 to 已下载. The queue is static and
 * downloads run on plain threads, so setUp clears the queue before each test, and await keeps
 * draining the main looper and TestSupport tasks until a condition holds or 20 seconds pass.
 * Stored .qs files under qianshi/media are checked against the files under stubs/resources.
 */
package com.nortemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nortemex.activity.CourseDetialActivity;
import com.nortemex.activity.MineActivity;
import com.nortemex.activity.MyDownloadActivity;
import com.nortemex.bean.ChapterBean;
import com.nortemex.bean.UserBean;
import com.nortemex.download.StartDownloadService;
import com.nortemex.util.SharedPref;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Offline videos: download a chapter, watch it in 我的下载, play it offline and delete it. */
@RunWith(RobolectricTestRunner.class)
// tall enough that all five chapter rows of course 7 are laid out
@Config(qualifiers = "w360dp-h1600dp")
public class DownloadTest {
	/**
	 * The Robolectric application, fetched afresh in setUp. Used to build intents, read recorded
	 * service starts and store login state.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		// Downloads depend on mounted external storage. The second test switches the state to
		// MEDIA_REMOVED part way through, so each test sets MOUNTED again here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the download queue lives in static fields; each test starts as a fresh process would
		Constants.DownloadCount = 0;
		Constants.DownloadProcess = 0;
		Constants.CompetedCount.set(0);
		Constants.ISDOWNLOADING = false;
		// Leftover URLs or beans from an earlier test would be picked up by the next service start
		// and throw off the counts asserted below.
		Constants.DOWNLOAD_URL_LIST.clear();
		Constants.TempBeans.clear();
		Constants.DownloadBeans.clear();
	}

	/** The chapter page of a course, opened as the course list opens it. */
	private Activity chapters(String courseId) {
		// The chapter page reads the course from the oldCourseID extra. Course 7's rows 0–3 are
		// used by the queue tests.
		Intent intent = new Intent(app, CourseDetialActivity.class).putExtra("oldCourseID", courseId);
		// setup runs the activity up to resumed, and waitForTasks then lets the chapter load
		// finish so the ListView has rows to read.
		Activity a = Robolectric.buildActivity(CourseDetialActivity.class, intent).setup().get();
		TestSupport.waitForTasks();
		return a;
	}

	private static View row(Activity a, int listId, int pos) {
		// Idling the main looper first lets pending adapter updates lay out before a child is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) a.findViewById(listId);
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition. A position outside the laid-out range gives null here.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static Button downloadButton(Activity a, int pos) {
		return (Button) row(a, R.id.lvChapter, pos).findViewById(R.id.btnDownload);
	}

	private static ChapterBean chapter(Activity a, int pos) {
		// Reads the bean from the adapter rather than from a view, so it works for rows that are
		// not laid out.
		return (ChapterBean) ((ListView) a.findViewById(R.id.lvChapter)).getAdapter().getItem(pos);
	}

	/** The host's part: it creates the service the app asked for with startService. */
	private ServiceController<StartDownloadService> startRequestedService() {
		// Takes the next recorded startService intent. If the app started none, this is null and
		// the next line fails.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(StartDownloadService.class.getName(), started.getComponent().getClassName());
		// create then startCommand (flags 0, startId 1) runs onCreate and onStartCommand with the
		// app's own intent. Nothing queued downloads before this call.
		return Robolectric.buildService(StartDownloadService.class, started).create().startCommand(0, 1);
	}

	/** Runs the main looper and the app's tasks until cond holds (the downloads run on plain threads). */
	private static void await(BooleanSupplier cond) throws InterruptedException {
		// The 20-second deadline turns a download that never finishes into a "timed out" failure
		// instead of a hang.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			// Each pass sleeps 10 ms so the download threads move on, then drains the app's tasks
			// so their main-thread callbacks run before cond is checked again.
			TestSupport.waitForTasks();
		}
		// One more drain after cond holds lets callbacks queued in that same step, such as toasts
		// and list refreshes, run before the caller asserts.
		TestSupport.waitForTasks();
	}

	private static String name(ChapterBean c) {
		// The file name is the last URL segment: for a URL ending in /v/a.mp4 it is a.mp4. Temp
		// and stored files add .temp and .qs to it.
		return c.getChapterUrl().substring(c.getChapterUrl().lastIndexOf('/') + 1);
	}

	private static File media(String fileName) {
		return new File(Environment.getExternalStorageDirectory() + "/qianshi/media", fileName);
	}

	private static byte[] served(ChapterBean c) throws Exception {
		// The chapter URL's path is appended to stubs/resources, so /v/a.mp4 reads
		// stubs/resources/v/a.mp4. These are the bytes the download is expected to fetch.
		return Files.readAllBytes(new File("stubs/resources" + c.getChapterUrl()).toPath());
	}

	private void logIn() {
		// Logging in stores a TestSupport token plus a full UserBean. The tests that read the
		// recorded downloads from QSApplication call this first.
		SharedPref.setToken(app, TestSupport.tokenFor("student"));
		SharedPref.setUserBean(app, new UserBean("1", "student", "小王", "/images/avatar.png", "student@example.com", "王小明",
				"13800000001", "正在学习贵金属投资", "true", "1995-6-18", "北京市朝阳区", "0", "2024-03-01 10:00:00"));
	}

	/** Mine → 我的下载, logged in. */
	private ActivityController<MyDownloadActivity> myDownloads() {
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		TestSupport.waitForTasks();
		// Mine only records the intent for 我的下载. The screen is then built from that exact intent
		// so it starts as the app would start it.
		mine.findViewById(R.id.rlMyDownload).performClick();
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(MyDownloadActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MyDownloadActivity.class, next).setup();
	}

	/** The way to the download service: 下载 on row 0 of course 1, logged in, then Mine → 我的下载. */
	private ActivityController<MyDownloadActivity> queueAndWatch(Activity list) {
		// The click queues the chapter and requests the service, but nothing downloads until
		// startRequestedService runs. The screen opened here therefore sees the download at 0%.
		downloadButton(list, 0).performClick();
		return myDownloads();
	}

	/** The host starts the service; the screen's polling moves the finished chapter to 已下载. */
	private void finishDownload(MyDownloadActivity screen) throws Exception {
		startRequestedService();
		ListView done = (ListView) screen.findViewById(R.id.lvDownloaded);
		// The adapter is read again on each poll. One row in 已下载 shows that the screen has picked
		// up the finished file.
		await(() -> done.getAdapter().getCount() == 1);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadQueuesUpToThreeChapters_andStoresEachEncrypted() throws Exception {
		Activity list = chapters("7");
		Button first = downloadButton(list, 0);
		assertEquals("下载", first.getText().toString());
		// A queued row turns from 下载 to 下载中. A second click on it only shows a toast and does not
		// queue it again.
		first.performClick();
		assertEquals("下载中", first.getText().toString());
		first.performClick();
		assertEquals("正在下载中,请至我的下载查看!", ShadowToast.getTextOfLatestToast());
		// Rows 0–2 fill the three slots. Row 3 is refused with a toast and keeps its 下载 label.
		downloadButton(list, 1).performClick();
		downloadButton(list, 2).performClick();
		downloadButton(list, 3).performClick();
		assertEquals("最多缓存3个任务", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", downloadButton(list, 3).getText().toString());

		ServiceController<StartDownloadService> service = startRequestedService();
		// The service stops itself once the queue ends, so isStoppedBySelf marks all queued
		// downloads as done.
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals("全部下载完成！", ShadowToast.getTextOfLatestToast());
		// All four rows are checked. Rows 0–2 must have a .qs file and no .temp file; row 3 must
		// have neither.
		for (int pos = 0; pos < 4; pos++) {
			ChapterBean c = chapter(list, pos);
			File qs = media(name(c) + ".qs");
			assertFalse(name(c) + ".temp left", media(name(c) + ".temp").exists());
			if (pos == 3) {
				assertFalse(qs.exists());
				continue;
			}
			byte[] video = served(c), stored = Files.readAllBytes(qs.toPath());
			// a 4-byte length (1032: 1024 bytes DES-encrypted with padding), that block, then the rest as is
			assertEquals(4 + 1032 + video.length - 1024, stored.length);
			assertArrayEquals(new byte[] {0, 0, 4, 8}, Arrays.copyOf(stored, 4));
			// The encrypted block must differ from the source's first 1024 bytes. The tail after
			// header and block must match the source byte for byte.
			assertFalse(Arrays.equals(Arrays.copyOf(video, 1024), Arrays.copyOfRange(stored, 4, 1028)));
			assertArrayEquals(Arrays.copyOfRange(video, 1024, video.length), Arrays.copyOfRange(stored, 4 + 1032, stored.length));
		}
	}

	@Test
	public void aFailedDownloadLeavesTheQueue_andTheRestStillRun() throws Exception {
		logIn();
		Activity list = chapters("7");
		// the first chapter's file can't be written (an IO error); the second downloads
		assertTrue(media(name(chapter(list, 0)) + ".temp").mkdirs());
		// Both rows join one queue and are served by a single service start.
		downloadButton(list, 0).performClick();
		downloadButton(list, 1).performClick();
		ServiceController<StartDownloadService> service = startRequestedService();
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		// showedToast looks at every toast shown, so the error toast is found even though later
		// toasts followed it.
		assertTrue(ShadowToast.showedToast("出错"));
		// The queue count is awaited only after 我的下载 is open. Reaching 0 means both entries left
		// the queue, the failed one included.
		ActivityController<MyDownloadActivity> screen = myDownloads();
		await(() -> Constants.DownloadCount == 0);
		// Only the second chapter is recorded as downloaded; the failed one is not.
		List<ChapterBean> stored = QSApplication.getInstance().getAlreadyDownLoad();
		assertEquals(1, stored.size());
		assertEquals(chapter(list, 1).getId(), stored.get(0).getId());
		// The screen is torn down before the second part so it takes no part in that queue.
		screen.pause().stop().destroy();

		// no storage: told on the main thread, and the queue still ends
		downloadButton(list, 2).performClick();
		// Storage is removed after row 2 is queued but before the service starts, so the service
		// finds no card while the chapter is already in the queue.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ServiceController<StartDownloadService> again = startRequestedService();
		await(() -> shadowOf(again.get()).isStoppedBySelf());
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		// The chapter is dropped from both the count and TempBeans rather than left pending.
		assertEquals(0, Constants.DownloadCount);
		assertTrue(Constants.TempBeans.isEmpty());
	}

	@Test
	public void deletingAQueuedRowCancelsIt_andTheRestAreRecorded() throws Exception {
		logIn();
		Activity list = chapters("7");
		// Rows 0–2 fill the three-task limit.
		for (int pos = 0; pos < 3; pos++) downloadButton(list, pos).performClick();
		ActivityController<MyDownloadActivity> screen = myDownloads();
		MyDownloadActivity a = screen.get();
		// Row 1 of 正在下载 is deleted before the service starts. The next line checks that row 2's
		// chapter has moved up into its place.
		row(a, R.id.lvDownloading, 1).findViewById(R.id.downDeleteItem).performClick();
		assertEquals(chapter(list, 2).getTitle(), text(row(a, R.id.lvDownloading, 1), R.id.title));
		ServiceController<StartDownloadService> service = startRequestedService();
		// Both conditions are awaited because the service can stop before the screen's count
		// reaches 0.
		await(() -> shadowOf(service.get()).isStoppedBySelf() && Constants.DownloadCount == 0);
		assertEquals(0, ((ListView) a.findViewById(R.id.lvDownloading)).getAdapter().getCount());
		List<ChapterBean> stored = QSApplication.getInstance().getAlreadyDownLoad();
		// Recorded in queue order without the cancelled chapter, and that chapter's .qs file was
		// not written.
		assertEquals(2, stored.size());
		assertEquals(chapter(list, 0).getId(), stored.get(0).getId());
		assertEquals(chapter(list, 2).getId(), stored.get(1).getId());
		assertFalse(media(name(chapter(list, 1)) + ".qs").exists());
		screen.pause().stop().destroy();
	}

	@Test
	public void myDownloadsShowsTheRunningDownload_thenListsItAsDownloaded() throws Exception {
		logIn();
		Activity list = chapters("1");
		ChapterBean c = chapter(list, 0);
		ActivityController<MyDownloadActivity> first = queueAndWatch(list);
		View running = row(first.get(), R.id.lvDownloading, 0);
		assertEquals(c.getTitle(), text(running, R.id.title));
		// Before the service starts, the running row shows 0% and 已下载 is empty, so its no-data
		// label is visible.
		assertEquals("已经下载:0%", text(running, R.id.demo_text));
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.tvNoDownloaded).getVisibility());
		// back, and 我的下载 again while the download runs
		first.get().findViewById(R.id.btnLeft).performClick();
		assertTrue(first.get().isFinishing());
		first.pause().stop().destroy();
		ActivityController<MyDownloadActivity> screen = myDownloads();
		MyDownloadActivity a = screen.get();
		assertEquals(c.getTitle(), text(row(a, R.id.lvDownloading, 0), R.id.title));

		finishDownload(a);
		assertEquals("全部下载完成！", ShadowToast.getTextOfLatestToast());
		// Once finished, 正在下载 is empty and shows its label, and 已下载 hides its own.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoDownloading).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.tvNoDownloaded).getVisibility());
		assertEquals(c.getTitle(), text(row(a, R.id.lvDownloaded, 0), R.id.title));
		List<ChapterBean> stored = QSApplication.getInstance().getAlreadyDownLoad();
		assertEquals(1, stored.size());
		assertEquals(c.getId(), stored.get(0).getId());
		screen.pause().stop().destroy();

		// A fresh chapter page reads the recorded download. Row 0 now shows 已下载, and a click only
		// points to 我的下载.
		Button again = downloadButton(chapters("1"), 0);
		assertEquals("已下载", again.getText().toString());
		again.performClick();
		assertEquals("已经下载,请至我的下载查看!", ShadowToast.getTextOfLatestToast());

		// two more that both finish before 我的下载 is opened: each is recorded, none stays under 正在下载
		Activity course7 = chapters("7");
		downloadButton(course7, 0).performClick();
		downloadButton(course7, 1).performClick();
		ServiceController<StartDownloadService> service = startRequestedService();
		await(() -> shadowOf(service.get()).isStoppedBySelf());
		ActivityController<MyDownloadActivity> later = myDownloads();
		ListView done = (ListView) later.get().findViewById(R.id.lvDownloaded);
		// Three rows: course 1's chapter plus both course 7 chapters.
		await(() -> done.getAdapter().getCount() == 3);
		assertEquals(0, ((ListView) later.get().findViewById(R.id.lvDownloading)).getAdapter().getCount());
		assertEquals(View.VISIBLE, later.get().findViewById(R.id.tvNoDownloading).getVisibility());
		assertEquals(0, Constants.DownloadCount);
		stored = QSApplication.getInstance().getAlreadyDownLoad();
		assertEquals(3, stored.size());
		assertTrue(stored.stream().anyMatch(b -> b.getId().equals(chapter(course7, 0).getId())));
		assertTrue(stored.stream().anyMatch(b -> b.getId().equals(chapter(course7, 1).getId())));
		later.pause().stop().destroy();
	}

	/** A chapter downloaded and recorded as above, on the 已下载 page of 我的下载. */
	private ActivityController<MyDownloadActivity> downloaded(ChapterBean[] chapter) throws Exception {
		// chapter is a one-slot array so the caller gets both the chapter and the screen. The
		// helper ends on the 已下载 tab, opened with message_downloaded.
		logIn();
		Activity list = chapters("1");
		chapter[0] = chapter(list, 0);
		ActivityController<MyDownloadActivity> screen = queueAndWatch(list);
		finishDownload(screen.get());
		screen.get().findViewById(R.id.message_downloaded).performClick();
		return screen;
	}

	@Test
	public void playDecodesTheStoredVideoAndOpensItAsVideo() throws Exception {
		ChapterBean[] c = new ChapterBean[1];
		ActivityController<MyDownloadActivity> screen = downloaded(c);
		MyDownloadActivity a = screen.get();
		View play = row(a, R.id.lvDownloaded, 0).findViewById(R.id.btnPlay);
		play.performClick();
		// Play first shows a 正在解码 progress dialog while the stored file is decoded.
		assertEquals("正在解码...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		TestSupport.waitForTasks();
		// The decoded copy goes to media/cache as <name>.play. It must equal the served bytes, so
		// the encrypted block has been turned back into the original.
		File decoded = new File(Environment.getExternalStorageDirectory() + "/media/cache", name(c[0]) + ".play");
		assertArrayEquals(served(c[0]), Files.readAllBytes(decoded.toPath()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(decoded), view.getData());
		assertEquals("video/*", view.getType());

		// the stored file gone from the card
		assertTrue(media(name(c[0]) + ".qs").delete());
		// With the .qs file gone, play only toasts and starts nothing.
		play.performClick();
		assertEquals("视频文件不存在!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		screen.pause().stop().destroy();
		// Destroying the screen removes the decoded .play copy.
		assertFalse(decoded.exists());
	}

	@Test
	public void deleteRemovesTheRowItsRecordAndItsFile() throws Exception {
		ChapterBean[] c = new ChapterBean[1];
		ActivityController<MyDownloadActivity> screen = downloaded(c);
		MyDownloadActivity a = screen.get();
		assertTrue(media(name(c[0]) + ".qs").exists());
		// The database record exists before the delete, so the later isEmpty check shows the
		// delete removed it.
		assertFalse(QSApplication.getInstance().getDbAdapter().isEmpty());
		row(a, R.id.lvDownloaded, 0).findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗?", shadowOf(confirm).getMessage().toString());
		// Confirming is required; idle then lets the resulting UI updates run before the list is
		// read.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One confirmed delete clears the row, the application's list, the database record and the
		// .qs file.
		assertEquals(0, ((ListView) a.findViewById(R.id.lvDownloaded)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoDownloaded).getVisibility());
		assertTrue(QSApplication.getInstance().getAlreadyDownLoad().isEmpty());
		assertTrue(QSApplication.getInstance().getDbAdapter().isEmpty());
		assertFalse(media(name(c[0]) + ".qs").exists());
		screen.pause().stop().destroy();
	}
}

/*
 * Drives the account and study-record screens under Robolectric the way a user does: open a
 * screen, type into fields, click, then follow the intent that screen started to reach the next
 * one. The helpers open and click end with TestSupport.waitForTasks, so assertions read the screen
 * after that call returns. click returns the latest toast text, which is how most replies of the
 * app are checked. State passes between screens through SharedPref and through started intents, so
 * each flow runs in user order: login, then Mine, then settings.
 */
package com.nortemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortemex.activity.CourseDetialActivity;
import com.nortemex.activity.ForgetPsdActivity;
import com.nortemex.activity.HomeActivity;
import com.nortemex.activity.LoginActivity;
import com.nortemex.activity.MineActivity;
import com.nortemex.activity.MyStudyActivity;
import com.nortemex.activity.RegisterActivity;
import com.nortemex.activity.SetActivity;
import com.nortemex.activity.SetPsdActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and study-record screens, each reached as a user reaches it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Application context, used to build intents, read string resources and reach SharedPref and
	 * the default preferences.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible; the wait afterwards
	 * lets its first load finish before the caller reads any view.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		TestSupport.waitForTasks();
		return a;
	}

	/** The activity a started last, checked to be of class c. */
	private static Intent next(Activity a, Class<?> c) {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// checked once and a second call moves on to the following one, or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started, expected " + c.getSimpleName(), i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		// The cast also covers EditText, which extends TextView, so typed fields and labels are
		// read alike.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.waitForTasks();
		// This is the latest toast of the whole test, not necessarily one this click raised: a
		// click that shows no toast returns the earlier text, or "null" when none has appeared
		// yet.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Logs in through LoginActivity; returns the started activity (MineActivity) or null. */
	private static Intent login(String name, String password) {
		Activity login = open(LoginActivity.class, null);
		type(login, R.id.userName, name);
		type(login, R.id.password, password);
		click(login, R.id.btnLogin);
		// When the credentials are refused nothing is started and this is null, which callers such
		// as settings then hand to open as the intent.
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in, then Mine's btnEdit opens SetActivity. */
	private static Activity settings(String name, String password) {
		// Each step opens the screen with the intent the previous screen started, so SetActivity
		// gets whatever Mine put in it.
		Activity mine = open(MineActivity.class, login(name, password));
		click(mine, R.id.btnEdit);
		return open(SetActivity.class, next(mine, SetActivity.class));
	}

	@Test
	public void mineShowsProfileAndLatestCourse_rowOpensIt() {
		// Logging in as vip makes Mine show that account's profile and its newest study record.
		Activity mine = open(MineActivity.class, login("vip", "888888"));
		assertEquals("vip", text(mine, R.id.nickname));
		assertEquals("十年贵金属交易经验", text(mine, R.id.intro));
		assertEquals("VIP会员", text(mine, R.id.accountType));
		// newest record: course 6, chapter 11 at 120 of 540 s, over 3 chapters -> 7%
		assertEquals("风险控制与资金管理", text(mine, R.id.progerss_title));
		assertEquals("学习进度：7%", text(mine, R.id.mine_progress_text));
		click(mine, R.id.llRecentRecord);
		assertEquals("6", next(mine, CourseDetialActivity.class).getStringExtra("oldCourseID"));
	}

	@Test
	public void studyRecordsEmptyThenListSavedProgress_rowOpensCourse() {
		// The controller is kept so this same Mine can later be paused and resumed to show the
		// progress saved in between.
		ActivityController<MineActivity> mineCtl = Robolectric.buildActivity(MineActivity.class, login("student", "123456")).setup();
		TestSupport.waitForTasks();
		MineActivity mine = mineCtl.get();
		assertEquals("普通会员", text(mine, R.id.accountType));
		assertEquals("暂时没有学习课程", text(mine, R.id.progerss_title));
		// With no record the recent-record row is disabled, so it cannot open a course.
		assertFalse(mine.findViewById(R.id.llRecentRecord).isEnabled());
		click(mine, R.id.rlMyStudy);
		Activity study = open(MyStudyActivity.class, next(mine, MyStudyActivity.class));
		assertEquals("暂时没有数据！", text(study, R.id.tvLoadMsg));

		// Watch the first chapter of course 2 (chapter 4, 480 s) for 3:59, then "以后再说" saves 240 s.
		Activity course = open(CourseDetialActivity.class, new Intent(ctx, CourseDetialActivity.class).putExtra("oldCourseID", "2"));
		// Robolectric never shows the window (ViewRootImpl.mAppVisible stays false), so the
		// Chronometer would not tick: tell it that it is on screen, as a device does.
		course.findViewById(R.id.chronometerCourse).dispatchWindowVisibilityChanged(View.VISIBLE);
		// The chronometer was told it is visible first, so it counts from this Play.
		click(course, R.id.btnPlay);
		assertEquals(Intent.ACTION_VIEW, shadowOf(course).getNextStartedActivity().getAction());
		// the app's java.util.Timer posts the prompt 2 s after Play, from a real thread
		AlertDialog dialog = null;
		// Polls up to 200 times at 50 ms, about 10 s of real time; a ProgressDialog is passed over
		// because it extends AlertDialog and could be the latest dialog while something loads.
		for (int i = 0; (dialog == null || dialog instanceof ProgressDialog) && i < 200; i++) {
			sleep(50);
			TestSupport.waitForTasks();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals("开始做习题吗?", shadowOf(dialog).getMessage().toString());
		// Each pass moves the main looper 500 ms, at most 600 passes or 300 s of looper time,
		// stopping as soon as the chronometer reads 03:59, that is 239 s.
		for (int i = 0; i < 600 && !"03:59".equals(text(course, R.id.chronometerCourse)); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("03:59", text(course, R.id.chronometerCourse));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitForTasks();
		// Closing the prompt with the negative button leaves the course screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(course).getResultCode());

		// After this pause and resume the newest record shown is course 2's.
		mineCtl.pause().resume();
		TestSupport.waitForTasks();
		assertEquals("黄金价格的影响因素", text(mine, R.id.progerss_title));
		// By the rule of the 7% case, 240 of the chapter's 480 s is 50%, and the asserted 25% fits
		// that figure spread over a course of two chapters.
		assertEquals("学习进度：25%", text(mine, R.id.mine_progress_text));

		click(mine, R.id.rlMyStudy);
		study = open(MyStudyActivity.class, next(mine, MyStudyActivity.class));
		ListView list = (ListView) study.findViewById(R.id.lvMyStudy);
		assertEquals(View.GONE, study.findViewById(R.id.progress).getVisibility());
		// Header and footer views are subtracted, so 1 means exactly one study record is listed.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// getView is called on the adapter directly, without laying out the list, and position 1
		// is used both here and for performItemClick.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("黄金价格的影响因素", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("25%", ((TextView) row.findViewById(R.id.rate)).getText().toString());
		// The saved 240 s shows as 04:00, one second past the 03:59 the chronometer read.
		assertEquals("耗时：04:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
		list.performItemClick(row, 1, 0);
		assertEquals("2", next(study, CourseDetialActivity.class).getStringExtra("oldCourseID"));
	}

	@Test
	public void aFailedStudyRecordLoadIsToldAndEndsTheSpinner() {
		// The failure is set before the screen opens, so its very first load fails.
		TestSupport.setServerDown(true);
		Activity study = open(MyStudyActivity.class, null);
		assertEquals(ctx.getString(R.string.NoSignalException), ShadowToast.getTextOfLatestToast());
		// The spinner is hidden even though the load failed.
		assertEquals(View.GONE, study.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void registerChecksFieldsInOrder_takenNameRefused_newNameSignedUpAndLoggedIn() {
		Activity login = open(LoginActivity.class, null);
		click(login, R.id.btnRegister);
		// Going to registration finishes the login screen.
		assertTrue(login.isFinishing());
		Activity reg = open(RegisterActivity.class, next(login, RegisterActivity.class));
		// Each click with one more field filled gets the message for the next missing or wrong
		// field: name, password, confirmation, match, then name taken.
		assertEquals("请输入用户名", click(reg, R.id.btnRegister));
		type(reg, R.id.username, "lisi");
		assertEquals("请输入密码", click(reg, R.id.btnRegister));
		type(reg, R.id.password, "pass01");
		assertEquals("请再次输入密码", click(reg, R.id.btnRegister));
		type(reg, R.id.passwordSure, "pass02");
		assertEquals("两次密码输入不一致", click(reg, R.id.btnRegister));
		type(reg, R.id.passwordSure, "pass01");
		type(reg, R.id.username, "student");
		assertEquals("用户名已存在", click(reg, R.id.btnRegister));
		// A refused name leaves nobody logged in.
		assertFalse(SharedPref.checkLogin(ctx));

		type(reg, R.id.username, "lisi");
		type(reg, R.id.email, "lisi@example.com");
		// Success finishes the screen and stores the token and the new UserBean, typed email
		// included, before Mine opens.
		assertEquals("注册成功", click(reg, R.id.btnRegister));
		assertTrue(reg.isFinishing());
		assertNotNull(SharedPref.getToken(ctx));
		UserBean user = SharedPref.getUserBean(ctx);
		assertEquals("lisi", user.getUsername());
		assertEquals("lisi@example.com", user.getEmail());
		Activity mine = open(MineActivity.class, next(reg, MineActivity.class));
		assertEquals("lisi", text(mine, R.id.nickname));
		assertEquals("普通会员", text(mine, R.id.accountType));
		// the stored token is accepted: the new user's (empty) study record loads
		assertEquals("暂时没有学习课程", text(mine, R.id.progerss_title));
	}

	@Test
	public void forgotPasswordNeedsNameShowsReplyAndClosesOnSuccess() {
		Activity login = open(LoginActivity.class, null);
		click(login, R.id.tvForgetPsd);
		Activity forget = open(ForgetPsdActivity.class, next(login, ForgetPsdActivity.class));
		// An empty account name is refused with a prompt.
		assertEquals("请输入需要找回的账号", click(forget, R.id.btnRight));
		type(forget, R.id.oldUserName, "zhangsan");
		// The server's reply is shown as the toast, and a failure keeps the screen open for
		// another try.
		assertEquals("该用户未绑定邮箱，请联系客服 400-000-0000", click(forget, R.id.btnRight));
		assertFalse(forget.isFinishing());
		type(forget, R.id.oldUserName, "student");
		assertEquals("重置密码的邮件已发送至 s***@example.com", click(forget, R.id.btnRight));
		// A successful reply closes the screen.
		assertTrue(forget.isFinishing());
	}

	@Test
	public void editProfileRejectsBadEmail_savesChangesKeptLocallyAndOnServer() {
		// settings logs in as student and reaches SetActivity through Mine, so the fields show
		// that account.
		Activity set = settings("student", "123456");
		assertEquals("小王", text(set, R.id.nickname));
		assertEquals("男", text(set, R.id.sex));
		assertEquals("student@example.com", text(set, R.id.email));
		assertEquals("student", text(set, R.id.userName));
		assertEquals("1995-6-18", text(set, R.id.birthday));

		click(set, R.id.btnRight);
		// The first click switches to editing and relabels the button 保存.
		assertEquals("保存", text(set, R.id.btnRight));
		type(set, R.id.email, "wang@example");
		// An address with no dot after the @ is refused and the screen stays open.
		assertEquals("邮箱格式不正确", click(set, R.id.btnRight));
		assertFalse(set.isFinishing());

		click(set, R.id.btnRight);
		type(set, R.id.nickname, "王同学");
		type(set, R.id.intro, "黄金爱好者");
		type(set, R.id.email, "wang@example.com");
		click(set, R.id.llSex);
		// Item 1 of the sex dialog is the second choice, shown later as 女 and kept as male
		// "false".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(set, R.id.llBirthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 0 is January and the field reads 2000-1-5,
		// without zero padding.
		picker.updateDate(2000, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForTasks();
		assertEquals("2000-1-5", text(set, R.id.birthday));
		// The save succeeds and finishes the screen; the kept user is then read back from
		// SharedPref.
		assertEquals("保存成功", click(set, R.id.btnRight));
		assertTrue(set.isFinishing());
		UserBean kept = SharedPref.getUserBean(ctx);
		assertEquals("王同学", kept.getNickname());
		// Sex is kept as the string "false", not as a boolean.
		assertEquals("false", kept.getMale());
		assertEquals("student", kept.getUsername());

		// On a fresh install the next login brings the changes back from the server.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
		// With the default preferences cleared, the values checked below come through this new
		// login rather than from the earlier local save.
		set = settings("student", "123456");
		assertEquals("王同学", text(set, R.id.nickname));
		assertEquals("黄金爱好者", text(set, R.id.intro));
		assertEquals("女", text(set, R.id.sex));
		assertEquals("wang@example.com", text(set, R.id.email));
		assertEquals("2000-1-5", text(set, R.id.birthday));
	}

	@Test
	public void aFailedProfileSaveIsTold() {
		Activity set = settings("student", "123456");
		click(set, R.id.btnRight);
		// The server goes down after the first click has entered editing, so the second click is
		// the save that fails.
		TestSupport.setServerDown(true);
		assertEquals(ctx.getString(R.string.NoSignalException), click(set, R.id.btnRight));
		// A failed save keeps the screen open.
		assertFalse(set.isFinishing());
	}

	@Test
	public void changePasswordChecksFields_wrongOldRefused_newOneLogsIn() {
		Activity set = settings("student", "123456");
		click(set, R.id.btnSetPsd);
		Activity psd = open(SetPsdActivity.class, next(set, SetPsdActivity.class));
		// Fields are checked in order: old, new, confirmation, then the two new ones must match,
		// and the old password is compared last.
		assertEquals("请输入原密码", click(psd, R.id.btnRight));
		type(psd, R.id.oldPsd, "111111");
		assertEquals("请输入新密码", click(psd, R.id.btnRight));
		type(psd, R.id.newPsd, "654321");
		assertEquals("请确认新密码", click(psd, R.id.btnRight));
		type(psd, R.id.confirmPsd, "654320");
		assertEquals("两次密码不一致", click(psd, R.id.btnRight));
		type(psd, R.id.confirmPsd, "654321");
		assertEquals("原密码错误", click(psd, R.id.btnRight));
		assertFalse(psd.isFinishing());
		type(psd, R.id.oldPsd, "123456");
		assertEquals("修改成功", click(psd, R.id.btnRight));
		assertTrue(psd.isFinishing());

		// The old password is now refused, so nothing starts and login returns null.
		assertNull(login("student", "123456"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// The new password opens Mine.
		assertEquals(MineActivity.class.getName(), login("student", "654321").getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutClearsUserAndGoesHome_mineThenAsksForLogin() {
		Activity set = settings("student", "123456");
		set.findViewById(R.id.btnExit).performClick();
		// Exit asks for confirmation before anything is cleared.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForTasks();
		// Confirming clears the login and the token and finishes settings.
		assertFalse(SharedPref.checkLogin(ctx));
		assertNull(SharedPref.getToken(ctx));
		assertTrue(set.isFinishing());
		Intent home = next(set, HomeActivity.class);
		// Home is started with FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing Home are
		// cleared.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		Activity homeActivity = open(HomeActivity.class, home);
		click(homeActivity, R.id.llMine);
		// Logged out, the Mine tab starts the login screen.
		next(homeActivity, LoginActivity.class);
	}

	/**
	 * Blocks real time for the prompt that a separate thread posts; an interrupt becomes an
	 * AssertionError so the test fails instead of carrying on.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}

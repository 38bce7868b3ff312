/*
 * Tests the More screen's items and the screens they open, against the local server that setUp
 * resets. Taps go through tap(), which clicks a view and returns the intent the activity started,
 * or null. Flows that send a request call TestSupport.waitForTasks() before checking toasts,
 * dialogs or the server's rows. Feedback checks what the server stored, read back through
 * standInRows(), and the update check depends on the package's versionName and the server's app
 * entry.
 */
package com.nortemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nortemex.activity.FeedBackActivity;
import com.nortemex.activity.LoginActivity;
import com.nortemex.activity.MoreActivity;
import com.nortemex.activity.MoreWebTestActivity;
import com.nortemex.activity.WebViewActivity;
import com.nortemex.bean.UserBean;
import com.nortemex.util.MoreStatus;
import com.nortemex.util.SharedPref;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The "More" screen's feedback, update check, share, hotline, web pages and info article. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private Context ctx;

	@Before
	public void setUp() {
		TestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	private MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/** Taps a More item and returns the intent it started. */
	private static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The stand-in's rows of a table (it lives in the system class loader, outside the sandbox). */
	private static List<?> standInRows(String table) throws Exception {
		Class<?> c = Class.forName("com.nortemex.standin.StandInServer", true, ClassLoader.getSystemClassLoader());
		// start() hands back the running server, starting it if needed, and its store() holds the
		// tables that all(table) reads.
		Object store = c.getMethod("store").invoke(c.getMethod("start").invoke(null));
		Method all = store.getClass().getDeclaredMethod("all", String.class);
		// setAccessible lets the reflective call go through whatever the access modifier of all
		// is.
		all.setAccessible(true);
		return (List<?>) all.invoke(store, table);
	}

	@Test
	public void feedback_guestGoesToLogin_blankIsRefused_userTextIsStored() throws Exception {
		Intent toFeedback = tap(more(), R.id.rlFeedback);
		assertEquals(FeedBackActivity.class.getName(), toFeedback.getComponent().getClassName());
		Activity guest = Robolectric.buildActivity(FeedBackActivity.class, toFeedback).setup().get();
		((EditText) guest.findViewById(R.id.etFeedBack)).setText("很好");
		// With no token saved, the send button starts LoginActivity even though the field has
		// text.
		assertEquals(LoginActivity.class.getName(), tap(guest, R.id.btnRight).getComponent().getClassName());

		// Saving a server token and a UserBean with id "1" logs the user in; that id is what the
		// stored row's userId must match below.
		SharedPref.setToken(ctx, TestSupport.tokenFor("student"));
		SharedPref.setUserBean(ctx, new UserBean("1", "student", "小王", "", "", "", "", "", "true", "", "", "0", ""));
		// A new FeedBackActivity is built from the same intent so that it starts with the user
		// already logged in.
		Activity fb = Robolectric.buildActivity(FeedBackActivity.class, toFeedback).setup().get();
		EditText field = (EditText) fb.findViewById(R.id.etFeedBack);
		field.setText("   ");
		fb.findViewById(R.id.btnRight).performClick();
		assertEquals("请输入反馈意见!", ShadowToast.getTextOfLatestToast());
		// Blank text is refused before any request, so the feedbacks table stays empty.
		assertTrue(standInRows("feedbacks").isEmpty());

		field.setText(" 希望增加夜间模式 ");
		fb.findViewById(R.id.btnRight).performClick();
		TestSupport.waitForTasks();
		assertEquals("感谢您的反馈,我们会认真考虑您的建议,不断优化产品.", ShadowToast.getTextOfLatestToast());
		// After a successful send the field is cleared, and the stored content has its surrounding
		// spaces trimmed.
		assertEquals("", field.getText().toString());
		List<?> rows = standInRows("feedbacks");
		assertEquals(1, rows.size());
		Map<?, ?> row = (Map<?, ?>) rows.get(0);
		assertEquals("希望增加夜间模式", row.get("content"));
		assertEquals("1", row.get("userId"));
	}

	@Test
	public void updateCheck_newerVersionOffersDownload_withoutTheLatestToast() throws Exception {
		MoreActivity more = more();
		// The label shows the package's versionName; with the seed data this version gets the
		// update dialog.
		assertEquals("当前版本:1.0", text(more, R.id.tvDataVersion));
		more.findViewById(R.id.rlCheckSystem).performClick();
		TestSupport.waitForTasks();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(ctx.getString(R.string.appUpdate), shadowOf(dialog).getMessage().toString());
		// Only the dialog appears; no toast accompanies an outdated version.
		assertNull(ShadowToast.getTextOfLatestToast());

		// The positive button starts an ACTION_VIEW intent for the download and closes the dialog;
		// the last check opens that address to see that the server serves the file.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://app.tradeinfo.example/resources/app/nortemex-1.1.apk", view.getDataString());
		assertFalse(dialog.isShowing());
		assertEquals(200, ((HttpURLConnection) new URL(view.getDataString()).openConnection()).getResponseCode());
	}

	@Test
	public void updateCheck_sameVersionSaysLatest_failedCheckSaysNothing() throws Exception {
		// The versionName is changed before the activity is built, so the screen reads 1.1 when it
		// starts.
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "1.1";
		MoreActivity more = more();
		assertEquals("当前版本:1.1", text(more, R.id.tvDataVersion));
		more.findViewById(R.id.rlCheckSystem).performClick();
		TestSupport.waitForTasks();
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// no app entry: the stand-in answers status 0, so the check found nothing to report
		standInRows("apps").clear();
		// Clearing the earlier toast makes the null check below about the second tap alone.
		ShadowToast.reset();
		more.findViewById(R.id.rlCheckSystem).performClick();
		TestSupport.waitForTasks();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shareAndHotline_sendChooserAndDialer() {
		MoreActivity more = more();
		// Share wraps an ACTION_SEND text/plain intent in a chooser, whose title and text are read
		// from the extras.
		Intent chooser = tap(more, R.id.rlExpand);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(ctx.getString(R.string.shareText), send.getStringExtra(Intent.EXTRA_TEXT));

		Intent dial = tap(more, R.id.rlCallPhone);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void webPages_eachItemOpensItsTitleAndUrl() {
		MoreActivity more = more();
		// Each pair is a More item's view id and the MoreStatus code it must pass as PARAM_NAME;
		// WebViewActivity then takes its title and URL from that code.
		int[][] items = {{R.id.rl53kf, 1}, {R.id.rlyyzb, 2}, {R.id.rlAboutApp, 3}, {R.id.rlHelp, 4}, {R.id.rlhq, 5}};
		for (int[] item : items) {
			Intent intent = tap(more, item[0]);
			assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(item[1], intent.getIntExtra(MoreStatus.PARAM_NAME, 0));
			Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
			assertEquals(MoreStatus.getTitleName(item[1], web), text(web, R.id.tvTittle));
			assertFalse(text(web, R.id.tvTittle).isEmpty());
			WebView wv = (WebView) web.findViewById(R.id.wvBangQu);
			assertEquals(MoreStatus.getUrl(item[1]), shadowOf(wv).getLastLoadedUrl());
		}
	}

	@Test
	public void infoArticle_showsTheStandInsHtmlAsText() throws Exception {
		// nothing in the app opens it: it is exported, for others to start
		assertTrue(ctx.getPackageManager().getActivityInfo(new ComponentName(ctx, MoreWebTestActivity.class), 0).exported);
		// The title comes from the tittleName extra, while the body is loaded from the server,
		// hence the wait, and is shown as text with its tags removed.
		Intent intent = new Intent(ctx, MoreWebTestActivity.class).putExtra("tittleName", "使用帮助");
		Activity info = Robolectric.buildActivity(MoreWebTestActivity.class, intent).setup().get();
		TestSupport.waitForTasks();
		assertEquals("使用帮助", text(info, R.id.tvTittle));
		String shown = text(info, R.id.tvHtml);
		assertTrue(shown, shown.contains("注册登录后即可记录学习进度、参加考试和发表评论。"));
		assertFalse(shown, shown.contains("<p>"));
	}
}

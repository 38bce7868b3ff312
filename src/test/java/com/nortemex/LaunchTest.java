/*
 * Drives two app launches in one test: the first goes from the launcher through the welcome pager
 * to Home, and the second goes straight to Home and checks the headline pager's page count and
 * title. Each launch builds LogoActivity, checks its status text, moves the main looper's clock on
 * and reads the intent that was started. The first-run flag kept in SharedPref is what changes the
 * route between the two launches, and TestSupport.reset() gives the test the server's seed data.
 */
package com.nortemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.nortemex.activity.HomeActivity;
import com.nortemex.activity.WelcomeActivity;
import com.nortemex.util.SharedPref;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher LogoActivity routes the first run to WelcomeActivity and later runs to HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Returns the intent LogoActivity started after 2.1 s of main-looper time; expectedText tells
	 * which branch ran, as the status text differs between a first run and a later one.
	 */
	private static Intent launch(String expectedText) {
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertEquals(expectedText, ((TextView) logo.findViewById(R.id.tvLogo)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		return shadowOf(logo).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsWelcomeThenHome_laterRunsGoHomeWithHeadlines() {
		Intent next = launch("正在初始化...");
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(SharedPref.isFistLogin(org.robolectric.RuntimeEnvironment.getApplication()));

		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		((ViewPager) welcome.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		welcome.findViewById(R.id.btnEnter).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		next = launch("加载中...");
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		TestSupport.waitForTasks();
		TextView headline = (TextView) home.findViewById(R.id.tvHeadPicTittle);
		assertEquals("3", String.valueOf(((ViewPager) home.findViewById(R.id.vpAdvHome)).getAdapter().getCount()));
		assertFalse(headline.getText().toString().isEmpty());
	}
}

/*
 * Tests login against the local server that TestSupport resets before each test: a blank name, the
 * seeded user with the right password, and the same user with a wrong one. Each case fills the two
 * fields, taps the login button and waits for the request's AsyncTask before checking the toast,
 * the started screen and what SharedPref saved.
 */
package com.nortemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nortemex.activity.LoginActivity;
import com.nortemex.activity.MineActivity;
import com.nortemex.util.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in through LoginActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Activity login;

	@Before
	public void setUp() {
		TestSupport.reset();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Both fields are set before the click because the button reads them when tapped; waitForTasks
	 * then lets the request finish and its result reach the main thread.
	 */
	private void submit(String name, String password) {
		((EditText) login.findViewById(R.id.userName)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.waitForTasks();
	}

	@Test
	public void blankNameIsRefused_seededUserLogsInAndOpensMine() {
		// A name made only of spaces counts as blank, so the toast is the user_name string and no
		// activity starts.
		submit("  ", "123456");
		assertEquals(login.getString(R.string.user_name), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		submit("student", "123456");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MineActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertNotNull(SharedPref.getToken(login));
		assertTrue(SharedPref.checkLogin(login));
		assertEquals("student", SharedPref.getUserBean(login).getUsername());
		assertFalse(SharedPref.getUserBean(login).getId().isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		submit("student", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(SharedPref.checkLogin(login));
	}
}

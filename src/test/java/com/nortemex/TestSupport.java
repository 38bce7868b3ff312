// Test support for the stand-in for the app's backend (stubs/com/nortemex/standin): starts it once per
// test JVM, resets its data to stubs/seed.json, and waits for the app's AsyncTasks and main looper.
package com.nortemex;

import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;

public final class TestSupport {
	public static final long DEFAULT_TIMEOUT_MS = 15000;

	private TestSupport() {
	}

	/**
	 * The stand-in is loaded by the system class loader, not by Robolectric's sandbox loader, so that
	 * there is one server per JVM whatever the number of sandboxes.
	 */
	private static Object server(String method, Object... args) {
		try {
			Class<?> c;
			try {
				c = Class.forName("com.nortemex.standin.StandInServer", true, ClassLoader.getSystemClassLoader());
			} catch (ClassNotFoundException e) {
				c = Class.forName("com.nortemex.standin.StandInServer");
			}
			for (Method m : c.getMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(null, args);
			throw new NoSuchMethodException(method);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("stand-in not on the test class path", e);
		}
	}

	/** Starts the stand-in on 127.0.0.1:80 unless it already runs in this JVM. */
	public static void startServer() {
		server("start");
	}

	/** Starts the stand-in if needed and puts its data back to the seed (call it in @Before). */
	public static void reset() {
		server("reset");
	}

	/** Makes every API call fail as a dropped connection (true), or answer again (false), until reset. */
	public static void setServerDown(boolean down) {
		server("setDown", down);
	}

	/** A fresh accessToken for a seeded (or signed-up) user, e.g. "student". */
	public static String tokenFor(String username) {
		return (String) server("tokenFor", username);
	}

	/** Waits for the app's AsyncTasks and runs the main looper, until neither has work left. */
	public static void waitForTasks() {
		waitForTasks(DEFAULT_TIMEOUT_MS);
	}

	public static void waitForTasks(long timeoutMs) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
		long start = System.nanoTime();
		int quiet = 0;
		for (int round = 0; ; round++) {
			main.idle();
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && serialIdle() && main.isIdle();
			quiet = idle ? quiet + 1 : 0;
			if (quiet >= 3) return;
			// counts rounds as well as time, in case the clock seen here were a paused fake one
			if (System.nanoTime() - start > timeoutMs * 1000000L || round * 5L > timeoutMs * 2)
				throw new AssertionError("AsyncTasks or main looper still busy after " + timeoutMs + " ms: active="
						+ pool.getActiveCount() + " queued=" + pool.getQueue().size() + " serialIdle=" + serialIdle()
						+ " looperIdle=" + main.isIdle());
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError("interrupted", e);
			}
		}
	}

	/** AsyncTask.execute queues in SERIAL_EXECUTOR before THREAD_POOL_EXECUTOR: none active or waiting. */
	private static boolean serialIdle() {
		Object serial = AsyncTask.SERIAL_EXECUTOR;
		try {
			Field active = serial.getClass().getDeclaredField("mActive");
			Field tasks = serial.getClass().getDeclaredField("mTasks");
			active.setAccessible(true);
			tasks.setAccessible(true);
			synchronized (serial) {
				return active.get(serial) == null && ((Collection<?>) tasks.get(serial)).isEmpty();
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			return true; // another executor implementation: rely on the pool alone
		}
	}
}

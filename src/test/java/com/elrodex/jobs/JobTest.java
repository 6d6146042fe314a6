package com.elrodex.jobs;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrodex.elrodex.MainActivity;
import com.elrodex.util.MD5Utils;

import server.BackendServer;

/**
 * Base of the job tests: the backend replacement runs in-process on one port for the whole run,
 * with fresh state for every test, and the app's setting points Connector at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	private static int port;
	private static BackendServer server;

	@Before
	public void startBackend() {
		if (server != null) {
			server.stop();
		}
		server = BackendServer.start(port);
		port = server.port();
		System.setProperty("elrodex.server", BackendServer.baseUrl(port));
	}

	/** Requests still under way end first, while the backend answers, so none answers into the next test. */
	@After
	public void endRequests() {
		long end = System.currentTimeMillis() + 10000;
		while (requesting() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		stopBackend();
	}

	private static boolean requesting() {
		return !threads(f -> f.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest")
				|| f.getClassName().startsWith("com.lidroid.xutils.HttpUtils")).isEmpty();
	}

	/** The threads that are in a frame the test picks out, such as a screen's own loop. */
	protected static Set<Thread> threads(Predicate<StackTraceElement> frame) {
		Set<Thread> found = new HashSet<>();
		Thread.getAllStackTraces().forEach((t, frames) -> {
			for (StackTraceElement f : frames) {
				if (frame.test(f)) {
					found.add(t);
				}
			}
		});
		return found;
	}

	public void stopBackend() {
		if (server != null) {
			server.stop();
		}
		server = null;
	}

	/** Runs the main looper until the condition holds, while the app's HTTP threads answer. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets delayed main-thread work (splash timers, animations) run. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper for a while: a refused request fails at once, loopj's after its retries. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor("the time", () -> System.currentTimeMillis() > end);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The SMS code the backend sent to mobile (the user reads it on the phone; the screen never gets it). */
	protected static String sms(String mobile) {
		waitFor("the SMS code", () -> BackendServer.sms(mobile) != null);
		return BackendServer.sms(mobile);
	}

	/** The code-request reply the screen keeps in field once it has come: it must not be the code. */
	protected static void codeNotShown(Activity a, String field, String code) {
		waitFor("the code request's reply", () -> !"".equals(ReflectionHelpers.getField(a, field)));
		assertNotEquals(code, ReflectionHelpers.getField(a, field));
	}

	/** What user_info keeps of a password: its digest, as for a WeChat account. */
	protected static String digest(String password) {
		return MD5Utils.md5(password + "@4!@#$%@");
	}

	/** A form POST straight to the backend replacement, to set up or check what a job left there. */
	protected static String api(String name, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=')
						.append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("elrodex.server") + "/api/" + name)
					.openConnection();
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0);
	}

	/** Starts the app's tab host as the launcher's path leaves it; tab "1" is open. */
	protected static MainActivity startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** Opens tab "1".."5" of the host and answers the tab's activity. */
	protected static Activity openTab(MainActivity main, String id) {
		main.setCurrentTab(id);
		Activity tab = MainActivity.manager.getActivity(id);
		shadowOf(tab).setParent(main);
		return tab;
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			fail("no view " + id);
		}
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The intent of the activity the app asked for last, which must be of the given type. */
	protected static Intent started(Class<?> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	protected static String text(View root, int id) {
		View v = root.findViewById(id);
		if (v == null) {
			fail("no view " + id);
		}
		return ((TextView) v).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The adapter a list view shows, under its header and footer rows (null before any). */
	protected static ListAdapter shown(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Taps a list's last row, its load-more footer, and gives the next page time to come. */
	protected static void loadMore(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idleFor(2000);
	}
}

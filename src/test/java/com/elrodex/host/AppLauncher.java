/*
 * Starts the backend replacement and points the elrodex.server property at it, which
 * NetUtils.buildUrl reads. It then drives the real startup: the splash, a 2100 ms virtual wait,
 * the intro's button, and each of MainActivity's five tabs. Each screen is settled, its visible
 * texts are printed, and it is rendered to a 480×800 PNG. The server stops in finally, even when a
 * step fails.
 */
package com.elrodex.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrodex.StartAnimation.StartMainActivity;
import com.elrodex.elrodex.MainActivity;
import com.example.elrodex.R;

import server.BackendServer;

/**
 * Starts the program the way its users start it, on Robolectric (its host here), against the
 * backend replacement: the splash, the first-run intro, then MainActivity and each of its tabs.
 * It prints each screen's visible texts and writes a PNG of each under target/screens/.
 * Not part of the test run: {@code mvn -B test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// Integer.getInteger gives 0 when elrodex.port is unset.
		BackendServer server = BackendServer.start(Integer.getInteger("elrodex.port", 0));
		// This is set before any activity starts, so every URL the app builds goes to this server.
		System.setProperty("elrodex.server", BackendServer.baseUrl(server.port()));
		try {
			Activity splash = Robolectric.buildActivity(StartMainActivity.class).setup().get();
			show("splash", splash);
			// This idles the main looper for 2100 ms of virtual time before taking the activity
			// the splash started.
			Activity intro = follow(splash, 2100);
			show("intro", intro);
			intro.findViewById(R.id.start_animation_btn).performClick();
			// No wait is needed: the click has already recorded the start of the next activity.
			MainActivity main = (MainActivity) follow(intro, 0);
			for (int tab = 1; tab <= 5; tab++) {
				main.setCurrentTab(String.valueOf(tab));
				// The tab activity comes from MainActivity.manager and gets main as its parent for
				// the shadow.
				shadowOf(MainActivity.manager.getActivity(String.valueOf(tab))).setParent(main);
				settle();
				// The file name carries the tab number and the tab activity's class name, e.g.
				// tab5-<class>.
				show("tab" + tab + "-" + MainActivity.manager.getActivity(String.valueOf(tab)).getLocalClassName(), main);
			}
		} finally {
			server.stop();
		}
	}

	private static Activity follow(Activity from, long delay) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity consumes the recorded intent; if nothing was started it is null
		// and this step throws.
		Class<?> type = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
	}

	/** Lets the screen's HTTP replies arrive. */
	private static void settle() throws InterruptedException {
		// Fifty rounds of idling plus a 20 ms real sleep give roughly one second for HTTP threads
		// to post their replies to the main looper.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private static void show(String name, Activity activity) throws Exception {
		settle();
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + name + ":" + texts);
		// Exact 480×800 measure and layout give the view tree a size to draw into, whatever the
		// host display reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are not VISIBLE are skipped along with their whole subtree, so hidden texts
		// are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

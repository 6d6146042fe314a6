/*
 * Runs the app's start path twice in one test. The first splash, after 2100 ms of idling, leads to
 * the intro; its start button stores false under the version key and opens the tab host with five
 * tabs, each holding its own activity. The second splash, with that flag now stored, is followed
 * directly by MainActivity.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elrodex.StartAnimation.StartAnimation;
import com.elrodex.StartAnimation.StartMainActivity;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.Mine;
import com.elrodex.elrodex.SeekActivity;
import com.elrodex.elrodex.ShiDianActivity;
import com.example.elrodex.Bookstore;
import com.example.elrodex.Library;
import com.example.elrodex.R;

/** J1: splash, first-run intro, then the tab host with every tab. */
public class StartTest extends JobTest {

	@Test
	public void firstRunGoesThroughTheIntroThenTheTabs() {
		StartMainActivity splash = Robolectric.buildActivity(StartMainActivity.class).setup().get();
		idleFor(2100);
		StartAnimation intro = next(splash, StartAnimation.class);
		click(intro, R.id.start_animation_btn);
		// The default is true, so a missing key also fails here; only a stored false passes.
		assertFalse(userInfo().getBoolean(StartMainActivity.VERSION_KEY, true));
		MainActivity main = next(intro, MainActivity.class);
		assertTrue(MainActivity.manager.getActivity("1") instanceof Bookstore);
		assertTrue(openTab(main, "2") instanceof Library);
		assertTrue(openTab(main, "3") instanceof SeekActivity);
		assertTrue(openTab(main, "4") instanceof ShiDianActivity);
		assertTrue(openTab(main, "5") instanceof Mine);

		StartMainActivity again = Robolectric.buildActivity(StartMainActivity.class).setup().get();
		idleFor(2100);
		next(again, MainActivity.class);
	}
}

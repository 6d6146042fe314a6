package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.tool.Connector;
import com.elrodex.tool.ConstString;
import com.elrodex.util.MarkManager;
import com.example.elrodex.Bookstore;
import com.example.elrodex.R;
import com.example.elrodex.TextActivity;

/** J26 reading, J27 bookmarks, J49 reading progress: the reader opened on a book downloaded from its page. */
public class ReadingTest extends JobTest {
	static final String BOOK = "202", TITLE = "远行的列车";
	static final File MARKS = new File("/sdcard/BookMark/bookmark.xml");

	/** A fresh install: no shelf in memory, no bookmark file. */
	@Before
	@After
	public void freshInstall() {
		Bookstore.novelList.clear();
		MARKS.delete();
		MARKS.getParentFile().delete();
		MarkManager.single = new MarkManager();
	}

	@Test
	public void pagesForwardAndBackAPassageCopiesAndThePlaceIsKeptOnReturn() throws IOException {
		logIn("3", "13800000003", "小满", "", "0", "0");
		MainActivity main = startMain();
		ActivityController<TextActivity> reader = openBook();
		turn(reader.get(), true);
		String second = copy(reader.get());
		String book = new String(Files.readAllBytes(new File(ConstString.FilePath + TITLE + ".xk").toPath()),
				StandardCharsets.UTF_8).replace("\n", "");
		assertTrue(second, second.length() > 40 && book.contains(second));
		assertEquals(second, ((ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		turn(reader.get(), true);
		String third = copy(reader.get());
		assertTrue(third, book.indexOf(third) > book.indexOf(second));
		turn(reader.get(), false);
		assertEquals(second, copy(reader.get()));

		leave(reader);
		TextActivity again = fromShelf(main).get();
		assertEquals(second, copy(again));
	}

	@Test
	public void bookmarksAreAddedListedJumpedToDeletedAndSurviveLeaving() throws IOException {
		logIn("3", "13800000003", "小满", "", "0", "0");
		MainActivity main = startMain();
		ActivityController<TextActivity> reader = openBook();
		TextActivity a = reader.get();
		turn(a, true);
		String second = copy(a);
		tap(a);
		menu(R.id.bookBtn3).performClick();
		assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
		turn(a, true);
		menu(R.id.bookBtn3).performClick();
		menu(R.id.bookBtn4).performClick();
		ListView marks = marks();
		assertEquals(2, marks.getAdapter().getCount());
		String[] first = row(marks, 0), next = row(marks, 1);
		assertNotEquals(first[0] + first[1], next[0] + next[1]);
		marks.performItemClick(null, 0, 0);
		assertEquals(second, copy(a));

		menu(R.id.bookBtn4).performClick();
		marks = marks();
		marks.getOnItemLongClickListener().onItemLongClick(marks, null, 0, 0);
		answer("确定删除?", DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, marks().getAdapter().getCount());
		assertArrayEquals(next, row(marks(), 0));
		String file = new String(Files.readAllBytes(MARKS.toPath()), StandardCharsets.UTF_8);
		assertEquals("the file holds what the list shows", 1, file.split("<items ").length - 1);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(a); // closes the menu
		leave(reader);

		MarkManager.single = new MarkManager(); // the app is started anew: the bookmarks come from the file
		TextActivity again = fromShelf(main).get();
		tap(again);
		menu(R.id.bookBtn3).performClick(); // one added after the restart keeps the one before
		menu(R.id.bookBtn4).performClick();
		assertEquals(2, marks().getAdapter().getCount());
		assertArrayEquals(next, row(marks(), 0));
		menu(R.id.bookBtn4).performClick();
		assertEquals("the file replaces what was read before", 2, marks().getAdapter().getCount());
	}

	@Test
	public void theFontGrowsAndShrinksButNotBelow20() {
		logIn("3", "13800000003", "小满", "", "0", "0");
		startMain();
		TextActivity a = openBook().get();
		turn(a, true);
		tap(a);
		int[] steps = { R.id.bookBtn1, R.id.bookBtn1, 0, R.id.bookBtn2, R.id.bookBtn2, R.id.bookBtn2, 0, R.id.bookBtn2 };
		menu(R.id.bookBtn3).performClick(); // font 22
		for (int b : steps) {
			menu(b == 0 ? R.id.bookBtn3 : b).performClick(); // 26 then 20 then 20
		}
		menu(R.id.bookBtn3).performClick();
		menu(R.id.bookBtn4).performClick();
		double at22 = percent(marks(), 0), at26 = percent(marks(), 1), at20 = percent(marks(), 2);
		assertTrue("a larger font puts less on the page", at26 < at22);
		assertTrue("a smaller font puts more on the page", at20 > at26);
		assertEquals("not below 20", at20, percent(marks(), 3), 0);
	}

	@Test
	public void leavingTheReaderReportsTheProgress() {
		logIn("3", "13800000003", "小满", "", "0", "0");
		startMain();
		ActivityController<TextActivity> reader = openBook();
		for (int i = 0; i < 3; i++) {
			turn(reader.get(), true);
		}
		leave(reader);
		int end = prefs(TITLE).getInt("endreading", 0);
		assertTrue(end > 0);
		waitFor("the report", () -> progressOnServer("3", BOOK) >= end / 1000.0);
	}

	@Test
	public void aReportIsTheOffsetInThousandsAndAFailedOneIsSentOnTheNextOpen() {
		logIn("3", "13800000003", "小满", "", "0", "0");
		MainActivity main = startMain();
		ActivityController<TextActivity> reader = openBook();
		for (int i = 0; i < 3; i++) {
			turn(reader.get(), true);
		}
		reader.pause().stop().destroy(); // the system ends the reader: only its closing report goes
		waitFor("the report", () -> !userInfo().getString("viewnum", "").isEmpty());
		int end = prefs(TITLE).getInt("endreading", 0);
		assertTrue(end % 1000 != 0);
		assertEquals(end / 1000.0, progressOnServer("3", BOOK), 0);

		stopBackend();
		ActivityController<TextActivity> offline = fromShelf(main);
		turn(offline.get(), true);
		offline.pause().stop().destroy();
		waitFor("the failed report", () -> userInfo().getBoolean("is_sengd_Reading", false));
		String pending = userInfo().getString("viewnum", "");
		startBackend(); // a fresh backend: nothing reported yet
		fromShelf(main);
		waitFor("the report sent again", () -> !userInfo().getBoolean("is_sengd_Reading", true));
		assertEquals(Double.parseDouble(pending), progressOnServer("3", BOOK), 0);
	}

	// ------------------------------------------------------------------ helpers (also for the other Reading tests)

	/** Leaves the prefs as Login does after a LOG_IN reply for this seed user. */
	static void logIn(String id, String mobile, String name, String penname, String vip, String writer) {
		userInfo().edit().putString("phone", mobile).putString("password", "123456").putString("user_name", name)
				.putString("penname", penname).putString("vip", vip).putString("user_id", id).putString("gender", "F")
				.putString("createTime", "1400000000").putString("email", "").putString("avatar", "")
				.putString("mobile", mobile).putString("is_writer", writer).putString("openid", "").commit();
	}

	/** Starts what the given activity (or the application, for NEW_TASK starts) asked for last. */
	static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("expected " + type.getSimpleName(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** A recommended book on the shelf tab (bookstore_lin1..3: 102, 202, 301) → its page, loaded. */
	static Details_novel_test openPage(int recommended) {
		Activity store = MainActivity.manager.getActivity("1");
		waitFor("the recommended books", () -> store.findViewById(recommended).getVisibility() == View.VISIBLE);
		click(store, recommended);
		Details_novel_test page = start(store, Details_novel_test.class).get();
		waitFor("the book", () -> ((TextView) page.findViewById(R.id.book_name)).getText().length() > 0);
		return page;
	}

	/** The shelf's second recommended book (202, free) → its page → 阅读 → the reader. */
	static ActivityController<TextActivity> openBook() {
		Details_novel_test page = openPage(R.id.bookstore_lin2);
		click(page, R.id.download);
		waitFor("the download", () -> shadowOf(page).peekNextStartedActivity() != null);
		return start(page, TextActivity.class);
	}

	/** Taps the first book on the shelf (the downloaded one). */
	static ActivityController<TextActivity> fromShelf(MainActivity main) {
		ListView shelf = (ListView) MainActivity.manager.getActivity("1").findViewById(R.id.bookstore_list);
		shelf.getAdapter().getView(0, null, shelf).findViewById(R.id.lin1).performClick();
		return start(main, TextActivity.class);
	}

	/** Back, "不了" to the comment question, and the system destroys the reader. */
	static void leave(ActivityController<TextActivity> reader) {
		reader.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("您是否要留下评论？", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(reader.get().isFinishing());
		reader.pause().stop().destroy();
	}

	static void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	static View page(TextActivity a) {
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static float dp(Activity a) {
		return a.getResources().getDisplayMetrics().density;
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		ShadowLooper.idleMainLooper();
	}

	/** A drag of a quarter width: from the right half forward, from the left half back. */
	static void turn(TextActivity a, boolean forward) {
		View v = page(a);
		float w = v.getWidth(), y = v.getHeight() / 2f, x = forward ? w * 0.8f : w * 0.2f;
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_MOVE, forward ? x - w / 4 : x + w / 4, y);
		touch(v, MotionEvent.ACTION_UP, forward ? x - w / 4 : x + w / 4, y);
		idleFor(500);
	}

	/** A tap on the page: toggles the menus. */
	static void tap(TextActivity a) {
		View v = page(a);
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
		idleFor(200);
	}

	/**
	 * Long-presses the 4th line of a page past the first (font 22), drags the end handle to the 7th
	 * line and taps the copy target above the selection; answers the clipboard.
	 */
	static String copy(TextActivity a) {
		View v = page(a);
		float d = dp(a), line = 33 * d, top = 20 * d;
		ShadowToast.reset();
		touch(v, MotionEvent.ACTION_DOWN, 16 * d, top + 3.5f * line);
		idleFor(700);
		try {
			Thread.sleep(650); // the press outlasts TOUCH_LONG_TIME on the clock the reader reads
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		touch(v, MotionEvent.ACTION_UP, 16 * d, top + 3.5f * line);
		// the end handle hangs half a font size below the selected line
		touch(v, MotionEvent.ACTION_DOWN, 20 * d, top + 4 * line + 11 * d);
		touch(v, MotionEvent.ACTION_MOVE, v.getWidth() - 20 * d, top + 6.5f * line);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() - 20 * d, top + 6.5f * line);
		// the copy target stands a line and a half font size above the selected line
		float target = top + 3 * line - 33 * d - line / 2;
		touch(v, MotionEvent.ACTION_DOWN, 20 * d, target);
		touch(v, MotionEvent.ACTION_UP, 20 * d, target);
		assertEquals("copied", 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	/** The bookmark list dialog's list. */
	static ListView marks() {
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
	}

	/** A bookmark row as shown: first line, percent, time. */
	static String[] row(ListView list, int i) {
		View r = list.getAdapter().getView(i, null, list);
		return new String[] { ((TextView) r.findViewById(R.id.textView1)).getText().toString(),
				((TextView) r.findViewById(R.id.textView2)).getText().toString(),
				((TextView) r.findViewById(R.id.textView3)).getText().toString() };
	}

	static double percent(ListView list, int i) {
		return Double.parseDouble(row(list, i)[1].replace("%", ""));
	}

	/** A view of the reader's pop-up menus. */
	static View menu(int id) {
		List<View> roots = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no menu view " + id);
	}

	/** The reading progress the backend holds for the user and book (a report of 0 leaves it). */
	static double progressOnServer(String user, String book) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(Connector.READING).openConnection();
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(("xk_login_user_id=" + user + "&bookid=" + book + "&viewnum=0").getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getDouble("viewnum");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}
}

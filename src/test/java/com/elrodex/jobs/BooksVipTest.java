package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;

import com.elrodex.elrodex.BeComeVIP;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.sqlite.DatabaseHelper;
import com.example.elrodex.Login;
import com.example.elrodex.R;
import com.example.elrodex.TextActivity;

/** J25's check before a download: login, free book, VIP, free area, else the VIP offer. */
public class BooksVipTest extends BooksJobTest {

	static Details_novel_test bookPage(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Details_novel_test.class).putExtra("details_novel", id);
		return Robolectric.buildActivity(Details_novel_test.class, i).setup().get();
	}

	static Details_novel_test loadedPage(String id, String title) {
		Details_novel_test page = bookPage(id);
		waitFor("the book page", () -> text(page, R.id.book_name).equals(title));
		return page;
	}

	static void assertReaderOpens(Details_novel_test page, String id) {
		waitFor("the reader", () -> shadowOf(page).peekNextStartedActivity() != null);
		Intent reader = shadowOf(page).getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(id, reader.getStringExtra("id"));
	}

	static int shelfRows() {
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.query("novel", null, null, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The backend replacement answers while it holds this lock: holding it is a slow network. */
	static Object backendState() {
		try {
			Field server = JobTest.class.getDeclaredField("server");
			server.setAccessible(true);
			Object s = server.get(null);
			Field store = s.getClass().getDeclaredField("store");
			store.setAccessible(true);
			return store.get(s);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aVipBookOpensOnlyForVipsAndTheFreeAreaElseTheOfferFollows() {
		startMain();
		// Not logged in: to Login.
		Details_novel_test page = loadedPage("101", "灯塔下的邮差");
		click(page, R.id.download);
		assertEquals("未登录，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Neither VIP nor in the free area: the server says no, then the VIP offer.
		loginAs(3);
		Details_novel_test refused = loadedPage("102", "雨季的旧书店");
		click(refused, R.id.download);
		waitFor("the free-area answer", () -> "您不是免费用户".equals(ShadowToast.getTextOfLatestToast()));
		idleFor(2000);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.findViewById(R.id.tv_be_vip).performClick();
		Intent vip = shadowOf(refused).getNextStartedActivity();
		assertEquals(BeComeVIP.class.getName(), vip.getComponent().getClassName());
		assertEquals("3", vip.getStringExtra("xk_login_user_id"));
		assertFalse(offer.isShowing());
		assertEquals(0, shelfRows());

		// A mobile in the free area reads it.
		loginAs(5);
		Details_novel_test free = loadedPage("201", "山城往事");
		click(free, R.id.download);
		assertReaderOpens(free, "201");
		assertEquals("您是免费用户", ShadowToast.getTextOfLatestToast());

		// A VIP reads it at once, even when the book's details have not arrived yet.
		loginAs(4);
		ShadowToast.reset();
		Details_novel_test vipPage;
		synchronized (backendState()) {
			vipPage = bookPage("203");
			click(vipPage, R.id.download);
			assertEquals("", text(vipPage, R.id.book_name));
		}
		assertReaderOpens(vipPage, "203");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(2, shelfRows());
	}
}

/*
 * Tests three book-page jobs against the backend: a comment left when leaving the reader that then
 * shows in the book's comment list, sharing a book, and ad banners opened from the book page and
 * from the Mine tab. Navigation comes from ReadingTest's static helpers (logIn, openBook, answer,
 * start, openPage). The shared state is the static Bookstore.novelList, which freshInstall clears
 * around each test. openBanner, comments and comment read the pager and comment list that every
 * test checks.
 */
package com.elrodex.jobs;

import static com.elrodex.jobs.ReadingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.WebViewActivity;
import com.elrodex.tool.Connector;
import com.example.elrodex.Bookstore;
import com.example.elrodex.R;
import com.example.elrodex.TextActivity;

/** J28 comment on a book, J29 share it, J33 the ad banners (book page, Mine's header). */
public class ReadingBookPageTest extends JobTest {

	/**
	 * Runs both before and after each test, because novelList is static and would otherwise carry
	 * book lists from one test into the next.
	 */
	@Before
	@After
	public void freshInstall() {
		Bookstore.novelList.clear();
	}

	@Test
	public void aCommentLeftOnLeavingTheReaderShowsInTheBooksList() {
		logIn("3", "13800000003", "小满", "", "0", "0");
		startMain();
		TextActivity reader = openBook().get();
		// Pressing back in the reader asks whether to leave a comment; the positive answer
		// finishes the reader and opens the book page.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer("您是否要留下评论？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(reader.isFinishing());
		Details_novel_test page = start(reader, Details_novel_test.class).get();
		// Only the state bits of softInputMode are compared, which shows that the page opens with
		// the keyboard up, ready for the comment.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
				page.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
		waitFor("the book", () -> ((TextView) page.findViewById(R.id.book_name)).getText().length() > 0);
		waitFor("its comments", () -> comments(page) != null);

		((EditText) page.findViewById(R.id.et_sendmessage)).setText("夜车上读完了，想起很多旅途。");
		click(page, R.id.btn_send);
		// The new comment is already row 0 right after sending, before the backend's success toast
		// arrives.
		assertEquals("夜车上读完了，想起很多旅途。", comment(page, 0));
		waitFor("the post", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

		// Reopening the page from the bookstore shows that the comment came back from the backend:
		// one row and a count label of 1.
		Details_novel_test reopened = openPage(R.id.bookstore_lin2);
		waitFor("the comments", () -> comments(reopened) != null && comments(reopened).getCount() == 1);
		assertEquals("夜车上读完了，想起很多旅途。", comment(reopened, 0));
		assertEquals("评论：1", ((TextView) reopened.findViewById(R.id.commentnum)).getText().toString());
	}

	@Test
	public void aBookIsSharedFromItsPage() {
		logIn("3", "13800000003", "小满", "", "0", "0");
		startMain();
		Details_novel_test page = openPage(R.id.bookstore_lin3);
		click(page, R.id.title_right_share_btn);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAdBannerOpensItsPageFromTheBookPageAndFromMine() {
		logIn("3", "13800000003", "小满", "", "0", "0");
		MainActivity main = startMain();
		Details_novel_test page = openPage(R.id.bookstore_lin1);
		openBanner(page, page.findViewById(R.id.adv_pager));
		// The same helper checks Mine's banner, found in tab "5" of the main screen.
		openBanner(main, openTab(main, "5").findViewById(R.id.adv_pager));
	}

	/** Taps a banner picture: WebViewActivity loads one of the backend's ad links. */
	static void openBanner(Activity from, View pager) {
		ViewPager banner = (ViewPager) pager;
		// The pager fills asynchronously, so this waits for an adapter and at least one page view
		// before tapping child 0.
		waitFor("the banner", () -> banner.getAdapter() != null && banner.getChildCount() > 0);
		assertEquals(3, banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		WebViewActivity web = start(from, WebViewActivity.class).get();
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		List<String> ads = Arrays.asList("/page/shidian_detail?id=1", "/page/help_detail?id=4", "/page/help_detail?id=3");
		// The URL must be Connector.BASE plus one of the three ad paths; the check accepts any of
		// them, whichever ad child 0 shows.
		assertTrue(url, url.startsWith(Connector.BASE) && ads.contains(url.substring(Connector.BASE.length())));
	}

	static ListAdapter comments(Details_novel_test page) {
		// Returns the adapter the comment list shows, through the shared shown helper; it is null
		// until the comments have loaded.
		return shown((ListView) page.findViewById(R.id.listView));
	}

	static String comment(Details_novel_test page, int i) {
		ListView list = page.findViewById(R.id.listView);
		// Builds row i again through getView with no recycled view, so the text is read whether or
		// not the row has been laid out.
		return ((TextView) comments(page).getView(i, null, list).findViewById(R.id.item_user_content)).getText().toString();
	}
}

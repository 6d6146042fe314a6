/*
 * Tests the book page Details_novel_test (J24): its details, ten-per-page comments, and the
 * actions on each comment row. Data is set up through api() calls before the page is opened. The
 * test then waits for the list's adapter, found by shown(), to reach a row count and reads rows
 * through row(). Failure cases stop the backend around a request and start it again, checking that
 * the page asks for the failed page again. Two more tests cover the banner thread ending with its
 * page, and the failed comment requests of the older Details_novel page.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.Details;
import com.elrodex.elrodex.Details_novel;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.More;
import com.elrodex.elrodex.Transpond;
import com.elrodex.view.PullToRefreshView;
import com.example.elrodex.Bookstore;
import com.example.elrodex.R;

/** J24: the book page, its comments with paging, and the comment rows' actions. */
public class BooksPageTest extends BooksJobTest {

	/**
	 * No adapter yet counts as 0 rows, so waits may poll before the first reply.
	 */
	static int comments(ListView list) {
		return shown(list) == null ? 0 : shown(list).getCount();
	}

	@Test
	public void theBookPageShowsItsDetailsAndPagesItsComments() {
		// Eleven new comments plus the one seeded for book 102 make 12, shown as a first page of
		// 10 and a second page of 2.
		for (int n = 1; n <= 11; n++) {
			api("send_message", "xk_login_user_id", "3", "bid", "102", "comcontent", "第" + n + "条读后感");
		}
		loginAs(3);
		Bookstore shelf = (Bookstore) openTab(startMain(), "1");
		waitFor("the recommended books", () -> text(shelf, R.id.bookstore_tv1).equals("雨季的旧书店"));
		click(shelf, R.id.bookstore_lin1);
		Details_novel_test page = next(shelf, Details_novel_test.class);
		ListView list = (ListView) page.findViewById(R.id.listView);
		waitFor("the book and its comments", () -> text(page, R.id.book_name).equals("雨季的旧书店") && comments(list) == 10);
		assertEquals("林间听雨", text(page, R.id.name_pen));
		assertEquals("雨天适合读书", text(page, R.id.book_yinwen));
		assertEquals("短篇", text(page, R.id.fiction));
		assertEquals("评论：12", text(page, R.id.commentnum));
		assertEquals("一家只在雨天开门的旧书店，和藏在书页间的心事。", text(page, R.id.intro));
		// Newest first: the last comment posted, 第11条, is row 0.
		assertEquals("第11条读后感", text(row(list, 0), R.id.item_user_content));

		loadMore(list);
		waitFor("the second page", () -> comments(list) == 12);
		assertEquals("读到母亲字迹那一段，眼眶湿了。", text(row(list, 11), R.id.item_user_content));
		// A third page is empty, so after a wait the count stays at 12.
		loadMore(list);
		idleFor(500);
		assertEquals(12, comments(list));
	}

	@Test
	public void commentRowsRepostShowDeleteAndLink() {
		// A repost of post 1 whose original is then deleted, and a comment holding an @ name and a
		// # book title.
		api("send_message", "xk_login_user_id", "3", "bid", "102", "rid", "1", "comcontent", "转给大家");
		api("delete_daodao", "xk_login_user_id", "1", "mid", "1");
		api("send_message", "xk_login_user_id", "3", "bid", "102", "comcontent", "@林间#雨季的旧书店");
		loginAs(4);
		openTab(startMain(), "1");
		Details_novel_test page = BooksVipTest.bookPage("102");
		ListView list = (ListView) page.findViewById(R.id.listView);
		waitFor("the comments", () -> comments(list) == 3);

		// A repost whose original is gone cannot be reposted; my own comment can.
		assertEquals("------原帖已删除------", text(row(list, 1), R.id.item_content));
		row(list, 1).findViewById(R.id.mine_transpond).performClick();
		assertEquals("原帖已删除，无法转发", ShadowToast.getTextOfLatestToast());
		// Rows are newest first: 0 is the # comment, 1 the repost, 2 the seeded comment of user 4,
		// the one logged in here.
		View mine = row(list, 2);
		mine.findViewById(R.id.mine_transpond).performClick();
		assertEquals("102", started(Transpond.class).getStringExtra("book_id"));

		// Its text opens the post with the book's id; names open my page or the writer's.
		mine.findViewById(R.id.item_user_content).performClick();
		assertEquals("102", started(Details.class).getStringExtra("transmit_id"));
		mine.findViewById(R.id.mine_details).performClick();
		assertEquals("4", started(More.class).getStringExtra("id"));
		row(list, 0).findViewById(R.id.mine_details).performClick();
		// Another user's name opens Attention for that user, while the logged-in user's own name
		// opens More.
		assertEquals("3", started(Attention.class).getStringExtra("id"));

		// A # link opens this book's page.
		TextView linked = (TextView) row(list, 0).findViewById(R.id.item_user_content);
		Spanned s = (Spanned) linked.getText();
		// Fires the first clickable span, the # link, as a tap on it would.
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(linked);
		linked.performClick(); // the same tap reaches the text, which then does nothing
		assertEquals("102", started(Details_novel_test.class).getStringExtra("details_novel"));

		// A long press on my own comment deletes it, at the backend too.
		mine.findViewById(R.id.mine_details).performLongClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除此醒客?", text(ask.getWindow().getDecorView(), R.id.dialog_tishi));
		ask.findViewById(R.id.dialog_yes).performClick();
		waitFor("the deletion", () -> comments(list) == 2);
		// The backend's own page 1 confirms the deletion, and the repost is still there.
		String left = api("bookcomment", "bookid", "102", "paging", "1");
		assertFalse(left, left.contains("读到母亲字迹"));
		assertTrue(left, left.contains("转给大家"));
	}

	static void comment(int n) {
		for (int k = 1; k <= n; k++) {
			api("send_message", "xk_login_user_id", "3", "bid", "102", "comcontent", "第" + k + "条读后感");
		}
	}

	@Test
	public void commentPagesThatFailedAreAskedForAgain() {
		loginAs(3);
		// With the backend down the first comment page fails; after it restarts, onLoadMore has no
		// page shown and so asks for page 1, which holds the one seeded comment.
		stopBackend();
		Details_novel_test failed = BooksVipTest.bookPage("102");
		ListView none = (ListView) failed.findViewById(R.id.listView);
		settle(500);
		startBackend();
		failed.onLoadMore(); // no page shown yet: page 1
		idleFor(2000);
		waitFor("page 1", () -> comments(none) == 1);

		// Twelve comments in all: page 1 shows 10.
		comment(11);
		ListView list = (ListView) BooksVipTest.bookPage("102").findViewById(R.id.listView);
		waitFor("page 1", () -> comments(list) == 10);
		stopBackend();
		// Page 2 fails while the backend is down.
		loadMore(list);
		settle(500);
		startBackend();
		// Eleven more are posted before the retry, and the retried page still brings the list to
		// 12 rows.
		comment(11);
		loadMore(list);
		waitFor("page 2", () -> comments(list) == 12);
	}

	@Test
	public void eachBookPagesCommentLinksOpenItsOwnBook() {
		api("send_message", "xk_login_user_id", "3", "bid", "102", "comcontent", "@林间#雨季的旧书店");
		loginAs(4);
		ListView list = (ListView) BooksVipTest.bookPage("102").findViewById(R.id.listView);
		waitFor("the comments", () -> comments(list) == 2);
		ListView other = (ListView) BooksVipTest.bookPage("202").findViewById(R.id.listView);
		waitFor("the other book's comments", () -> shown(other) != null);
		// Builds a fresh row from book 102's adapter after book 202's page has opened, so the link
		// must still name book 102.
		TextView linked = (TextView) shown(list).getView(0, null, list).findViewById(R.id.item_user_content);
		Spanned s = (Spanned) linked.getText();
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(linked);
		linked.performClick();
		assertEquals("102", started(Details_novel_test.class).getStringExtra("details_novel"));
	}

	static Set<Thread> bannerThreads() {
		// Matches any thread with a stack frame in Details_novel_test or in a class nested in it.
		return threads(f -> f.getClassName().startsWith(Details_novel_test.class.getName()));
	}

	@Test
	public void theBannerStopsWhenItsPageCloses() {
		Set<Thread> before = bannerThreads();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Details_novel_test.class).putExtra("details_novel", "102");
		ActivityController<Details_novel_test> page = Robolectric.buildActivity(Details_novel_test.class, i).setup();
		ViewPager banner = (ViewPager) page.get().findViewById(R.id.adv_pager);
		waitFor("the banner", () -> banner.getAdapter() != null);
		Set<Thread> mine = new HashSet<>();
		// Threads seen before the page opened are removed, so only the banner's own thread
		// remains.
		waitFor("the banner's thread to run", () -> { // a thread just started has no frames yet
			mine.addAll(bannerThreads());
			mine.removeAll(before);
			return !mine.isEmpty();
		});
		// Exactly one new thread runs the banner.
		assertEquals(1, mine.size());
		// Closing the page must end that thread, and the wait below fails if it keeps running.
		page.pause().stop().destroy();
		waitFor("the banner's end", () -> !mine.iterator().next().isAlive());
	}

	@Test
	public void theOlderBookPageTakesFailedCommentRequests() {
		loginAs(3);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Details_novel.class).putExtra("details_novel", "301");
		Details_novel page = Robolectric.buildActivity(Details_novel.class, i).setup().get();
		ListView list = (ListView) page.findViewById(R.id.comment);
		waitFor("the book and its comments", () -> text(page, R.id.book_name).equals("四季的窗") && list.getAdapter() != null);
		PullToRefreshView pull = (PullToRefreshView) page.findViewById(R.id.pullToRefreshView_details);
		stopBackend();
		// Starts the footer's refresh state by hand, then fires the load that the backend cannot
		// answer.
		pull.footerRefreshing();
		page.onFooterRefresh(pull);
		// The failed request must hide the footer's progress bar.
		waitFor("the footer", () -> pull.findViewById(R.id.refresh_footer_progressbar).getVisibility() == View.GONE);

		// A header refresh with no comment page shown also fails while the backend is down.
		page.onHeaderRefresh(pull); // fails: no comment page shown
		settle(500);
		startBackend();
		((TextView) page.findViewById(R.id.review)).setText("窗外四季都好");
		click(page, R.id.send);
		waitFor("the post", () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new comment is drawn straight into the list after posting.
		assertEquals(1, list.getAdapter().getCount());
		// Kept to tell the posted list apart from the one the reload builds.
		Object posted = list.getAdapter();
		page.onHeaderRefresh(pull); // the comment comes back from the backend and is drawn
		// The reload must replace the adapter with the backend's one comment.
		waitFor("the reloaded comments", () -> list.getAdapter() != null && list.getAdapter() != posted && list.getAdapter().getCount() == 1);
	}
}

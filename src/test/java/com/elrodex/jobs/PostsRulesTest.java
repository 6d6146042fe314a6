/*
 * Drives the post screens under Robolectric against a live backend and checks the rules they
 * enforce: the length limit on post and repost text, refusal of empty text, blocked reposts of
 * deleted originals, paging that stops at the last page, and screens that stay open when the
 * backend refuses or is down. Each test logs in through mineAs or builds an activity directly,
 * acts on its views, then checks the latest toast, whether the screen is finishing, and the
 * backend's own list replies. Some tests stop or restart the backend between steps, so the order
 * of those calls within a test matters.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrodex.elrodex.Details;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.ForwardingRecord;
import com.elrodex.elrodex.Mine;
import com.elrodex.elrodex.MoreRattle;
import com.elrodex.elrodex.Send;
import com.elrodex.elrodex.Transpond;
import com.example.elrodex.R;

/** The rules the post jobs rest on: text length, empty text, deleted originals, list ends. */
public class PostsRulesTest extends PostsJobTest {

	/**
	 * Builds text of exactly n copies of one character, so 141 of them makes the counter read
	 * "141/140".
	 */
	static String chars(int n) {
		return "字".repeat(n);
	}

	@Test
	public void aPostHoldsOneTo140CharactersAndBlankIsRefused() throws Exception {
		Mine mine = mineAs("13800000001");
		click(mine, R.id.title_lift_btn);
		Send send = next(mine, Send.class);
		EditText text = send.findViewById(R.id.my_message);
		// Sends with no text at all; the toast text is what the test expects for invalid input.
		click(send, R.id.title_right_btn);
		assertEquals("发送失败！请输入合法字符.", ShadowToast.getTextOfLatestToast());
		text.setText("   ");
		// Resets the toast first because the next refusal shows the same text, and without the
		// reset the old toast would pass the check.
		ShadowToast.reset();
		click(send, R.id.title_right_btn);
		assertEquals("发送失败！请输入合法字符.", ShadowToast.getTextOfLatestToast());
		text.setText(chars(141));
		assertEquals("141/140", ((TextView) send.findViewById(R.id.text_num)).getText().toString());
		// After this reset, a null latest toast proves that over-long text is refused silently,
		// with no toast, while Send stays open.
		ShadowToast.reset();
		click(send, R.id.title_right_btn);
		idleFor(500);
		assertFalse(send.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		text.setText(chars(140));
		click(send, R.id.title_right_btn);
		waitFor("Send to close", send::isFinishing);
		waitFor("the post on the backend", () -> api("mine_rattle", "xk_login_user_id", "1", "paging", "1").contains(chars(140)));
		// The count of 2 includes one post this user already had, plus the 140-character post.
		assertEquals(2, myPosts("1").length());
	}

	@Test
	public void aRepostIsPrefilledWithTheChainLimitedTo140AndBlankIsSentAsZhuanfa() throws Exception {
		Mine mine = mineAs("13800000003");
		View row = row(mine.findViewById(R.id.ming_list), 0); // 小满's post 3 reposting 林间's post 1
		row.findViewById(R.id.mine_transpond).performClick();
		Transpond t = Robolectric.buildActivity(Transpond.class, started()).setup().get();
		EditText text = t.findViewById(R.id.my_transpond);
		// The prefill holds the whole chain as "//@name:text" pieces, the reposted post first and
		// then its original.
		assertEquals("//@小满:期待！//@林间:新的短篇写完了，关于一家只在雨天开门的旧书店。", text.getText().toString());
		text.setText(chars(141));
		click(t, R.id.title_right_btn);
		idleFor(500);
		assertFalse(t.isFinishing());
		text.setText(" ");
		click(t, R.id.title_right_btn);
		waitFor("Transpond to close", t::isFinishing);
		// The lambda wraps the checked exception from myPosts because the waitFor condition cannot
		// throw it.
		waitFor("the repost on the backend", () -> { try { return myPosts("3").length() == 2; } catch (Exception e) { throw new RuntimeException(e); } });
		// Index 0 is the newest post. Blank text is stored as the fixed repost word, rid names the
		// chain's first post (1) and zid the post reposted (3).
		JSONObject sent = myPosts("3").getJSONObject(0);
		assertEquals("转发", sent.getString("comcontent"));
		assertEquals("1", sent.getString("rid"));
		assertEquals("3", sent.getString("zid"));
	}

	@Test
	public void aDeletedOriginalCannotBeRepostedFromTheFeedOrABooksComments() throws Exception {
		api("send_message", "xk_login_user_id", "4", "bid", "101", "rid", "1", "comcontent", "同感");
		// Deleting post 1 leaves two reposts of it without an original: the feed's post 3 and the
		// book comment made just above.
		api("delete_daodao", "xk_login_user_id", "1", "mid", "1"); // 小满's post 3 and 远山's comment repost it
		Mine mine = mineAs("13800000003");
		ListView feed = mine.findViewById(R.id.ming_list);
		View repost = row(feed, 0);
		assertEquals("------原帖已删除------", text(repost, R.id.item_content));
		repost.findViewById(R.id.mine_transpond).performClick();
		assertEquals("原帖已删除，无法转发", ShadowToast.getTextOfLatestToast());
		// A null next started activity shows that the refused repost never opened Transpond.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// Tapping the book link in feed row 1 opens that book's page, where the two comments to
		// wait for are listed.
		tapLink(row(feed, 1).findViewById(R.id.item_user_content), "#灯塔下的邮差");
		Details_novel_test book = Robolectric.buildActivity(Details_novel_test.class, started()).setup().get();
		ListView comments = book.findViewById(R.id.listView);
		waitFor("the comments", () -> comments.getAdapter() != null && rows(comments) == 2);
		// The toast is reset so the next check cannot pass on the toast left by the feed's refused
		// repost.
		ShadowToast.reset();
		View dead = row(comments, 0);
		assertEquals("------原帖已删除------", text(dead, R.id.item_content));
		dead.findViewById(R.id.mine_transpond).performClick();
		assertEquals("原帖已删除，无法转发", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		row(comments, 1).findViewById(R.id.mine_transpond).performClick(); // 青禾's post 2
		Intent ok = started();
		assertEquals(Transpond.class.getName(), ok.getComponent().getClassName());
		// Transpond gets the reposted post as JSON in the "original" extra; its id is 2 here.
		assertEquals("2", new JSONObject(ok.getStringExtra("original")).getString("id"));
	}

	@Test
	public void anEmptyFeedRetriesAndPagingStopsAtTheLastPage() throws Exception {
		Mine mine = mineAs("13800000007"); // 醒客编辑部 follows nobody and has no posts
		ListView feed = mine.findViewById(R.id.ming_list);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.no_data).getVisibility());
		seedPosts("7", 11);
		click(mine, R.id.no_data);
		// Tapping the empty view retries. The first page holds 10 of the 11 seeded posts.
		waitFor("the retried feed", () -> feed.getVisibility() == View.VISIBLE && rows(feed) == 10);
		for (int page = 2; page <= 4; page++) { // page 3 is empty: the feed ends at 11 rows
			// Only the last row's view is built, which makes the list request the next page; each
			// request goes out about 2 s later, hence idleFor(2000).
			row(feed, rows(feed) - 1); // binding the last row asks for the next page
			idleFor(2000);
			// Page 2 adds the 11th row. Pages 3 and 4 come back empty, so the count must stay at
			// 11.
			waitFor("page " + page, () -> rows(feed) == 11);
		}
		// Row 10 holds the first seeded post because the feed lists the newest first.
		assertEquals("第1条", text(row(feed, 10), R.id.item_user_content));
	}

	/** A media store that lost the camera's photo row: the row is made, but a query finds no cursor. */
	public static class LostPhotos extends PostsFlowTest.Album {
		/**
		 * query always returns null, so the photo row can never be read back. insert returns the
		 * given uri with "/1" appended, which gives the camera a target.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return Uri.withAppendedPath(uri, "1"); }
	}

	@Test
	public void aRefusedRepostOrAFailedPostKeepsItsScreenAndText() throws Exception {
		String error = "出错了，请稍后再试";
		Mine mine = mineAs("13800000003");
		row(mine.findViewById(R.id.ming_list), 1).findViewById(R.id.mine_transpond).performClick(); // 青禾's post 2
		Transpond t = Robolectric.buildActivity(Transpond.class, started()).setup().get();
		((EditText) t.findViewById(R.id.my_transpond)).setText("说得真好");
		// The original is deleted only after Transpond has opened, so the refusal comes from the
		// backend on send and not from the list.
		api("delete_daodao", "xk_login_user_id", "2", "mid", "2"); // now the backend refuses the repost
		click(t, R.id.title_right_btn);
		waitFor("the refusal", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(t.isFinishing());
		assertEquals("说得真好", text(t.getWindow().getDecorView(), R.id.my_transpond));

		click(mine, R.id.title_lift_btn);
		Send send = next(mine, Send.class);
		// The provider is registered under "media" before the camera is tapped, so the app's
		// insert and query both reach LostPhotos.
		Robolectric.setupContentProvider(LostPhotos.class, "media");
		click(send, R.id.btn_camera); // a camera reply whose photo row can't be read adds no photo
		// Delivers RESULT_OK with an empty Intent to the camera request; because the photo cannot
		// be read, one_img stays GONE.
		shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals(View.GONE, send.findViewById(R.id.one_img).getVisibility());
		((EditText) send.findViewById(R.id.my_message)).setText("新书开写了");
		// The backend is stopped so the send itself fails, and the check is that Send keeps its
		// text and stays open.
		stopBackend();
		ShadowToast.reset();
		click(send, R.id.title_right_btn);
		waitFor("the failure", () -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());
		assertEquals("新书开写了", text(send.getWindow().getDecorView(), R.id.my_message));
	}

	static long logged(String start) {
		// Counts every line logged so far under tag "C2" that begins with the given prefix; the
		// count grows over the whole test.
		return ShadowLog.getLogsForTag("C2").stream().filter(l -> l.msg.startsWith(start)).count();
	}

	@Test
	public void listsAskedForMoreBeforeTheirFirstPageCameStayUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With the backend down, the first page of all three lists fails, which gives three
		// "attention error" lines.
		stopBackend();
		MoreRattle mr = Robolectric.buildActivity(MoreRattle.class, new Intent(app, MoreRattle.class).putExtra("user_id", "2")).setup().get();
		Details d = Robolectric.buildActivity(Details.class, new Intent(app, Details.class).putExtra("rid", "2")
				.putExtra("content", "").putExtra("book_title", "").putExtra("vip", "0").putExtra("is_writer", "0")).setup().get();
		// Opened as from a mention: without the vip and writer flags.
		ForwardingRecord fr = Robolectric.buildActivity(ForwardingRecord.class, new Intent(app, ForwardingRecord.class).putExtra("id", "2")).setup().get();
		waitFor("the first pages to fail", () -> logged("attention error") == 3);
		startBackend();
		// load-more is called on lists that never got a first page; each list must still send its
		// request.
		mr.onLoadMore();
		d.onLoadMore();
		fr.onLoadMore();
		idleFor(2000);
		// Six onFinish lines are the count this test expects once the three load-more requests
		// have finished after the restart.
		waitFor("the next pages", () -> logged("onFinish") == 6);
	}
}

package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.Mine;
import com.elrodex.elrodex.Send;
import com.elrodex.elrodex.Transpond;
import com.example.elrodex.R;

/** The rules the post jobs rest on: text length, empty text, deleted originals, list ends. */
public class PostsRulesTest extends PostsJobTest {

	static String chars(int n) {
		return "字".repeat(n);
	}

	@Test
	public void aPostHoldsOneTo140CharactersAndBlankIsRefused() throws Exception {
		Mine mine = mineAs("13800000001");
		click(mine, R.id.title_lift_btn);
		Send send = next(mine, Send.class);
		EditText text = send.findViewById(R.id.my_message);
		click(send, R.id.title_right_btn);
		assertEquals("发送失败！请输入合法字符.", ShadowToast.getTextOfLatestToast());
		text.setText("   ");
		ShadowToast.reset();
		click(send, R.id.title_right_btn);
		assertEquals("发送失败！请输入合法字符.", ShadowToast.getTextOfLatestToast());
		text.setText(chars(141));
		assertEquals("141/140", ((TextView) send.findViewById(R.id.text_num)).getText().toString());
		ShadowToast.reset();
		click(send, R.id.title_right_btn);
		idleFor(500);
		assertFalse(send.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		text.setText(chars(140));
		click(send, R.id.title_right_btn);
		waitFor("Send to close", send::isFinishing);
		waitFor("the post on the backend", () -> api("mine_rattle", "xk_login_user_id", "1", "paging", "1").contains(chars(140)));
		assertEquals(2, myPosts("1").length());
	}

	@Test
	public void aRepostIsPrefilledWithTheChainLimitedTo140AndBlankIsSentAsZhuanfa() throws Exception {
		Mine mine = mineAs("13800000003");
		View row = row(mine.findViewById(R.id.ming_list), 0); // 小满's post 3 reposting 林间's post 1
		row.findViewById(R.id.mine_transpond).performClick();
		Transpond t = Robolectric.buildActivity(Transpond.class, started()).setup().get();
		EditText text = t.findViewById(R.id.my_transpond);
		assertEquals("//@小满:期待！//@林间:新的短篇写完了，关于一家只在雨天开门的旧书店。", text.getText().toString());
		text.setText(chars(141));
		click(t, R.id.title_right_btn);
		idleFor(500);
		assertFalse(t.isFinishing());
		text.setText(" ");
		click(t, R.id.title_right_btn);
		waitFor("Transpond to close", t::isFinishing);
		waitFor("the repost on the backend", () -> { try { return myPosts("3").length() == 2; } catch (Exception e) { throw new RuntimeException(e); } });
		JSONObject sent = myPosts("3").getJSONObject(0);
		assertEquals("转发", sent.getString("comcontent"));
		assertEquals("1", sent.getString("rid"));
		assertEquals("3", sent.getString("zid"));
	}

	@Test
	public void aDeletedOriginalCannotBeRepostedFromTheFeedOrABooksComments() throws Exception {
		api("send_message", "xk_login_user_id", "4", "bid", "101", "rid", "1", "comcontent", "同感");
		api("delete_daodao", "xk_login_user_id", "1", "mid", "1"); // 小满's post 3 and 远山's comment repost it
		Mine mine = mineAs("13800000003");
		ListView feed = mine.findViewById(R.id.ming_list);
		View repost = row(feed, 0);
		assertEquals("------原帖已删除------", text(repost, R.id.item_content));
		repost.findViewById(R.id.mine_transpond).performClick();
		assertEquals("原帖已删除，无法转发", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		tapLink(row(feed, 1).findViewById(R.id.item_user_content), "#灯塔下的邮差");
		Details_novel_test book = Robolectric.buildActivity(Details_novel_test.class, started()).setup().get();
		ListView comments = book.findViewById(R.id.listView);
		waitFor("the comments", () -> comments.getAdapter() != null && rows(comments) == 2);
		ShadowToast.reset();
		View dead = row(comments, 0);
		assertEquals("------原帖已删除------", text(dead, R.id.item_content));
		dead.findViewById(R.id.mine_transpond).performClick();
		assertEquals("原帖已删除，无法转发", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		row(comments, 1).findViewById(R.id.mine_transpond).performClick(); // 青禾's post 2
		Intent ok = started();
		assertEquals(Transpond.class.getName(), ok.getComponent().getClassName());
		assertEquals("2", new JSONObject(ok.getStringExtra("original")).getString("id"));
	}

	@Test
	public void anEmptyFeedRetriesAndPagingStopsAtTheLastPage() throws Exception {
		Mine mine = mineAs("13800000007"); // 醒客编辑部 follows nobody and has no posts
		ListView feed = mine.findViewById(R.id.ming_list);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.no_data).getVisibility());
		seedPosts("7", 11);
		click(mine, R.id.no_data);
		waitFor("the retried feed", () -> feed.getVisibility() == View.VISIBLE && rows(feed) == 10);
		for (int page = 2; page <= 4; page++) { // page 3 is empty: the feed ends at 11 rows
			row(feed, rows(feed) - 1); // binding the last row asks for the next page
			idleFor(2000);
			waitFor("page " + page, () -> rows(feed) == 11);
		}
		assertEquals("第1条", text(row(feed, 10), R.id.item_user_content));
	}
}

/*
 * Runs the people jobs J41 to J48 end to end: each test logs a user in, starts MainActivity, moves
 * from screen to screen, and checks the views against the backend replacement's data. When a
 * screen starts the next activity right away, the test uses next. When the start waits for an HTTP
 * reply, it uses opened, which polls first. The api helper posts straight to the backend, either
 * to set up what a job needs, such as a follow or a message from another user, or to check what a
 * job left there. A push is simulated by sending the MyPushMessageReceiver broadcast with message
 * "new", and the chat list and the Mine tab react to it.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.AttentionRattle;
import com.elrodex.elrodex.FriendCommunication;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.Mine;
import com.elrodex.elrodex.More;
import com.elrodex.elrodex.MoreAttention;
import com.elrodex.elrodex.PersonalInformation;
import com.elrodex.elrodex.ShowHisImageActivity;
import com.elrodex.elrodex.Transpond;
import com.elrodex.tool.Connector;
import com.example.elrodex.R;

/** J41-J48, each as a user runs it from MainActivity's tabs, against the backend replacement. */
public class PeopleJobsTest extends PeopleTest {

	/** Waits until the given activity has started another one of the type, then starts it. */
	private static <T extends Activity> T opened(Activity from, Class<T> type) {
		// peekNextStartedActivity leaves the intent in place, so next can still consume it and
		// check its type.
		waitFor(type.getSimpleName() + " to start", () -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/** Taps the link of a row text whose words contain the given text. */
	private static void tapLink(TextView v, String word) {
		// The row text must be a Spanned carrying ClickableSpans; the first span whose covered
		// text contains the word gets the click, and the test fails if no span matches.
		Spanned s = (Spanned) v.getText();
		for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
			if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().contains(word)) {
				span.onClick(v);
				return;
			}
		}
		fail("no link " + word + " in " + s);
	}

	private static FriendCommunication chat(FriendCommunication c, int count) {
		ListView list = c.findViewById(R.id.message_list);
		// shown unwraps header and footer rows and is null before any adapter is set, so both
		// checks are needed before counting.
		waitFor(count + " messages", () -> shown(list) != null && shown(list).getCount() == count);
		return c;
	}

	@Test
	public void j41AnotherUsersPageFromARowASearchAndAnAtName() {
		logIn("3");
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		ListView feed = mine.findViewById(R.id.ming_list);
		// Row 2 of the Mine feed is 林间's post; tapping her picture opens her page once the app has
		// what it needs.
		row(feed, 2).findViewById(R.id.mine_picture).performClick(); // 林间's post
		Attention page = pageOf(opened(mine, Attention.class), "林间听雨", "4");
		assertEquals("林间的醒客", text(page, R.id.title));
		// The page's counts for follows, works and posts come from the backend's data for her.
		assertEquals("1", text(page, R.id.more_attention_count));
		assertEquals("3", text(page, R.id.more_works_count));
		assertEquals("1", text(page, R.id.more_rattle_count));
		assertEquals(View.VISIBLE, page.findViewById(R.id.mine_xk_vip).getVisibility());
		ListView posts = page.findViewById(R.id.listView);
		waitFor("her posts", () -> shown(posts) != null && shown(posts).getCount() == 1);
		assertEquals("新的短篇写完了，关于一家只在雨天开门的旧书店。", text(row(posts, 0), R.id.item_user_content));
		// Reposting a post that has no book sends "no_id" as the book_id extra.
		row(posts, 0).findViewById(R.id.mine_transpond).performClick(); // a repost of a post with no book
		assertEquals("no_id", next(page, Transpond.class).getIntent().getStringExtra("book_id"));

		click(page, R.id.personal_information);
		PersonalInformation info = next(page, PersonalInformation.class);
		waitFor("basic info", () -> text(info, R.id.user_penname).equals("林间听雨"));
		assertEquals("林间", text(info, R.id.user_name));
		assertEquals("女", text(info, R.id.user_gender));
		// Another user's basic info shows her phone as empty.
		assertEquals("", text(info, R.id.user_phone));
		click(page, R.id.user_img);
		ShowHisImageActivity big = next(page, ShowHisImageActivity.class);
		// The enlarged avatar's URL is built on Connector.BASE.
		assertEquals(Connector.BASE + "/static/user/1_0.png", big.getIntent().getStringExtra("avater"));
		click(page, R.id.rattle);
		AttentionRattle theirs = next(page, AttentionRattle.class);
		ListView all = theirs.findViewById(R.id.more_rattle_list);
		waitFor("their posts", () -> shown(all) != null && shown(all).getCount() == 1);

		// The @-name link in my repost of her post opens her page with id "1".
		tapLink(row(feed, 0).findViewById(R.id.item_user_content), "林间"); // my repost of her
		assertEquals("1", opened(mine, Attention.class).getIntent().getStringExtra("id"));

		// A writer search for 林间 reaches the same page as the feed row does.
		Activity seek = tapFirstWriterFound(main, "林间");
		pageOf(opened(seek, Attention.class), "林间听雨", "4");
	}

	@Test
	public void j42FollowAndUnfollowWithTheMutualState() {
		logIn("1");
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		click(mine, R.id.title_right_btn);
		More more = next(mine, More.class);
		click(more, R.id.more_fans);
		MoreAttention fans = next(more, MoreAttention.class);
		ListView list = fans.findViewById(R.id.more_attention_list);
		waitFor("my fans", () -> shown(list) != null && shown(list).getCount() == 4);
		// In the fan list, row 3 (小满) shows attention_btn_click because user 1 does not follow her
		// back, and 青禾 shows hufen.
		assertEquals("小满", text(row(list, 3), R.id.new_fans_name));
		assertEquals(R.drawable.attention_btn_click, background(row(list, 3), R.id.user_Attention));
		assertEquals(R.drawable.hufen, background(row(list, 2), R.id.user_Attention)); // 青禾
		row(list, 3).findViewById(R.id.user_Attention).performClick();
		// The button changes only after the follow request's reply, so the test polls for it.
		waitFor("following back", () -> background(row(list, 3), R.id.user_Attention) == R.drawable.hufen);

		row(list, 3).findViewById(R.id.new_fans_name).performClick();
		Attention page = pageOf(next(fans, Attention.class), "小满", "1");
		assertEquals(R.drawable.hufen, background(page, R.id.add_attention));
		// Tapping the button on a page you already follow opens a confirmation dialog, and only
		// dialog_yes unfollows; following again needs no dialog.
		click(page, R.id.add_attention);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_yes).performClick();
		waitFor("unfollowed", () -> text(page, R.id.more_fans_count).equals("0"));
		assertEquals(R.drawable.attention_btn_click, background(page, R.id.add_attention));
		click(page, R.id.add_attention);
		waitFor("followed again", () -> text(page, R.id.more_fans_count).equals("1"));
		assertEquals(R.drawable.hufen, background(page, R.id.add_attention));
		// The backend's attention data for user 3, asked for as user 1, includes 林间, so the final
		// follow was stored.
		assertTrue(api("get_attention_data", "userid", "3", "type", "1", "xk_login_user_id", "1").contains("林间"));
	}

	@Test
	public void j43FollowingAndFansLists() {
		logIn("3");
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		row(mine.findViewById(R.id.ming_list), 2).findViewById(R.id.mine_picture).performClick();
		Attention page = pageOf(opened(mine, Attention.class), "林间听雨", "4");
		click(page, R.id.more_fans);
		MoreAttention fans = next(page, MoreAttention.class);
		assertEquals("粉丝", text(fans, R.id.title));
		ListView list = fans.findViewById(R.id.more_attention_list);
		waitFor("her fans", () -> shown(list) != null && shown(list).getCount() == 4);
		String[] names = { "白鹭", "远山", "青禾", "小满" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(row(list, i), R.id.new_fans_name));
		}
		assertEquals(R.drawable.new_fans_btn, background(row(list, 2), R.id.user_Attention)); // I follow 青禾
		assertEquals(R.drawable.attention_btn_click, background(row(list, 1), R.id.user_Attention));
		assertNull(ShadowToast.getLatestToast()); // my own row asks nothing
		row(list, 1).findViewById(R.id.user_Attention).performClick(); // follow 远山
		waitFor("following 远山", () -> background(row(list, 1), R.id.user_Attention) == R.drawable.new_fans_btn);
		row(list, 1).findViewById(R.id.user_picture).performClick();
		// Tapping 远山's picture opens the page with id "4".
		assertEquals("4", next(fans, Attention.class).getIntent().getStringExtra("id"));

		click(page, R.id.more_attention);
		MoreAttention following = next(page, MoreAttention.class);
		assertEquals("关注", text(following, R.id.title));
		ListView hers = following.findViewById(R.id.more_attention_list);
		waitFor("whom she follows", () -> shown(hers) != null && shown(hers).getCount() == 1);
		assertEquals("青禾", text(row(hers, 0), R.id.new_fans_name));
	}

	@Test
	public void j44MyNewFansAndFollowOneBack() {
		logIn("3");
		// Posted before startMain, so the Mine tab's first fan list holds 晚风.
		api("add_attention", "id", "3", "xk_login_user_id", "6"); // 晚风 follows me
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		ListView list = mineList(mine, R.id.pop_new_fans);
		assertEquals(1, shown(list).getCount());
		assertEquals("晚风", text(row(list, 0), R.id.new_fans_name));
		assertEquals(R.drawable.attention_btn_click, background(row(list, 0), R.id.user_Attention));
		row(list, 0).findViewById(R.id.user_Attention).performClick();
		waitFor("following back", () -> background(row(list, 0), R.id.user_Attention) == R.drawable.hufen);
		// The backend's follow state from 3 toward 6 now reads is_attention "2", the value this
		// follow-back left.
		assertTrue(api("user_penname_attentijon_state", "userid", "6", "xk_login_user_id", "3")
				.contains("\"is_attention\":\"2\""));
		// There is no second page, so loading more leaves the count at 1.
		mine.onLoadMore(); // pulling up: there is no second page
		idleFor(2000);
		settle();
		assertEquals(1, shown(list).getCount());
		// Opening the list again finds no new fans, since the first opening marked them as seen,
		// and shows no_data.
		mineList(mine, R.id.pop_new_fans); // seen: no new fans any more
		assertEquals(View.VISIBLE, mine.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void j45PostsThatMentionMe() {
		logIn("3");
		api("send_message", "xk_login_user_id", "1", "bid", "0", "rid", "0", "url", "", "comcontent", "@小满 新书的封面你来挑");
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		ListView list = mineList(mine, R.id.pop_wode);
		// The new mention comes first, above the older one that was already there.
		assertEquals(2, shown(list).getCount());
		assertTrue(text(row(list, 0), R.id.item_user_content).contains("新书的封面你来挑"));
		assertEquals("林间", text(row(list, 0), R.id.item_user_name));
		assertTrue(text(row(list, 1), R.id.item_user_content).contains("推荐你读读"));
	}

	@Test
	public void j46MyConversationsAndDeleteOne() {
		logIn("3");
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		ListView list = mineList(mine, R.id.pop_sixin);
		assertEquals(1, shown(list).getCount());
		View conversation = row(list, 0);
		assertEquals("林间", text(conversation, R.id.item_user_name));
		assertEquals("下周就能在书城里看到啦。", text(conversation, R.id.item_user_content));
		conversation.performClick();
		// The conversation opens with its three messages.
		chat(opened(mine, FriendCommunication.class), 3);

		// A long click shows the row's del button; deleting empties the list, and the backend then
		// answers "NULL" for the conversation list.
		conversation.performLongClick();
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.del).getVisibility());
		conversation.findViewById(R.id.del).performClick();
		waitFor("the conversation gone", () -> shown(list).getCount() == 0);
		assertEquals("NULL", api("private_message", "xk_login_user_id", "3", "paging", "1"));
		mineList(mine, R.id.pop_sixin);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void j47ChatWithAUser() {
		logIn("3");
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		row(mine.findViewById(R.id.ming_list), 2).findViewById(R.id.mine_picture).performClick();
		Attention page = pageOf(opened(mine, Attention.class), "林间听雨", "4");
		click(page, R.id.title_right_btn); // 私聊
		FriendCommunication c = chat(next(page, FriendCommunication.class), 3);
		ListView list = c.findViewById(R.id.message_list);
		assertEquals("林间", text(c, R.id.title));
		assertEquals("谢谢你的转发！", text(row(list, 0), R.id.friend_message));
		assertEquals("一直在等你的新书[微笑]", text(row(list, 1), R.id.my_message));

		((EditText) c.findViewById(R.id.et_sendmessage)).setText("周末见");
		// The adapter is kept so the reload can be told apart from the local echo: the sent
		// message shows at once with an HH:mm stamp, then a new adapter arrives from the server.
		Adapter echo = shown(list);
		c.findViewById(R.id.btn_send).performClick(); // shown at once, stamped now
		assertTrue(text(row(list, 3), R.id.my_data).matches("\\d\\d:\\d\\d"));
		waitFor("the conversation reloaded", () -> shown(list) != echo && shown(list).getCount() == 4);
		assertEquals("周末见", text(row(list, 3), R.id.my_message));
		// As seen from user 1, the backend conversation holds the new message.
		assertTrue(api("get_private_message", "xk_login_user_id", "1", "userid", "3", "paging", "1").contains("周末见"));

		row(list, 3).findViewById(R.id.my_message).performLongClick();
		// The long click opens a popup window whose content view holds the copy and delete
		// actions.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.copy).performClick();
		ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("周末见", cb.getPrimaryClip().getItemAt(0).getText().toString());
		row(list, 0).findViewById(R.id.friend_message).performLongClick();
		pop.findViewById(R.id.delete).performClick();
		chat(c, 3);
		// After the delete, the ListView's own count must match its adapter, so it has been told
		// about the change.
		assertEquals("rows the list knows of", list.getAdapter().getCount(), list.getCount());
		assertFalse(api("get_private_message", "xk_login_user_id", "3", "userid", "1", "paging", "1").contains("谢谢你的转发"));

		api("send_private_message", "xk_login_user_id", "1", "resuserid", "3", "messages", "好呀");
		// The broadcast stands in for a push; the chat reloads and shows user 1's reply as a
		// fourth message.
		c.sendBroadcast(new Intent("com.example.elrodex.MyPushMessageReceiver").putExtra("message", "new"));
		chat(c, 4);
		assertEquals("好呀", text(row(list, 3), R.id.friend_message));
	}

	@Test
	public void j48ANewMessageMarksTheMineTabUntilRead() {
		logIn("3");
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		View dot = main.findViewById(R.id.main_tab_dot);
		// The Mine tab's dot is GONE until something unread arrives.
		assertEquals(View.GONE, dot.getVisibility());
		api("send_private_message", "xk_login_user_id", "1", "resuserid", "3", "messages", "新书上架了");
		mine.sendBroadcast(new Intent("com.example.elrodex.MyPushMessageReceiver").putExtra("message", "new"));
		waitFor("the unread mark", () -> dot.getVisibility() == View.VISIBLE);
		// One unread message shows "+1" and posts exactly one notification.
		assertEquals("+1", text(mine, R.id.title_number));
		NotificationManager nm = (NotificationManager) mine.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		ListView list = mineList(mine, R.id.pop_sixin);
		assertEquals("新书上架了", text(row(list, 0), R.id.item_user_content));
		// Opening the message list reads it, which hides both the dot and the count.
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.title_number).getVisibility());

		api("send_private_message", "xk_login_user_id", "1", "resuserid", "3", "messages", "记得来看");
		mine.sendBroadcast(new Intent("com.example.elrodex.MyPushMessageReceiver").putExtra("message", "new"));
		// While the list is open, a later push refreshes it in place with the newest message
		// first.
		waitFor("the open list refreshed", () -> text(row(list, 0), R.id.item_user_content).equals("记得来看"));
	}

	@Test
	public void j48PushesMarkTheMineTabAndASignInElsewhereLogsOut() {
		MainActivity main = startMain();
		Activity mine = openTab(main, "5");
		// Logging in from the Mine tab itself; after that the test sends no broadcast, so the
		// marks must come from the app's own handling of the three backend events.
		AccountJobTest.loginFromMine(mine, "13800000003", "123456");
		View dot = main.findViewById(R.id.main_tab_dot);
		api("add_attention", "xk_login_user_id", "1", "id", "3");
		api("send_message", "xk_login_user_id", "1", "comcontent", "@小满 一起读");
		api("send_private_message", "xk_login_user_id", "1", "resuserid", "3", "messages", "新书上架了");
		// A follow, a mention and a private message together make "+3", yet only one notification
		// is posted.
		waitFor("the pushed marks", () -> dot.getVisibility() == View.VISIBLE && text(mine, R.id.title_number).equals("+3"));
		NotificationManager nm = (NotificationManager) mine.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());

		// Registering another device for user 3 makes the app show a dialog with a dialog_yes
		// button.
		api("baidu_message", "xk_login_user_id", "3", "baidu_userid", "another-device");
		waitFor("the logout dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes) != null);
	}
}

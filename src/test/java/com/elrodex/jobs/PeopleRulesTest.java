/*
 * Robolectric tests that drive the people and message screens as a user does and check follow
 * buttons, message paging, visitor prompts, recycled rows, quick deletes and screens whose first
 * page failed. Each test sets its state through the backend with api calls, leaves the prefs
 * logged in with logIn, then opens screens from intents or from the Mine and search tabs and waits
 * for their lists. Some tests feed hand-built JSON from person and entry straight into the parsers
 * and adapters, with no backend. logIn has to come before a screen opens, because the screens read
 * the prefs; one test swaps the shared App.client and restores it in a finally block.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrodex.adapter.Attention_And_Fans_Adapter;
import com.elrodex.adapter.FriendCommunicationAdapter;
import com.elrodex.adapter.MineMentionAdapter;
import com.elrodex.adapter.PrivateLetterAdapter;
import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.AttentionRattle;
import com.elrodex.elrodex.FriendCommunication;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.Mine;
import com.elrodex.elrodex.MoreAttention;
import com.elrodex.elrodex.PersonalInformation;
import com.elrodex.model.AttentionDataModel;
import com.elrodex.parse.AttentionParse;
import com.elrodex.parse.GetPrivateMessageParse;
import com.elrodex.parse.Mine_MentionParse;
import com.elrodex.parse.Mine_PrivateMessageParse;
import com.example.elrodex.App;
import com.example.elrodex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The rules the people and message jobs rest on: follow states, message paging, visitors, recycled
 * rows, quick deletes and lists whose first page failed.
 */
public class PeopleRulesTest extends PeopleTest {

	/**
	 * Builds one fans-list entry in which only the id and the two follow fields vary; person("2",
	 * "1", "9") gives user_id "2", username "u2", is_attention "1" and my_attention "9".
	 */
	private static String person(String id, String isAttention, String myAttention) {
		return "{\"user_id\":\"" + id + "\",\"username\":\"u" + id + "\",\"avatar\":\"\",\"fanscount\":\"0\",\"is_attention\":\""
				+ isAttention + "\",\"is_writer\":\"0\",\"vip\":\"0\",\"my_attention\":\"" + myAttention + "\"}";
	}

	/** Opens a screen by the intent its callers send, with string extras. */
	private static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras are read as key, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// setup() takes the activity through create, start and resume, so its first requests are
		// already sent when the screen is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs a pull (after its two-second delay) and waits for the list to hold count rows. */
	private static void pull(Runnable pull, ListView list, int count) {
		pull.run();
		idleFor(2000);
		// The null check covers a list that has no adapter until its first reply arrives.
		waitFor(count + " rows", () -> shown(list) != null && shown(list).getCount() == count);
	}

	/** 0 follow, 1 following, 2 mutual, -1 not logged in, "" (my own row) no button state. */
	@Test
	public void followStatesDriveTheRowButton() {
		logIn("3");
		Activity host = startMain();
		// The first three states line up with the three drawables in drawn; the log-in and own-row
		// states show no drawable and are checked through toasts and dialogs instead.
		String[] states = { "0", "1", "2", "-1", "" };
		int[] drawn = { R.drawable.attention_btn_click, R.drawable.new_fans_btn, R.drawable.hufen };
		// In is_me mode each state goes into is_attention, and in friend mode into my_attention,
		// with "9" in the other field; the same drawables match in both modes only if the adapter
		// reads the field that belongs to the mode.
		for (String mode : new String[] { "is_me", "friend" }) {
			StringBuilder json = new StringBuilder("{\"fans\":[");
			for (int i = 0; i < states.length; i++) {
				// Rows get ids 1 to 5, and a comma goes before every entry except the first.
				json.append(i == 0 ? "" : ",").append(mode.equals("is_me") ? person("" + (i + 1), states[i], "9")
						: person("" + (i + 1), "9", states[i]));
			}
			List<AttentionDataModel> rows = AttentionParse.getAttentiondataParse(json + "]}", new ArrayList<>());
			ListView list = new ListView(host);
			list.setAdapter(new Attention_And_Fans_Adapter(host, rows, "3", "1", "3", mode, null,
					com.nostra13.universalimageloader.core.ImageLoader.getInstance()));
			for (int i = 0; i < 3; i++) {
				assertEquals(mode + " " + states[i], drawn[i], background(row(list, i), R.id.user_Attention));
			}
			ShadowToast.reset();
			// Binding the mutual row raises no toast, while binding the -1 row raises the log-in
			// toast during getView itself, with no click.
			row(list, 2);
			assertNull(ShadowToast.getLatestToast());
			row(list, 3);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			View mine = row(list, 4);
			assertNull(ShadowToast.getLatestToast());
			// The click on my own row's button must open no dialog, so the latest dialog has to
			// stay the same instance.
			Dialog before = ShadowDialog.getLatestDialog();
			mine.findViewById(R.id.user_Attention).performClick();
			assertSame(before, ShadowDialog.getLatestDialog());
		}
	}

	/** Declining the confirmation keeps the follow; a visitor gets the log-in messages. */
	@Test
	public void unfollowNeedsConfirmationAndAVisitorMustLogIn() {
		logIn("3");
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		// Row 2 of the logged-in Mine feed has an avatar that opens that writer's Attention page;
		// pageOf then waits for both of its replies.
		row(mine.findViewById(R.id.ming_list), 2).findViewById(R.id.mine_picture).performClick();
		waitFor("Attention to start", () -> shadowOf(mine).peekNextStartedActivity() != null);
		Attention page = pageOf(next(mine, Attention.class), "林间听雨", "4");
		click(page, R.id.add_attention);
		// Answering no in the confirmation must send no unfollow: the backend still reports
		// is_attention 1 and the button keeps the following drawable.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no).performClick();
		idleFor(500);
		assertTrue(api("user_penname_attentijon_state", "userid", "1", "xk_login_user_id", "3")
				.contains("\"is_attention\":\"1\""));
		assertEquals(R.drawable.new_fans_btn, background(page, R.id.add_attention));

		// Clearing every pref turns the running app into a visitor's, without restarting it.
		userInfo().edit().clear().commit();
		Activity seek = tapFirstWriterFound(main, "林间");
		Attention visit = pageOf(next(seek, Attention.class), "林间听雨", "4");
		assertEquals(R.drawable.attention_btn_click, background(visit, R.id.add_attention));
		click(visit, R.id.add_attention);
		// Each of the three buttons gives its own log-in text, and the fans list must not open.
		assertEquals("无法添加关注，请先登录", ShadowToast.getTextOfLatestToast());
		click(visit, R.id.title_right_btn);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		click(visit, R.id.more_fans);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(visit).getNextStartedActivity());
		// User 3's name still appears in user 1's followers, so neither the declined dialog nor
		// the visitor's taps removed the follow.
		assertTrue(api("get_attention_data", "userid", "1", "type", "1", "xk_login_user_id", "3").contains("小满"));
	}

	/**
	 * A conversation reads oldest to newest: page 1 holds the latest ten, each pull-down puts the
	 * next older ten on top; my own message shows at once, with no time mark within ten minutes of
	 * the one before; empty text is refused.
	 */
	@Test
	public void messagesReadOldestFirstAndOlderPagesGoOnTop() {
		// Twelve letters from user 1 join the three that the conversation with user 3 already
		// holds, fifteen in all.
		for (int n = 1; n <= 12; n++) {
			api("send_private_message", "xk_login_user_id", "1", "resuserid", "3", "messages", "第" + n + "封");
		}
		logIn("3");
		MainActivity main = startMain();
		Mine mine = mineTab(main);
		mineList(mine, R.id.pop_sixin);
		row(mine.findViewById(R.id.ming_list), 0).performClick();
		waitFor("the chat to start", () -> shadowOf(mine).peekNextStartedActivity() != null);
		FriendCommunication c = next(mine, FriendCommunication.class);
		ListView list = c.findViewById(R.id.message_list);
		waitFor("page 1", () -> shown(list) != null && shown(list).getCount() == 10);
		// Page 1 holds the ten newest in order: row 0 is 第3封 and row 9 is 第12封.
		for (int i = 0; i < 10; i++) {
			assertEquals("第" + (i + 3) + "封", text(row(list, i), R.id.friend_message));
		}
		c.onRefresh();
		idleFor(2000);
		// Page 2 adds the five oldest on top (three earlier letters, then 第1封 and 第2封), so 10 + 5
		// = 15 rows.
		waitFor("page 2", () -> shown(list).getCount() == 15);
		String[] top = { "谢谢你的转发！", "一直在等你的新书[微笑]", "下周就能在书城里看到啦。", "第1封", "第2封", "第3封" };
		for (int i = 0; i < top.length; i++) {
			View r = row(list, i);
			// Only row 1 of the top rows is user 3's own letter, so only that row is read from
			// my_message.
			assertEquals(top[i], text(r, i == 1 ? R.id.my_message : R.id.friend_message));
		}
		c.onRefresh();
		idleFor(2000);
		settle(500); // the empty page 3
		// The empty page 3 must leave all fifteen rows in place.
		assertEquals(15, shown(list).getCount());

		click(c, R.id.btn_send);
		assertEquals("请编辑发送内容", ShadowToast.getTextOfLatestToast());
		assertEquals(15, shown(list).getCount());
		((EditText) c.findViewById(R.id.et_sendmessage)).setText("收到");
		// The adapter is kept so the check can show that the echo goes into this same adapter
		// before the reply replaces it.
		Adapter shown = shown(list);
		c.findViewById(R.id.btn_send).performClick(); // the reply is not read yet: the local echo shows
		assertEquals(16, shown.getCount());
		View echo = row(list, 15);
		assertEquals("收到", text(echo, R.id.my_message));
		// The echo is sent within ten minutes of 第12封, so its time mark stays hidden.
		assertEquals(View.GONE, echo.findViewById(R.id.my_data).getVisibility()); // within 10 minutes of 第12封
		// Once the reply is read, the list gets a new adapter on page 1 again, holding ten rows.
		waitFor("page 1 reloaded", () -> shown(list) != shown && shown(list).getCount() == 10);
		// Sixteen letters now exist, so the next pull adds the other six to the ten: 16 rows.
		pull(c::onRefresh, list, 16); // page 2 again
	}

	/** A recycled row keeps no badge or repost of the row before it; a first letter may have no time. */
	@Test
	public void recycledRowsShowOnlyTheirOwnBadgeAndRepost() {
		logIn("3");
		Activity host = startMain();
		ListView list = new ListView(host);
		// A reposted post, placed in the original field of the first mention only.
		String repost = "{\"comcontent\":\"原文\",\"id\":\"5\",\"username\":\"林间\",\"urllist\":[]}";
		// Three rows: a VIP writer's repost, a VIP's plain post and an ordinary user's plain post,
		// each bound in turn into one view.
		MineMentionAdapter mentions = new MineMentionAdapter(host, 0, Mine_MentionParse.getMentionParse("{\"mentionlist\":["
				+ entry("1", "1", repost) + "," + entry("1", "0", "0") + "," + entry("0", "0", "0") + "]}", new ArrayList<>()),
				"3", null, ImageLoader.getInstance());
		View v = mentions.getView(0, null, list);
		mentions.getView(1, v, list); // a VIP's plain post
		assertEquals(R.drawable.vip, background(v, R.id.mine_xk_vip));
		v.findViewById(R.id.item_user_content).performClick();
		// The plain post bound over the repost row must pass an empty transmit extra, so none of
		// the repost's text is carried over.
		assertEquals("", shadowOf(host).getNextStartedActivity().getStringExtra("transmit"));
		mentions.getView(2, v, list); // an ordinary user's
		assertEquals(View.GONE, v.findViewById(R.id.mine_xk_vip).getVisibility());

		PrivateLetterAdapter letters = new PrivateLetterAdapter(host, Mine_PrivateMessageParse.getPrivateMessageParse(
				"{\"messagelist\":[" + entry("1", "1", "0") + "," + entry("1", "0", "0") + "]}", new ArrayList<>()), "3", null,
				ImageLoader.getInstance());
		// Row 1, a VIP who is not a writer, is bound into the view made for row 0, a VIP writer,
		// and must still show the VIP badge.
		letters.getView(1, v = letters.getView(0, null, list), list);
		assertEquals(R.drawable.vip, background(v, R.id.mine_xk_vip));

		// The chat adapter needs a popup and its content view, so a real layout is inflated for
		// them.
		View pop = LayoutInflater.from(host).inflate(R.layout.popupwindow_communication, null);
		FriendCommunicationAdapter chat = new FriendCommunicationAdapter(host, GetPrivateMessageParse.getPrivateMessageParse(
				"{\"messagelist\":[{\"mid\":\"1\",\"senduserid\":\"1\",\"resuserid\":\"3\",\"messages\":\"在吗\",\"mdate\":null}]}",
				new ArrayList<>()), "3", "", "", "林间", null, ImageLoader.getInstance(), new PopupWindow(pop), pop, new Handler(),
				"0", "0", "0", "0");
		// A letter whose mdate is null binds with its time mark hidden.
		assertEquals(View.GONE, chat.getView(0, null, list).findViewById(R.id.friend_data).getVisibility());
	}

	/** A mention or letter row as the backend sends it. */
	private static String entry(String vip, String writer, String original) {
		// Fills both comcontent and messages, so one entry suits both the mention parser and the
		// letter parser; original "0" is sent as a JSON string, while any other value is put in
		// raw as a JSON object.
		return "{\"mdate\":\"1700000000\",\"avatar\":\"\",\"zf_count\":\"0\",\"comcontent\":\"读到了\",\"messages\":\"读到了\","
				+ "\"resuserid\":\"1\",\"username\":\"u\",\"id\":\"9\",\"vip\":\"" + vip + "\",\"is_writer\":\"" + writer
				+ "\",\"book\":\"0\",\"urllist\":[],\"original\":" + (original.equals("0") ? "\"0\"" : original) + "}";
	}

	/** Two letters, then two conversations, deleted one after the other before the first reply is read, all go. */
	@Test
	public void twoQuickDeletesRemoveBoth() throws Exception {
		// A letter from user 2 gives user 3 a second conversation, beside the one with user 1.
		api("send_private_message", "xk_login_user_id", "2", "resuserid", "3", "messages", "你好");
		logIn("3");
		FriendCommunication c = open(FriendCommunication.class, "username", "林间", "xk_login_user_id", "3", "resuserid", "1",
				"friend_avatar", "", "friend_vip", "1", "friend_is_writer", "1");
		ListView chat = c.findViewById(R.id.message_list);
		waitFor("the letters", () -> shown(chat) != null && shown(chat).getCount() == 3);
		// A long press on a letter opens the popup whose delete button removes it.
		row(chat, 0).findViewById(R.id.friend_message).performLongClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.delete).performClick();
		// The real-time sleep lets the first delete's reply come back without the main looper
		// reading it, so the second delete starts from the old list.
		Thread.sleep(500); // the first reply arrives but is not read yet
		// Row 1 is still the second letter of the old adapter, because the first delete's reply
		// has not been read.
		row(chat, 1).findViewById(R.id.my_message).performLongClick();
		pop.findViewById(R.id.delete).performClick();
		waitFor("two letters gone", () -> shown(chat).getCount() == 1);
		assertEquals("下周就能在书城里看到啦。", text(row(chat, 0), R.id.friend_message));

		Mine mine = mineTab(startMain());
		ListView list = mineList(mine, R.id.pop_sixin);
		assertEquals(2, shown(list).getCount());
		// The second row's view is taken before any delete, because the list changes under it.
		View second = row(list, 1);
		row(list, 0).findViewById(R.id.del).performClick();
		Thread.sleep(500); // the first reply arrives but is not read yet
		second.findViewById(R.id.del).performClick();
		waitFor("both gone", () -> shown(list).getCount() == 0);
		// The backend answers "NULL" once user 3 has no conversations left.
		assertEquals("NULL", api("private_message", "xk_login_user_id", "3", "paging", "1"));
	}

	/** Screens whose first page failed take a later page, a pushed letter and a sent one without crashing. */
	@Test
	public void screensWhoseFirstPageFailedGoOn() {
		logIn("3");
		// With the backend down, all four screens below lose their first page.
		stopBackend();
		Attention page = open(Attention.class, "id", "1", "user_name", "林间", "type", "mine", "xk_login_user_id", "3");
		AttentionRattle posts = open(AttentionRattle.class, "user_id", "1", "user_name", "林间", "xk_login_user_id", "3",
				"avater", "", "vip", "1", "is_writer", "1");
		MoreAttention fans = open(MoreAttention.class, "id", "1", "type", "1", "user_state", "friend");
		FriendCommunication c = open(FriendCommunication.class, "username", "林间", "xk_login_user_id", "3", "resuserid", "1",
				"friend_avatar", "", "friend_vip", "1", "friend_is_writer", "1");
		settle();
		startBackend();
		for (int n = 1; n <= 12; n++) {
			api("send_private_message", "xk_login_user_id", "1", "resuserid", "3", "messages", "第" + n + "封");
		}
		// Each screen then asks for a further page even though its first page never arrived.
		page.onLoadMore();
		posts.onLoadMore();
		fans.onLoadMore();
		c.onRefresh(); // an older page
		idleFor(2000);
		settle();
		// The broadcast action is the one the push receiver sends when a letter arrives.
		c.sendBroadcast(new Intent("com.example.elrodex.MyPushMessageReceiver").putExtra("message", "new"));
		settle();
		((EditText) c.findViewById(R.id.et_sendmessage)).setText("在吗");
		c.findViewById(R.id.btn_send).performClick();
		ListView chat = c.findViewById(R.id.message_list);
		waitFor("the conversation", () -> shown(chat) != null && shown(chat).getCount() == 10);
		// 12 letters, 3 earlier ones and the sent one make 16; page 1 holds the newest ten, and
		// the sent letter is the last of them.
		assertEquals("在吗", text(row(chat, 9), R.id.my_message));
	}

	/** A user's posts page on from page 2 after a pull-down or a repost reloads page 1. */
	@Test
	public void postsPageOnFromPageTwoAfterAReload() {
		for (int n = 1; n <= 24; n++) {
			// Twenty-four posts by user 1, so that paging goes past page 2.
			api("send_message", "xk_login_user_id", "1", "bid", "0", "rid", "0", "url", "", "comcontent", "第" + n + "条");
		}
		logIn("3");
		Attention page = open(Attention.class, "id", "1", "user_name", "林间", "type", "mine", "xk_login_user_id", "3");
		ListView list = page.findViewById(R.id.listView);
		waitFor("page 1", () -> shown(list) != null && shown(list).getCount() == 10);
		pull(page::onLoadMore, list, 20);
		// After the pull-down, the next load more must show 20 rows again, which means page 2 and
		// not page 3.
		pull(page::onRefresh, list, 10);
		pull(page::onLoadMore, list, 20);
		// Binding row 19 loads page 3, which holds the last five posts: 25 rows.
		pull(() -> row(list, 19), list, 25); // the last row shown loads the next page by itself

		AttentionRattle posts = open(AttentionRattle.class, "user_id", "1", "user_name", "林间", "xk_login_user_id", "3",
				"avater", "", "vip", "1", "is_writer", "1");
		ListView all = posts.findViewById(R.id.more_rattle_list);
		waitFor("page 1", () -> shown(all) != null && shown(all).getCount() == 10);
		pull(posts::onLoadMore, all, 20);
		// The repost broadcast reloads page 1, after which paging starts again from page 2.
		posts.sendBroadcast(new Intent("com.elrodex.elrodex.Transpond"));
		waitFor("page 1 again", () -> shown(all).getCount() == 10);
		pull(posts::onLoadMore, all, 20);
	}

	/** Another user's info with no creation time or gender still shows, with those left empty. */
	@Test
	public void infoWithoutACreationTimeOrGenderLeavesThemEmpty() {
		AsyncHttpClient real = App.client;
		// Each post call is answered at once, on the caller's thread, with one fixed profile in
		// which gender and create_time are empty strings.
		App.client = new AsyncHttpClient() {
			@Override
			public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface reply) {
				((AsyncHttpResponseHandler) reply).sendSuccessMessage(200, null, ("{\"username\":\"林间\",\"penname\":\"林间听雨\","
						+ "\"gender\":\"\",\"mobile\":\"\",\"create_time\":\"\",\"email\":\"\"}").getBytes(StandardCharsets.UTF_8));
				return null;
			}
		};
		// finally puts the real client back, so later tests in the same process do not get the
		// fixed reply.
		try {
			PersonalInformation info = Robolectric.buildActivity(PersonalInformation.class, new Intent().putExtra("user_type", 2)
					.putExtra("id", "1").putExtra("xk_login_user_id", "3")).setup().get();
			waitFor("her info", () -> text(info, R.id.user_penname).equals("林间听雨"));
			assertEquals("", text(info, R.id.user_begin_time));
			assertEquals("", text(info, R.id.user_gender));
		} finally {
			App.client = real;
		}
	}
}

package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elrodex.adapter.Attention_And_Fans_Adapter;
import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.FriendCommunication;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.Mine;
import com.elrodex.model.AttentionDataModel;
import com.elrodex.parse.AttentionParse;
import com.example.elrodex.R;

/** The rules the people and message jobs rest on: follow states, message paging, visitors. */
public class PeopleRulesTest extends PeopleTest {

	private static String person(String id, String isAttention, String myAttention) {
		return "{\"user_id\":\"" + id + "\",\"username\":\"u" + id + "\",\"avatar\":\"\",\"fanscount\":\"0\",\"is_attention\":\""
				+ isAttention + "\",\"is_writer\":\"0\",\"vip\":\"0\",\"my_attention\":\"" + myAttention + "\"}";
	}

	/** 0 follow, 1 following, 2 mutual, -1 not logged in, "" (my own row) no button state. */
	@Test
	public void followStatesDriveTheRowButton() {
		logIn("3");
		Activity host = startMain();
		String[] states = { "0", "1", "2", "-1", "" };
		int[] drawn = { R.drawable.attention_btn_click, R.drawable.new_fans_btn, R.drawable.hufen };
		for (String mode : new String[] { "is_me", "friend" }) {
			StringBuilder json = new StringBuilder("{\"fans\":[");
			for (int i = 0; i < states.length; i++) {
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
			row(list, 2);
			assertNull(ShadowToast.getLatestToast());
			row(list, 3);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			View mine = row(list, 4);
			assertNull(ShadowToast.getLatestToast());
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
		row(mine.findViewById(R.id.ming_list), 2).findViewById(R.id.mine_picture).performClick();
		waitFor("Attention to start", () -> shadowOf(mine).peekNextStartedActivity() != null);
		Attention page = next(mine, Attention.class);
		waitFor("her page", () -> text(page, R.id.more_fans_count).equals("4"));
		click(page, R.id.add_attention);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no).performClick();
		idleFor(500);
		assertTrue(api("user_penname_attentijon_state", "userid", "1", "xk_login_user_id", "3")
				.contains("\"is_attention\":\"1\""));
		assertEquals(R.drawable.new_fans_btn, background(page, R.id.add_attention));

		userInfo().edit().clear().commit();
		Activity seek = tapFirstWriterFound(main, "林间");
		Attention visit = next(seek, Attention.class);
		waitFor("her page", () -> text(visit, R.id.more_fans_count).equals("4"));
		assertEquals(R.drawable.attention_btn_click, background(visit, R.id.add_attention));
		click(visit, R.id.add_attention);
		assertEquals("无法添加关注，请先登录", ShadowToast.getTextOfLatestToast());
		click(visit, R.id.title_right_btn);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		click(visit, R.id.more_fans);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(visit).getNextStartedActivity());
		assertTrue(api("get_attention_data", "userid", "1", "type", "1", "xk_login_user_id", "3").contains("小满"));
	}

	/**
	 * A conversation reads oldest to newest: page 1 holds the latest ten, each pull-down puts the
	 * next older ten on top; my own message shows at once, with no time mark within ten minutes of
	 * the one before; empty text is refused.
	 */
	@Test
	public void messagesReadOldestFirstAndOlderPagesGoOnTop() {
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
		waitFor("page 1", () -> data(list) != null && data(list).getCount() == 10);
		for (int i = 0; i < 10; i++) {
			assertEquals("第" + (i + 3) + "封", text(row(list, i), R.id.friend_message));
		}
		c.onRefresh();
		idleFor(2000);
		waitFor("page 2", () -> data(list).getCount() == 15);
		String[] top = { "谢谢你的转发！", "一直在等你的新书[微笑]", "下周就能在书城里看到啦。", "第1封", "第2封", "第3封" };
		for (int i = 0; i < top.length; i++) {
			View r = row(list, i);
			assertEquals(top[i], text(r, i == 1 ? R.id.my_message : R.id.friend_message));
		}
		c.onRefresh();
		idleFor(2000);
		long end = System.currentTimeMillis() + 500;
		waitFor("the empty page 3", () -> System.currentTimeMillis() > end);
		assertEquals(15, data(list).getCount());

		click(c, R.id.btn_send);
		assertEquals("请编辑发送内容", ShadowToast.getTextOfLatestToast());
		assertEquals(15, data(list).getCount());
		((EditText) c.findViewById(R.id.et_sendmessage)).setText("收到");
		Adapter shown = data(list);
		c.findViewById(R.id.btn_send).performClick(); // the reply is not read yet: the local echo shows
		assertEquals(16, shown.getCount());
		View echo = row(list, 15);
		assertEquals("收到", text(echo, R.id.my_message));
		assertEquals(View.GONE, echo.findViewById(R.id.my_data).getVisibility()); // within 10 minutes of 第12封
	}
}

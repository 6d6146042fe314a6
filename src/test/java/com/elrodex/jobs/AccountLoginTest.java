/*
 * J2 and J3 sign in against the backend replacement from Mine's form and from the Login screen,
 * with a password or with WeChat. They assert on the saved user info, the profile dot and the
 * toasts. WeChat's identity comes from system properties that one test sets and
 * forgetWechatIdentity clears after each test.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.View;

import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.Mine;
import com.elrodex.elrodex.More;
import com.example.elrodex.Login;
import com.example.elrodex.R;
import com.example.elrodex.TextActivity;

/** J2 and J3: signing in by phone and password, and by WeChat, from Mine's form and the Login screen. */
public class AccountLoginTest extends AccountJobTest {

	@After
	public void forgetWechatIdentity() {
		// Clearing these keeps the WeChat identity set by one test out of the tests that follow.
		System.clearProperty("elrodex.wechat.openid");
		System.clearProperty("elrodex.wechat.name");
		System.clearProperty("elrodex.wechat.icon");
	}

	@Test
	public void passwordLoginFromMinesFormShowsTheFeed() {
		Activity mine = mineTab();
		loginFromMine(mine, "13800000003", "123456");
		assertEquals("3", userInfo().getString("user_id", ""));
		assertEquals("小满", userInfo().getString("user_name", ""));
		assertEquals("13800000003", userInfo().getString("phone", ""));
		// The stored password is compared with digest("123456"), not with the typed text.
		assertEquals(digest("123456"), userInfo().getString("password", ""));
		assertEquals("0", userInfo().getString("vip", ""));
		// 小满 has no pen name or e-mail: the incomplete-profile dot shows.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.title_tight_dian).getVisibility());
	}

	/** A pull-down on Mine before its feed's first reply; each refresh's ad rotation takes the last one's place. */
	@Test
	public void minesRefreshBeforeTheFeedAnswersKeepsOneAdRotation() {
		// Rotation threads already running before this test are excluded from every count below.
		Set<Thread> others = adRotations();
		// A saved user id lets Mine show its feed without a login.
		userInfo().edit().putString("user_id", "3").putString("user_name", "小满").commit();
		Mine mine = (Mine) mineTab();
		// The private method is called by reflection, before the feed's first reply can arrive.
		ReflectionHelpers.callInstanceMethod(mine, "refresh"); // a pull-down's refresh, run before the feed's reply
		waitFor("Mine's feed", () -> feedRows(mine) > 0);
		// Exactly one rotation thread beyond the earlier ones must appear.
		waitFor("an ad rotation", () -> adRotations().size() == others.size() + 1);
		Set<Thread> first = adRotations();
		mine.onRefresh();
		idleFor(2000);
		// After the refresh, exactly one new rotation must remain, and it must not be the first
		// one: the old thread is gone and a new one runs in its place.
		waitFor("the next rotation in the first's place", () -> {
			Set<Thread> now = adRotations();
			now.removeAll(others);
			return now.size() == 1 && !first.containsAll(now);
		});
	}

	/** Threads running Mine's ad rotation loop. */
	static Set<Thread> adRotations() {
		// A thread counts when any frame of its stack is the run method of one of Mine's nested
		// classes.
		return threads(f -> f.getClassName().startsWith(Mine.class.getName() + "$") && f.getMethodName().equals("run"));
	}

	@Test
	public void passwordLoginFromTheLoginScreenThenMineShowsTheFeed() {
		MainActivity main = startMain();
		// Tab "1" is the shelf with the recommended books.
		Activity shelf = MainActivity.manager.getActivity("1");
		waitFor("the recommended books", () -> text(shelf, R.id.bookstore_id1).length() > 0);
		click(shelf, R.id.bookstore_lin1);
		ActivityController<Details_novel_test> page = Robolectric
				.buildActivity(Details_novel_test.class, shadowOf(shelf).getNextStartedActivity()).setup();
		Details_novel_test details = page.get();
		waitFor("the details page", () -> details.findViewById(R.id.download) != null);
		details.findViewById(R.id.download).performClick();
		Login login = next(details, Login.class);
		submitLogin(login, "13800000001", "123456");
		waitFor("Login to close", login::isFinishing);
		assertEquals("1", userInfo().getString("user_id", ""));
		assertEquals("林间听雨", userInfo().getString("penname", ""));
		assertEquals("1", userInfo().getString("is_writer", ""));
		// Back on the book page, 阅读 now downloads for the signed-in user and opens the reader.
		page.pause().resume();
		details.findViewById(R.id.download).performClick();
		waitFor("the reader", () -> shadowOf(details).peekNextStartedActivity() != null);
		assertEquals(TextActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		Activity mine = openTab(main, "5");
		waitFor("Mine's feed", () -> feedRows(mine) > 0);
		// Unlike 小满, this account has no incomplete-profile dot.
		assertEquals(View.GONE, mine.findViewById(R.id.title_tight_dian).getVisibility());
	}

	@Test
	public void wechatLoginCreatesTheAccountWithItsAvatarThenFindsIt() {
		// The avatar URL points at an image the backend serves.
		String icon = System.getProperty("elrodex.server") + "/static/user/3_0.png";
		System.setProperty("elrodex.wechat.openid", "wx-openid-1");
		System.setProperty("elrodex.wechat.name", "微信 书友");
		System.setProperty("elrodex.wechat.icon", icon);
		Activity mine = mineTab();
		click(mine, R.id.ll_wx_login);
		waitFor("Mine's feed", () -> mine.findViewById(R.id.ming_list) != null);
		String id = userInfo().getString("user_id", "");
		// A first WeChat login creates a new account, which gets id 8.
		assertEquals("8", id);
		// The space in the WeChat name is saved as an underscore.
		assertEquals("微信_书友", userInfo().getString("user_name", ""));
		assertEquals("wx-openid-1", userInfo().getString("openid", ""));
		assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("iswxlogin", 0).getString("iswx", ""));
		// The WeChat picture is fetched and uploaded as the account's avatar.
		waitFor("the uploaded avatar", () -> userInfo().getString("avatar", "").contains("/static/user/8_"));

		// Switching user and signing in with WeChat again finds the same account.
		click(mine, R.id.title_right_btn);
		More more = next(mine, More.class);
		click(more, R.id.xiehuan_user);
		Login login = next(more, Login.class);
		click(login, R.id.ll_wx_login);
		waitFor("Login to close", login::isFinishing);
		assertEquals(id, userInfo().getString("user_id", ""));
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		Activity mine = mineTab();
		submitLogin(mine, "13800000003", "654321");
		// The wrong-password refusal arrives with the server's reply, so the test waits for its
		// toast.
		waitFor("the refusal", () -> "账户或者密码不存在，请核对后重新输入".equals(toast()));
		submitLogin(mine, "13800000003", "");
		// This is asserted without waiting: the empty password is refused before any request.
		assertEquals("登陆失败！请输入手机号或密码！", toast());
		assertTrue(showsLoginForm(mine));

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		submitLogin(login, "", "123456");
		// The Login screen refuses an empty field with a different message than Mine's form.
		assertEquals("用户名或密码错误，请重新输入", toast());
		submitLogin(login, "13800000001", "1234567");
		waitFor("the refusal", () -> "账户或者密码不存在，请核对后重新输入".equals(toast()));
		assertFalse(login.isFinishing());
		// After all the refusals, no signed-in user has been saved.
		assertEquals("", userInfo().getString("user_id", ""));
	}
}

/*
 * Covers J7, logging out and switching user from More, the screen opened by Mine's title-bar
 * button. Both tests start MainActivity, open tab 5, log in from Mine and light the unread dot
 * with showUnreadDot. The logout test then checks that user_info is emptied, Mine shows its login
 * form and the dot goes off. The switch test checks that the dot goes off, More closes and Login
 * signs in a second account, which Mine then shows.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.More;
import com.example.elrodex.Login;
import com.example.elrodex.R;

/** J7: logging out and switching user from More (我的醒客), opened from Mine's title bar. */
public class AccountSessionTest extends AccountJobTest {

	@Test
	public void logOutFromMoreTakesMineBackToItsLoginForm() {
		MainActivity main = startMain();
		Activity mine = openTab(main, "5");
		loginFromMine(mine, "13800000003", "123456");
		showUnreadDot(main);
		click(mine, R.id.title_right_btn);
		More more = next(mine, More.class);
		click(more, R.id.user_exit);
		waitFor("the log-out", more::isFinishing);
		assertEquals("已经退出账号", toast());
		// The default "x" tells an emptied value from a missing key: logging out writes empty
		// strings rather than removing the keys.
		assertEquals("", userInfo().getString("user_id", "x"));
		assertEquals("", userInfo().getString("phone", "x"));
		assertEquals("", userInfo().getString("password", "x"));
		waitFor("Mine's login form", () -> showsLoginForm(mine));
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_dot).getVisibility());
	}

	@Test
	public void switchUserFromMoreSignsInAnotherAccount() {
		MainActivity main = startMain();
		Activity mine = openTab(main, "5");
		loginFromMine(mine, "13800000003", "123456");
		showUnreadDot(main);
		click(mine, R.id.title_right_btn);
		More more = next(mine, More.class);
		click(more, R.id.xiehuan_user);
		// Switching user finishes More at once, before Login is even shown.
		assertTrue(more.isFinishing());
		// Gives the main thread time to handle the dot update that the switch starts.
		idleFor(10);
		assertEquals(View.GONE, main.findViewById(R.id.main_tab_dot).getVisibility());
		Login login = next(more, Login.class);
		submitLogin(login, "13800000002", "123456");
		waitFor("Login to close", login::isFinishing);
		assertEquals("2", userInfo().getString("user_id", ""));
		assertEquals("青禾", userInfo().getString("user_name", ""));
		// Mine keeps the signed-in id in its xk_login_user_id field, and that field must change to
		// user 2 along with a refilled feed.
		waitFor("Mine to show the new account", () -> "2".equals(ReflectionHelpers.getField(mine, "xk_login_user_id")) && feedRows(mine) > 0);
	}

	/** An unread message lights the dot on the tab bar. */
	static void showUnreadDot(MainActivity main) {
		// The Mine broadcast with state show is what turns the tab bar's unread dot on.
		main.sendBroadcast(new Intent("com.example.elrodex.Mine").putExtra("state", "show"));
		idleFor(10);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_dot).getVisibility());
	}
}

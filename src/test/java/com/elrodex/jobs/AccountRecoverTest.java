/*
 * Drives the app's account screens end to end in two jobs: J5, where an account that has no user
 * name logs in and must finish its profile, and J6, where a forgotten password is reset through an
 * SMS code. Each test starts from the Mine tab's login form, moves from one started activity to
 * the next with next(), and checks what Login and the other screens leave in user_info. It also
 * checks what the backend then accepts. askForCode is the shared first half of J6, and both reset
 * tests call it.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.More;
import com.example.elrodex.ChangePassword;
import com.example.elrodex.ForgetPassword;
import com.example.elrodex.Login;
import com.example.elrodex.R;
import com.example.elrodex.UserMessage;

/** J5 completing a profile that has no user name yet, and J6 recovering a forgotten password. */
public class AccountRecoverTest extends AccountJobTest {

	@Test
	public void loginWithoutUserNameCompletesTheProfile() {
		// An account left after step 1 of the older two-step registration has no user name.
		api("register_frist", "mobile", "13600000002", "password", "123456", "email", "");
		Activity mine = mineTab();
		submitLogin(mine, "13600000002", "123456");
		// Login saves the account's user_id before it opens the profile form, so waiting for id 8
		// (the id the backend gave the account above) orders the test after the login reply.
		waitFor("the profile screen", () -> userInfo().getString("user_id", "").equals("8"));
		UserMessage form = next(mine, UserMessage.class);
		// The form gets the plain password as typed, while user_info ends up holding only its
		// digest (last assertion).
		Intent extras = form.getIntent();
		assertEquals("8", extras.getStringExtra("user_id"));
		assertEquals("13600000002", extras.getStringExtra("phone"));
		assertEquals("123456", extras.getStringExtra("pass"));

		type(form, R.id.register_nicheng, "林间");
		// Moving focus off the field starts the nickname check, and 林间 already belongs to a seed
		// user, so the hint must appear before a free name is typed.
		leave(form, R.id.register_nicheng);
		waitFor("the taken-nickname hint", () -> form.findViewById(R.id.hint1).getVisibility() == View.VISIBLE);
		type(form, R.id.register_nicheng, "补全了");
		type(form, R.id.register_email, "buquan@example.com");
		click(form, R.id.man);
		click(form, R.id.landing);
		// Saving finishes the form, which then opens MainActivity.
		waitFor("the profile to be saved", form::isFinishing);
		next(form, MainActivity.class);
		assertEquals("补全了", userInfo().getString("user_name", ""));
		assertEquals("buquan@example.com", userInfo().getString("email", ""));
		assertEquals("M", userInfo().getString("gender", ""));
		assertEquals(digest("123456"), userInfo().getString("password", ""));
	}

	/** From Mine's form: 忘记密码, the SMS code, then ChangePassword; answers the code screen. */
	static ForgetPassword askForCode(Activity mine, String phone) {
		click(mine, R.id.password_forget);
		ForgetPassword forget = next(mine, ForgetPassword.class);
		type(forget, R.id.phone_no_s, phone);
		click(forget, R.id.testgetcode_tv);
		return forget;
	}

	@Test
	public void forgottenPasswordIsResetBySmsThenLogsIn() {
		Activity mine = mineTab();
		ForgetPassword forget = askForCode(mine, "13800000003");
		// The code is read from the SMS sent to that number and typed by hand, since codeNotShown
		// checks that the screen does not reveal it.
		String code = sms("13800000003");
		codeNotShown(forget, "yanzhengma", code);
		type(forget, R.id.verification_code, code);
		click(forget, R.id.xk_next);
		waitFor("the new-password screen", forget::isFinishing);
		ChangePassword change = next(forget, ChangePassword.class);
		// In reset mode ChangePassword hides the old-password field, because the SMS code replaces
		// it.
		assertEquals(View.GONE, change.findViewById(R.id.old_password).getVisibility());
		type(change, R.id.password, "654321");
		type(change, R.id.password_again, "654321");
		click(change, R.id.xk_present);
		waitFor("the new password", change::isFinishing);
		assertEquals("请求成功！欢迎回来！", toast());
		// Mine welcomes the user back with the feed.
		waitFor("Mine's feed", () -> feedRows(mine) > 0);
		assertEquals("3", userInfo().getString("user_id", ""));

		click(mine, R.id.title_right_btn);
		More more = next(mine, More.class);
		click(more, R.id.xiehuan_user);
		Login login = next(more, Login.class);
		submitLogin(login, "13800000003", "654321");
		waitFor("Login to close", login::isFinishing);
		assertEquals("小满", userInfo().getString("user_name", ""));
		assertEquals(digest("654321"), userInfo().getString("password", ""));
	}

	@Test
	public void wrongSmsCodeGetsNoNewPassword() {
		Activity mine = mineTab();
		ForgetPassword forget = askForCode(mine, "13800000003");
		String code = sms("13800000003");
		codeNotShown(forget, "yanzhengma", code);
		// Picks a code that must differ from the real one: if the SMS held 000000 the test types
		// 111111, otherwise 000000.
		type(forget, R.id.verification_code, code.equals("000000") ? "111111" : "000000");
		click(forget, R.id.xk_next);
		waitFor("the backend's refusal", () -> "验证码错误".equals(toast()));
		assertFalse(forget.isFinishing());
		assertEquals("", userInfo().getString("user_id", ""));
		// The refused code left the old password in force on the backend: logging in with 123456
		// still returns user 3.
		assertTrue(api("log_in", "userphone", "13800000003", "password", "123456").contains("\"id\":\"3\""));
	}
}

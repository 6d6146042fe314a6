/*
 * Registers new users from Mine's form (J4) and covers the recommended-users screen that
 * registration opens (J8). The register helper runs the full form through fill, then waits for the
 * nickname check through Register's private name_flag. It types the SMS code and returns the
 * RecomentUserActivity that follows. The tests then check user_info, the intent extras and the
 * backend's replies. They also check which inputs make the form refuse. cell lays out the
 * recommendation grid so that a row can be tapped like one on screen.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.elrodex.elrodex.RecomentUserActivity;
import com.elrodex.elrodex.Register;
import com.elrodex.model.RectUserModel;
import com.example.elrodex.R;

/** J4 registering from Mine's form, and J8 the recommended users it then offers. */
public class AccountRegisterTest extends AccountJobTest {

	/** Fills the form with a checked nickname and the SMS code, taps 完成 and waits for the reply. */
	static RecomentUserActivity register(Activity mine, String name, String phone) {
		click(mine, R.id.register);
		Register reg = next(mine, Register.class);
		fill(reg, name, phone, "abc123", "abc123");
		// name_flag becomes true only after the backend accepts the nickname, and tapping 完成
		// before that would be refused.
		waitFor("the nickname check", () -> ReflectionHelpers.<Boolean>getField(reg, "name_flag"));
		String code = sms(phone);
		codeNotShown(reg, "yzm", code);
		type(reg, R.id.et_register_yzm, code);
		click(reg, R.id.bt_register_complete);
		waitFor("Register to close", reg::isFinishing);
		return next(reg, RecomentUserActivity.class);
	}

	static void fill(Register reg, String name, String phone, String pw, String pw2) {
		type(reg, R.id.et_register_name, name);
		// Leaving the name field is what starts the nickname check.
		leave(reg, R.id.et_register_name);
		type(reg, R.id.et_register_phone, phone);
		// Requests the SMS code for the typed phone, so the phone must be typed before this tap.
		click(reg, R.id.tv_phone_yzm);
		type(reg, R.id.et_register_pwd, pw);
		type(reg, R.id.et_register_pwd2, pw2);
	}

	@Test
	public void registrationSignsInAndOpensRecommendedUsers() {
		Activity mine = mineTab();
		RecomentUserActivity rec = register(mine, "新来的", "13600000001");
		assertEquals("8", userInfo().getString("user_id", ""));
		assertEquals("新来的", userInfo().getString("user_name", ""));
		assertEquals("13600000001", userInfo().getString("phone", ""));
		assertEquals(digest("abc123"), userInfo().getString("password", ""));
		// mine_dian is 1 when the recommendation screen is opened straight after registering.
		assertEquals(1, rec.getIntent().getIntExtra("mine_dian", -1));
		waitFor("Mine's feed layout", () -> mine.findViewById(R.id.ming_list) != null);
		// The backend now knows the new phone and password and answers a login with the new id 8.
		assertTrue(api("log_in", "userphone", "13600000001", "password", "abc123").contains("\"id\":\"8\""));
	}

	@Test
	public void fiveFollowedRecommendedUsersLetTheNewUserIn() {
		RecomentUserActivity rec = register(mineTab(), "新来的", "13600000001");
		GridView grid = (GridView) rec.findViewById(R.id.recomm_gridview);
		waitFor("the first page", () -> grid.getAdapter() != null);
		for (int i = 0; i < 5; i++) {
			// Before the fifth follow only four are counted, so the confirm button must still
			// refuse; on the last pass (i == 4) it is tried before the fifth tap.
			if (i == 4) {
				click(rec, R.id.recomm_sure_bt);
				assertEquals("必须选中5个推荐的人才可进入", toast());
			}
			// A fresh final copy per pass for the lambda: on pass 0 it waits for num == 1, on pass
			// 4 for num == 5.
			int followed = i + 1;
			cell(grid, i).findViewById(R.id.gv_add_attention).performClick();
			waitFor("follow " + followed, () -> ReflectionHelpers.<Integer>getField(rec, "num") == followed);
		}
		// Users 1, 2, 5, 6 and 4 come back on the next page and show as followed.
		click(rec, R.id.recomm_next_bt);
		// The next page starts with user 3, so its first row differs from the first page.
		waitFor("the second page", () -> ((RectUserModel) grid.getAdapter().getItem(0)).getUser_id().equals("3"));
		for (int i = 1; i < 6; i++) {
			// Lays the grid out so that row i is bound before its item's follow state is read.
			cell(grid, i);
			assertEquals("row " + i, "1", ((RectUserModel) grid.getAdapter().getItem(i)).getIs_attention());
		}
		// User 3 was not among the five followed, so it stays at 0.
		assertEquals("0", ((RectUserModel) grid.getAdapter().getItem(0)).getIs_attention());
		click(rec, R.id.recomm_sure_bt);
		assertEquals("可进入", toast());
		assertTrue(rec.isFinishing());
		// The backend counts five follows for the new user 8.
		assertTrue(api("fans_attention_works", "userid", "8").contains("\"a\":\"5\""));
	}

	@Test
	public void takenNicknameRegisteredPhoneAndWrongCodeAreRefused() {
		Activity mine = mineTab();
		click(mine, R.id.register);
		Register reg = next(mine, Register.class);
		fill(reg, "林间", "13800000001", "abc123", "abc123");
		// Both checks reply on their own after fill, one for the taken name and one for the
		// registered phone, so the test waits for each toast by its text.
		waitFor("the taken nickname", () -> ShadowToast.showedToast("该昵称已被注册，请更换!"));
		waitFor("the registered phone", () -> ShadowToast.showedToast("该手机号已被注册"));
		click(reg, R.id.bt_register_complete);
		// Completing with a taken nickname is stopped before any request, with the nickname toast.
		assertEquals("该昵称已被注册，请更换！", toast());

		// A free name and phone are typed, but the second password differs by its last character,
		// which the form refuses on its own.
		fill(reg, "新来的", "13600000001", "abc123", "abc124");
		waitFor("the nickname check", () -> ReflectionHelpers.<Boolean>getField(reg, "name_flag"));
		String code = sms("13600000001");
		codeNotShown(reg, "yzm", code);
		click(reg, R.id.bt_register_complete);
		assertEquals("两次输入密码不一致，请重新输入！", toast());
		type(reg, R.id.et_register_pwd2, "abc123");
		// Same trick as for the reset code: 111111 if the real code is 000000, else 000000.
		type(reg, R.id.et_register_yzm, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.bt_register_complete);
		waitFor("the backend's refusal", () -> "验证码错误".equals(toast()));
		assertFalse(reg.isFinishing());
		assertEquals("", userInfo().getString("user_id", ""));
		// The refused registration created no account, so the backend's login answers with an
		// error.
		assertTrue(api("log_in", "userphone", "13600000001", "password", "abc123").contains("\"error\":\"1\""));
	}

	/** The grid cell at position i, as laid out on screen. */
	static View cell(GridView grid, int i) {
		// Measures the grid at 480 by 4000 px so that it creates child views for the rows.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible position: with first = 0, row 3 is child 3.
		return grid.getChildAt(i - grid.getFirstVisiblePosition());
	}
}

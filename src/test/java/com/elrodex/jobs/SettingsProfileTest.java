/*
 * Checks the profile screens reached from Mine and More against the backend: my page's counters
 * and badges, the avatar upload, personal info edits, mobile and password changes, and WeChat
 * binding. Each test signs in a seed user with loginAs, opens screens with open or edit, fills
 * fields with type and presses buttons. Results are read on the screen, in user_info, and from the
 * backend by logging in again through account. saved carries an edit screen's result back to
 * PersonalInformation by hand, and tap resets toasts so each check reads only the toast of its own
 * click.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.elrodex.elrodex.AlertMyInfoActivity;
import com.elrodex.elrodex.BindWeiXinActivity;
import com.elrodex.elrodex.More;
import com.elrodex.elrodex.PersonalInformation;
import com.example.elrodex.Login;
import com.example.elrodex.R;

/** J9-J14: my page, avatar, personal info, mobile, password, WeChat binding. */
public class SettingsProfileTest extends SettingsJobTest {

	/**
	 * Opens PersonalInformation from More's personal-info row; most tests below start their edits
	 * here.
	 */
	static PersonalInformation openInfo() {
		return open(openMore(), R.id.rl_personl_info, PersonalInformation.class);
	}

	/**
	 * Every editable row opens AlertMyInfoActivity; the tests fill different alert_et fields
	 * depending on the row tapped.
	 */
	static AlertMyInfoActivity edit(Activity from, int row) {
		return open(from, row, AlertMyInfoActivity.class);
	}

	/** Waits until the edit screen closes and hands its result back, as the system would. */
	static void saved(PersonalInformation info, AlertMyInfoActivity alert) {
		waitFor("the edit to be saved", alert::isFinishing);
		// The activities are built separately, so the result is handed to info by hand; the later
		// asserts on info's fields read what this result brings.
		shadowOf(info).receiveResult(alert.getIntent(), shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
	}

	/** Taps and answers the toast the tap showed at once (null for none). */
	static String tap(Activity a, int id) {
		// Resetting first means toast() returns only what this click showed, or null when the
		// click showed none.
		ShadowToast.reset();
		click(a, id);
		return toast();
	}

	/** J9: a plain user's page shows no badge even before PERSONAGE answers; a VIP writer's shows it. */
	@Test
	public void myPageShowsNameMarksAndCounters() throws Exception {
		loginAs("13800000003");
		// More is only created here, not started, so the badge can be checked before any PERSONAGE
		// reply can have arrived.
		ActivityController<More> c = moreFromMine();
		More more = c.get();
		assertEquals(View.GONE, more.findViewById(R.id.mine_xk_vip).getVisibility());
		c.start().resume().visible();
		// A rattle count of 1 marks that the reply has arrived; the other counters and the name
		// are read only after it.
		waitFor("counters", () -> text(more, R.id.more_rattle_count).equals("1"));
		assertEquals("小满", text(more, R.id.tea_stall_name));
		assertEquals("2", text(more, R.id.more_attention_count));
		assertEquals("0", text(more, R.id.more_fans_count));
		assertEquals("0", text(more, R.id.more_works_count));
		assertEquals("成为VIP", text(more, R.id.go_become_vip));
		assertEquals(View.GONE, more.findViewById(R.id.mine_xk_vip).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.personl_info_dian).getVisibility());

		// The same test signs in again as a VIP writer; openMore builds a new More, which must
		// show the VIP state and pen name and hide the personal-info dot.
		loginAs("13800000001");
		More vip = openMore();
		waitFor("the VIP state", () -> text(vip, R.id.go_become_vip).equals("VIP"));
		assertEquals("林间听雨", text(vip, R.id.tea_stall_pen_name));
		assertEquals(View.VISIBLE, vip.findViewById(R.id.mine_xk_vip).getVisibility());
		assertEquals(View.GONE, vip.findViewById(R.id.personl_info_dian).getVisibility());
	}

	/** J10: album pick, crop to 300x300, upload; the URL the backend answers becomes my avatar. */
	@Test
	public void aPickedImageIsCroppedAndUploadedAsMyAvatar() throws Exception {
		loginAs("13800000003");
		String old = userInfo().getString("avatar", "");
		More more = openMore();
		click(more, R.id.more_head_img);
		// Picks the photo entry of the popup that the head image opened; the app must then ask for
		// an image with ACTION_PICK.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_popup_photo).performClick();
		IntentForResult pick = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A content URI is returned as the picked image; the next request must be a crop of that
		// same URI with outputX 300.
		shadowOf(more).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// A 300x300 red bitmap goes back in the data extra as the crop result, which starts the
		// upload.
		shadowOf(more).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor("the new avatar", () -> !userInfo().getString("avatar", "").equals(old));
		String url = userInfo().getString("avatar", "");
		assertEquals(url, account("13800000003", "123456").getString("avatar"));
		// The file cached as xk_ls_image.png must match the bytes the backend serves at the new
		// avatar URL, so what was uploaded is what is served.
		byte[] sent = Files.readAllBytes(new File(more.getCacheDir(), "xk_ls_image.png").toPath());
		assertArrayEquals(sent, new URL(url).openStream().readAllBytes());
		assertTrue(more.getSharedPreferences("changeAvatar", 0).getBoolean("flag", false));
	}

	/** J11: nickname (with the password), pen name, gender and e-mail reach the backend and the page. */
	@Test
	public void personalInfoEditsAreKeptByTheBackend() throws Exception {
		loginAs("13800000003");
		PersonalInformation info = openInfo();

		// The nickname needs the password in alert_et2 and is saved with alert_bt; the other three
		// edits below are saved with the title button.
		AlertMyInfoActivity name = edit(info, R.id.rl_nicheng);
		type(name, R.id.alert_et1, "小满满");
		type(name, R.id.alert_et2, "123456");
		click(name, R.id.alert_bt);
		saved(info, name);

		AlertMyInfoActivity pen = edit(info, R.id.bi_ming);
		type(pen, R.id.alert_et1, "满月");
		click(pen, R.id.title_right_btn);
		saved(info, pen);

		AlertMyInfoActivity sex = edit(info, R.id.xingbie);
		((RadioButton) sex.findViewById(R.id.radioMale)).setChecked(true);
		// The gender edit also takes the password, in alert_et4.
		type(sex, R.id.alert_et4, "123456");
		click(sex, R.id.title_right_btn);
		saved(info, sex);

		AlertMyInfoActivity mail = edit(info, R.id.user_email);
		type(mail, R.id.alert_et1, "xiaoman@example.com");
		click(mail, R.id.title_right_btn);
		saved(info, mail);

		assertEquals("小满满", text(info, R.id.user_name));
		assertEquals("满月", text(info, R.id.user_penname));
		assertEquals("男", text(info, R.id.user_gender));
		assertEquals("xiaoman@example.com", text(info, R.id.user_Email));
		assertEquals("小满满", userInfo().getString("user_name", ""));
		// The screen shows 男 while user_info and the backend keep the code M.
		assertEquals("M", userInfo().getString("gender", ""));
		JSONObject me = account("13800000003", "123456");
		assertEquals("小满满", me.getString("username"));
		assertEquals("满月", me.getString("penname"));
		assertEquals("M", me.getString("gender"));
		assertEquals("xiaoman@example.com", me.getString("email"));
	}

	/** J11's check: with no gender stored, 确定 before a pick asks for one. */
	@Test
	public void genderIsAskedForBeforeItIsSaved() throws Exception {
		// 13800000007 is a seed user with no gender stored, so 确定 with no radio picked must be
		// refused.
		loginAs("13800000007");
		AlertMyInfoActivity sex = edit(openInfo(), R.id.xingbie);
		assertEquals("请选择性别！", tap(sex, R.id.title_right_btn));
		assertFalse(sex.isFinishing());
	}

	/** J12: a new mobile with the code the backend sent and my password; I log in with it. */
	@Test
	public void myMobileChangesWithAnSmsCode() throws Exception {
		loginAs("13800000003");
		PersonalInformation info = openInfo();
		AlertMyInfoActivity phone = edit(info, R.id.user_phoneNumber);
		type(phone, R.id.alert_et1, "13600000003");
		// alert_yzm_tv asks the backend to send a code to the new number; sms reads that code back
		// for the test.
		click(phone, R.id.alert_yzm_tv);
		String code = sms("13600000003");
		codeNotShown(phone, "yzm", code);
		type(phone, R.id.alert_et2, code);
		type(phone, R.id.alert_et3, "123456");
		click(phone, R.id.alert_bt);
		saved(info, phone);
		assertEquals("13600000003", text(info, R.id.user_phone));
		assertEquals("13600000003", userInfo().getString("mobile", ""));
		// The new number now logs in (error 0) and the old one no longer does (error 1).
		assertEquals("0", account("13600000003", "123456").getString("error"));
		assertEquals("1", account("13800000003", "123456").getString("error"));
	}

	/** J12's checks: no code asked for, empty code, wrong code, empty or wrong password. */
	@Test
	public void aMobileChangeNeedsTheCodeAndThePassword() throws Exception {
		loginAs("13800000003");
		AlertMyInfoActivity phone = edit(openInfo(), R.id.user_phoneNumber);
		type(phone, R.id.alert_et1, "13600000003");
		// A code typed before any code was asked for is still refused with the same toast.
		type(phone, R.id.alert_et2, "123456");
		type(phone, R.id.alert_et3, "123456");
		assertEquals("请输入验证码！", tap(phone, R.id.alert_bt));

		click(phone, R.id.alert_yzm_tv);
		String code = sms("13600000003");
		codeNotShown(phone, "yzm", code);
		type(phone, R.id.alert_et2, "");
		assertEquals("请输入验证码！", tap(phone, R.id.alert_bt));
		// Appending a digit makes the code wrong; the app lets it through and the backend's
		// refusal brings the generic error.
		type(phone, R.id.alert_et2, code + "0");
		tap(phone, R.id.alert_bt);
		waitToast("出错了，请稍后再试"); // the backend checks the code
		type(phone, R.id.alert_et2, code);
		type(phone, R.id.alert_et3, "");
		assertEquals("密码不能为空！", tap(phone, R.id.alert_bt));
		type(phone, R.id.alert_et3, "654321");
		// A wrong password is reported by the toast of the click itself, without waiting for any
		// backend reply.
		assertEquals("密码不正确！", tap(phone, R.id.alert_bt));
		idleFor(500);
		assertFalse(phone.isFinishing());
		// After every refusal the backend still holds the old mobile.
		assertEquals("13800000003", account("13800000003", "123456").getString("mobile"));
	}

	/** J13: old password, new one twice; the Login screen then takes the new one only. */
	@Test
	public void myPasswordChangesAndLoginTakesTheNewOne() throws Exception {
		loginAs("13800000003");
		More more = openMore();
		PersonalInformation info = open(more, R.id.rl_personl_info, PersonalInformation.class);
		AlertMyInfoActivity pw = edit(info, R.id.user_pwd_rl);
		type(pw, R.id.alert_et1, "123456");
		type(pw, R.id.alert_et2, "qingshan9");
		type(pw, R.id.alert_et3, "qingshan9");
		click(pw, R.id.alert_bt);
		saved(info, pw);
		assertEquals(digest("qingshan9"), userInfo().getString("password", "")); // only its digest is kept

		// The Login screen is opened from More's switch-user row, and the old password must now be
		// refused by the backend.
		Login login = open(more, R.id.xiehuan_user, Login.class);
		type(login, R.id.phone_no, "13800000003");
		type(login, R.id.password, "123456");
		click(login, R.id.landing);
		waitToast("账户或者密码不存在，请核对后重新输入");
		type(login, R.id.phone_no, "13800000003");
		type(login, R.id.password, "qingshan9");
		click(login, R.id.landing);
		waitFor("the login", login::isFinishing);
	}

	/** J13's checks: a wrong old password, two different new ones, a too short one. */
	@Test
	public void aPasswordChangeNeedsTheOldOneAndAValidNewOne() throws Exception {
		loginAs("13800000003");
		AlertMyInfoActivity pw = edit(openInfo(), R.id.user_pwd_rl);
		// 1234567 differs from the seed password 123456, so the old password is refused at once.
		type(pw, R.id.alert_et1, "1234567");
		type(pw, R.id.alert_et2, "qingshan9");
		type(pw, R.id.alert_et3, "qingshan9");
		assertEquals("旧密码不正确！", tap(pw, R.id.alert_bt));
		type(pw, R.id.alert_et1, "123456");
		type(pw, R.id.alert_et3, "qingshan8");
		assertEquals("两次输入的密码不一致！", tap(pw, R.id.alert_bt));
		// qs9 has three characters, below the 6 to 16 range, so it is refused although both fields
		// match.
		type(pw, R.id.alert_et2, "qs9");
		type(pw, R.id.alert_et3, "qs9");
		assertEquals("请输入6~16位字符的密码！", tap(pw, R.id.alert_bt));
		idleFor(500);
		assertFalse(pw.isFinishing());
		// After all three refusals the account still logs in with 123456.
		assertEquals("0", account("13800000003", "123456").getString("error"));
	}

	/** J14: bind through the WeChat stand-in, my page shows it, then unbind. */
	@Test
	public void weChatBindsAndUnbinds() throws Exception {
		loginAs("13800000003");
		// The controller is kept so More can be paused and resumed later to redraw the binding
		// icon.
		ActivityController<More> c = moreFromMine().start().resume().visible();
		More more = c.get();
		BindWeiXinActivity bind = open(more, R.id.rl_bing_weixin, BindWeiXinActivity.class);
		assertEquals("开始绑定", text(bind, R.id.bind_bt));
		click(bind, R.id.bind_bt);
		waitFor("the binding", bind::isFinishing);
		assertEquals("绑定成功！", toast());
		// wx-local-openid is the openid that binding gives in this setup; it must reach both
		// user_info and the backend.
		assertEquals("wx-local-openid", userInfo().getString("openid", ""));
		assertEquals("wx-local-openid", account("13800000003", "123456").getString("openid"));
		c.pause().resume();
		// After a pause and resume the binding icon must come from the wxicon_y drawable.
		assertEquals(R.drawable.wxicon_y, shadowOf(((ImageView) more.findViewById(R.id.iv_bind_weixin)).getDrawable()).getCreatedFromResId());

		BindWeiXinActivity unbind = open(more, R.id.rl_bing_weixin, BindWeiXinActivity.class);
		assertEquals("解除绑定", text(unbind, R.id.bind_bt));
		click(unbind, R.id.bind_bt);
		waitFor("the unbinding", unbind::isFinishing);
		assertEquals("", userInfo().getString("openid", "x"));
		assertEquals("", account("13800000003", "123456").getString("openid"));
	}

	/** J14's checks: a WeChat bound elsewhere is refused; unbinding without a password first sets one (J13). */
	@Test
	public void weChatBoundElsewhereIsRefusedAndUnbindingFirstSetsAPassword() throws Exception {
		// Binding wx-local-openid to account 1 first makes the same openid already taken when
		// account 3 tries it.
		apiJson("weixin_bind", "id", "1", "openid", "wx-local-openid");
		loginAs("13800000003");
		More more = openMore();
		BindWeiXinActivity bind = open(more, R.id.rl_bing_weixin, BindWeiXinActivity.class);
		click(bind, R.id.bind_bt);
		waitToast("本微信账户已经绑定醒客另一账户，先对其解除绑定才可以进行。");
		assertEquals("", userInfo().getString("openid", ""));

		// A WeChat-only account, as Login's WeChat sign-in leaves the prefs: no password yet.
		JSONObject wx = apiJson("weixin_login", "openid", "wx-new", "username", "新书友");
		// The WeChat-only account is stored with an empty phone and the password field of the
		// weixin_login reply.
		signedIn(wx, "", wx.getString("password"));
		more.getSharedPreferences("iswxlogin", 0).edit().putString("iswx", "1").commit();
		More mine = openMore();
		BindWeiXinActivity unbind = open(mine, R.id.rl_bing_weixin, BindWeiXinActivity.class);
		// Unbinding without a password toasts and starts AlertMyInfoActivity with two fields for
		// the new password.
		assertEquals("请先设置密码，才可解除绑定", tap(unbind, R.id.bind_bt));
		AlertMyInfoActivity set = next(unbind, AlertMyInfoActivity.class);
		type(set, R.id.alert_et1, "qingshan9");
		type(set, R.id.alert_et2, "qingshan9");
		click(set, R.id.alert_bt);
		waitFor("the password", set::isFinishing);
		assertEquals(digest("qingshan9"), userInfo().getString("password", "")); // only its digest is kept
		// Setting the password keeps the account marked as a WeChat login.
		assertEquals("1", more.getSharedPreferences("iswxlogin", 0).getString("iswx", ""));
		// The backend now holds a password for wx-new.
		assertNotEquals("", apiJson("weixin_login", "openid", "wx-new").getString("password"));
		click(unbind, R.id.bind_bt); // back on the screen, the password just set is found
		// Nothing is started this time, so no password request is made again.
		assertNull(shadowOf(unbind).getNextStartedActivity());
	}
}

package com.elrodex.jobs;


import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.SharedPreferences;

import com.elrodex.elrodex.Mine;
import com.elrodex.elrodex.More;
import com.example.elrodex.R;

/** Shared steps of the my-page and settings tests (J9-J19); abstract, so it is not run itself. */
public abstract class SettingsJobTest extends JobTest {

	/** A form POST to the backend replacement; answers its JSON reply. */
	static JSONObject apiJson(String name, String... kv) {
		try {
			return new JSONObject(api(name, kv));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The backend's LOG_IN reply for mobile and password (error "1" when they do not match). */
	static JSONObject account(String mobile, String password) {
		return apiJson("log_in", "userphone", mobile, "password", password);
	}

	/** user_info keys Login writes, each with the key of the backend's reply it copies. */
	private static final String[] KEYS = { "user_name", "username", "penname", "penname", "vip", "vip", "user_id", "id",
			"gender", "gender", "createTime", "create_time", "email", "email", "avatar", "avatar", "mobile", "mobile",
			"is_writer", "is_writer", "openid", "openid" };

	/** Leaves user_info as Login leaves it from a LOG_IN or WEIXIN_LOGIN reply: password is the digest. */
	static void signedIn(JSONObject reply, String phone, String password) throws Exception {
		SharedPreferences.Editor e = userInfo().edit().clear().putString("phone", phone).putString("password", password);
		for (int i = 0; i < KEYS.length; i += 2) {
			e.putString(KEYS[i], reply.getString(KEYS[i + 1]));
		}
		e.commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("iswxlogin", 0).edit().putString("iswx", "1").commit();
	}

	/** Signed in as a seed user (password 123456). */
	static void loginAs(String mobile) throws Exception {
		signedIn(account(mobile, "123456"), mobile, digest("123456"));
	}

	/** Mine's title button as the user taps it: More, created but not yet given any reply. */
	static ActivityController<More> moreFromMine() {
		Mine mine = (Mine) openTab(startMain(), "5");
		click(mine, R.id.title_right_btn);
		return Robolectric.buildActivity(More.class, started(More.class)).create();
	}

	/** Opens More from Mine. */
	static More openMore() {
		return moreFromMine().start().resume().visible().get();
	}

	/** Taps a row or tile and answers the screen it starts. */
	static <T extends Activity> T open(Activity from, int row, Class<T> type) {
		click(from, row);
		return next(from, type);
	}

	/** Waits for a toast with the given text. */
	static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}
}

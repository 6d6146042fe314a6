package com.elrodex.jobs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrodex.elrodex.Mine;
import com.example.elrodex.R;

/** Shared set-up of the post job tests (J34-J40); abstract, so it is not run itself. */
public abstract class PostsJobTest extends JobTest {

	/** Leaves user_info as Login leaves it from the LOG_IN reply for this mobile. */
	static void loginAs(String mobile) throws Exception {
		JSONObject j = new JSONObject(api("log_in", "userphone", mobile, "password", "123456"));
		userInfo().edit().putString("phone", mobile).putString("password", "123456")
				.putString("user_name", j.getString("username")).putString("penname", j.getString("penname"))
				.putString("vip", j.getString("vip")).putString("user_id", j.getString("id"))
				.putString("gender", j.getString("gender")).putString("createTime", j.getString("create_time"))
				.putString("email", j.getString("email")).putString("avatar", j.getString("avatar"))
				.putString("mobile", j.getString("mobile")).putString("is_writer", j.getString("is_writer"))
				.putString("openid", j.getString("openid")).commit();
	}

	/** Logs in, starts the tab host and opens tab "5" (Mine), waiting for its first list. */
	static Mine mineAs(String mobile) throws Exception {
		loginAs(mobile);
		Mine mine = (Mine) openTab(startMain(), "5");
		ListView list = mine.findViewById(R.id.ming_list);
		View none = mine.findViewById(R.id.no_data);
		waitFor("Mine's first list", () -> list.getAdapter() != null && (rows(list) > 0 || none.getVisibility() == View.VISIBLE));
		return mine;
	}

	/** The next activity the app asked for once it is there (it may follow an HTTP reply). */
	static Intent started() {
		waitFor("an activity start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}


	/** The posts of a list reply (MINE_RATTLE, MINE_ATTENTION, FORWARDING_RECORD), empty for NULL. */
	static JSONArray posts(String key, String reply) throws Exception {
		return reply.equals("NULL") ? new JSONArray() : new JSONObject(reply).getJSONArray(key);
	}

	static JSONArray myPosts(String userId) throws Exception {
		return posts("mycomment", api("mine_rattle", "xk_login_user_id", userId, "paging", "1"));
	}

	/** Makes n plain posts of a user straight on the backend. */
	static void seedPosts(String userId, int n) {
		for (int i = 1; i <= n; i++) {
			api("send_message", "xk_login_user_id", userId, "bid", "0", "rid", "0", "comcontent", "第" + i + "条");
		}
	}

	/** Data rows of a list, without its header and footer rows. */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view a list shows for data row i (headers skipped), laid out or not. */
	static View row(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		ListAdapter a = list.getAdapter();
		int first = list.getFirstVisiblePosition();
		View shown = position - first >= 0 && position - first < list.getChildCount()
				? list.getChildAt(position - first) : null;
		return shown != null ? shown : a.getView(position, null, (ViewGroup) list);
	}

	/** Taps the link span covering the given text: the span, then the TextView, get the tap. */
	static void tapLink(TextView tv, String linked) {
		Spanned s = (Spanned) tv.getText();
		int at = s.toString().indexOf(linked);
		for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
			if (at >= 0 && s.getSpanStart(span) <= at && s.getSpanEnd(span) >= at + linked.length()) {
				span.onClick(tv);
				tv.performClick();
				return;
			}
		}
		fail("no link on " + linked + " in " + s);
	}

	/** Whether the backend serves this uploaded image (n counts uploads from 1). */
	static boolean uploaded(int n) {
		for (String ext : new String[] { ".png", ".jpg" }) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(
						System.getProperty("elrodex.server") + "/static/upload/" + n + ext).openConnection();
				if (c.getResponseCode() == 200) {
					return true;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}
}

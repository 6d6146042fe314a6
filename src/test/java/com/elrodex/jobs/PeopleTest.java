package com.elrodex.jobs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;


import org.robolectric.RuntimeEnvironment;







import android.app.Activity;



import android.view.View;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.Mine;
import com.elrodex.tool.Connector;

import com.example.elrodex.R;

/**
 * Helpers of the people and message job tests (J41-J48).
 */
public abstract class PeopleTest extends JobTest {

	/** Seed users: id, mobile, username, penname, gender, email, vip, is_writer. */
	private static final String[][] SEED = {
			{ "1", "13800000001", "林间", "林间听雨", "F", "linjian@example.com", "1", "1" },
			{ "3", "13800000003", "小满", "", "F", "", "0", "0" } };

	/** Leaves the prefs as Login does after a LOG_IN reply for the seed user. */
	protected static void logIn(String id) {
		for (String[] u : SEED) {
			if (u[0].equals(id)) {
				userInfo().edit().putString("phone", u[1]).putString("password", "123456")
						.putString("user_name", u[2]).putString("penname", u[3]).putString("vip", u[6])
						.putString("user_id", u[0]).putString("gender", u[4]).putString("createTime", "1700000000")
						.putString("email", u[5]).putString("mobile", u[1]).putString("is_writer", u[7])
						.putString("openid", "")
						.putString("avatar", Connector.BASE + "/static/user/" + u[0] + "_0.png").commit();
				return;
			}
		}
		fail("no seed user " + id);
	}

	/** The name and the fans count come in two replies; the count shows 0 until its own. */
	protected static Attention pageOf(Activity a, String penname, String fans) {
		Attention page = (Attention) a;
		waitFor("the page of " + penname + " with " + fans + " fans", () -> text(page, R.id.tea_stall_pen_name).equals(penname)
				&& text(page, R.id.more_fans_count).equals(fans));
		return page;
	}


	/** The Mine tab, logged in, once its feed has arrived. */
	protected static Mine mineTab(MainActivity main) {
		Mine mine = (Mine) openTab(main, "5");
		ListView list = mine.findViewById(R.id.ming_list);
		waitFor("the feed", () -> shown(list) != null && shown(list).getCount() > 0);
		return mine;
	}

	/** Searches the 搜索 tab for a name, taps the first writer found and answers the tab. */
	protected static Activity tapFirstWriterFound(MainActivity main, String name) {
		Activity seek = openTab(main, "3");
		((EditText) seek.findViewById(R.id.title_lift_edt)).setText(name);
		click(seek, R.id.xk_seek);
		ListView writers = seek.findViewById(R.id.xk_seek_listview);
		waitFor("writers found", () -> writers.getAdapter() != null && writers.getAdapter().getCount() > 0);
		row(writers, 0).findViewById(R.id.stabler_linear).performClick();
		return seek;
	}

	/** Picks one of Mine's lists from the title popup (R.id.pop_wode, pop_sixin, pop_new_fans...). */
	protected static ListView mineList(Mine mine, int item) {
		ListView list = mine.findViewById(R.id.ming_list);
		Adapter before = shown(list);
		click(mine, R.id.title);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (pop == null || !pop.isShowing()) {
			fail("Mine's title shows no list popup");
		}
		pop.getContentView().findViewById(item).performClick();
		waitFor("Mine's list", () -> shown(list) != before && shown(list) != null || mine.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		return list;
	}

	/** Lets a reply that changes nothing arrive (and any delayed list work run). */
	protected static void settle() {
		settle(500);
		idleFor(100);
	}

	/** Row view of data position i, as the list binds it. */
	protected static View row(ListView list, int i) {
		return shown(list).getView(i, null, list);
	}

	/** The drawable resource a view's background was set from. */
	protected static int background(View v, int id) {
		return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
	}

	protected static int background(Activity a, int id) {
		return background(a.getWindow().getDecorView(), id);
	}
}

package com.elrodex.jobs;

import org.junit.Before;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.elrodex.Bookstore;

/** Shared set-up of the book job tests (J20-J25); abstract, so it is not run itself. */
public abstract class BooksJobTest extends JobTest {

	/** Seed users: id, user name, pen name, mobile, vip, is_writer. */
	static final String[][] USERS = { null,
			{ "1", "林间", "林间听雨", "13800000001", "1", "1" },
			{ "2", "青禾", "青禾", "13800000002", "0", "1" },
			{ "3", "小满", "", "13800000003", "0", "0" },
			{ "4", "远山", "远山客", "13900000004", "1", "0" },
			{ "5", "白鹭", "白鹭洲", "13700000005", "0", "1" } };

	@Before
	public void emptyShelfOfTheProcess() {
		// The shelf list is static: a new process starts with it empty.
		Bookstore.novelList.clear();
	}

	/** Leaves user_info as Login leaves it from the LOG_IN reply of seed user n. */
	static void loginAs(int n) {
		String[] u = USERS[n];
		userInfo().edit().putString("phone", u[3]).putString("password", "123456").putString("user_name", u[1])
				.putString("penname", u[2]).putString("vip", u[4]).putString("user_id", u[0]).putString("gender", "")
				.putString("createTime", "").putString("email", "").putString("avatar", "").putString("mobile", u[3])
				.putString("is_writer", u[5]).putString("openid", "").commit();
	}

	/** A finger pulling the view down (or up) by 600 px, then letting go. */
	static void pull(View v, boolean down) {
		long t = SystemClock.uptimeMillis();
		int from = down ? 10 : 700, step = down ? 100 : -100;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		for (int k = 1; k <= 6; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, from + k * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, from + 6 * step, 0));
	}

	/** The row view a list shows for its item i (after its header rows), laid out or not. */
	static View row(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		int position = list.getHeaderViewsCount() + i;
		int first = list.getFirstVisiblePosition();
		View shown = position - first < list.getChildCount() ? list.getChildAt(position - first) : null;
		return shown != null ? shown : a.getView(position, null, (ViewGroup) list);
	}
}

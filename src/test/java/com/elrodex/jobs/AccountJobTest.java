package com.elrodex.jobs;


import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elrodex.elrodex.MainActivity;
import com.example.elrodex.R;

/** Shared steps of the account job tests (J2-J8); abstract, so it is not run itself. */
public abstract class AccountJobTest extends JobTest {

	/** The user leaves a field: runs the check the screen does on focus loss. */
	static void leave(Activity a, int id) {
		View v = a.findViewById(id);
		v.getOnFocusChangeListener().onFocusChange(v, false);
	}

	/** Mine, tab "5" of a fresh tab host, showing its login form. */
	static Activity mineTab() {
		MainActivity main = startMain();
		return openTab(main, "5");
	}

	/** Types phone and password into a login form (Mine's or Login's) and taps 登录. */
	static void submitLogin(Activity form, String phone, String password) {
		type(form, R.id.phone_no, phone);
		type(form, R.id.password, password);
		click(form, R.id.landing);
	}

	/** Signs in through Mine's form and waits for Mine's feed. */
	static void loginFromMine(Activity mine, String phone, String password) {
		submitLogin(mine, phone, password);
		waitFor("Mine's feed", () -> feedRows(mine) > 0);
	}

	/** Rows of Mine's feed below its header rows; -1 while Mine shows no feed. */
	static int feedRows(Activity mine) {
		ListView list = (ListView) mine.findViewById(R.id.ming_list);
		if (list == null || list.getAdapter() == null) {
			return -1;
		}
		return shown(list).getCount();
	}

	static boolean showsLoginForm(Activity mine) {
		return mine.findViewById(R.id.landing) != null && mine.findViewById(R.id.ming_list) == null;
	}

}

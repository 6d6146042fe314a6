/*
 * Drives the More screen's VIP offer, update check, feedback, help list and About row against the
 * backend. Each test first stores a signed-in seed user with loginAs, then reaches More from Mine
 * or, for the VIP offer, also from a book's page. payUnpaid is shared by both routes to the offer
 * and checks the unpaid outcome. Results are read from widgets, toasts, started intents, shared
 * preferences and the backend's own replies through apiJson.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elrodex.elrodex.AboutElroDex;
import com.elrodex.elrodex.BeComeVIP;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.FeedBack;
import com.elrodex.elrodex.HelpActivity;
import com.elrodex.elrodex.HelpDetailActivity;
import com.elrodex.elrodex.More;
import com.example.elrodex.R;

/** J15-J19: become VIP, update check, feedback, help, about. */
public class SettingsMoreTest extends SettingsJobTest {

	/**
	 * Takes the BeComeVIP screen that from just started, checks it was given user id 3 (the seed
	 * user 13800000003 that the callers sign in as) and presses pay; the result text must say the
	 * payment was not completed and the screen must stay open.
	 */
	static void payUnpaid(Activity from) {
		BeComeVIP vip = next(from, BeComeVIP.class);
		assertEquals("3", vip.getIntent().getStringExtra("xk_login_user_id"));
		click(vip, R.id.become_vip_btn);
		assertEquals("支付未完成，未开通VIP", text(vip, R.id.become_vip_result));
		assertFalse(vip.isFinishing());
	}

	/** J15: the offer opens from More and from a VIP book's page; unpaid, I stay non-VIP and the book closed. */
	@Test
	public void becomingVipUnpaidLeavesMeNonVipAndTheBookClosed() throws Exception {
		loginAs("13800000003");
		More more = openMore();
		click(more, R.id.go_become_vip);
		payUnpaid(more);
		// The backend's PERSONAGE reply is asked directly, so the check covers the stored account
		// and not only what the screen shows.
		assertEquals("0", apiJson("personage", "userid", "3").getString("vip"));

		Activity store = openTab(startMain(), "1");
		// Waits until 102 fills the first recommended slot; tapping bookstore_lin1 before that
		// would open no page.
		waitFor("the recommended books", () -> text(store, R.id.bookstore_id1).equals("102"));
		Details_novel_test page = open(store, R.id.bookstore_lin1, Details_novel_test.class);
		waitFor("the book page", () -> text(page, R.id.book_name).equals("雨季的旧书店"));
		// Two rounds show the refusal repeats: each download tap gives the toast, the offer dialog
		// and an unpaid payment, and no reader is started. ShadowToast.reset stops waitToast from
		// matching the previous round's toast.
		for (int round = 0; round < 2; round++) {
			ShadowToast.reset();
			click(page, R.id.download);
			waitToast("您不是免费用户");
			// The offer dialog is taken as the latest dialog only after two seconds of idling,
			// which lets it appear after the toast.
			idleFor(2000);
			Dialog offer = ShadowDialog.getLatestDialog();
			offer.findViewById(R.id.tv_be_vip).performClick();
			payUnpaid(page);
			assertNull(shadowOf(page).peekNextStartedActivity());
		}
		assertEquals("0", userInfo().getString("vip", ""));
	}

	/** J16: up to date, then (the app being older) a newer version with its link, and the red dot on More and Mine. */
	@Test
	public void updateCheckAnswersUpToDateOrOpensTheDownload() throws Exception {
		loginAs("13800000001");
		ActivityController<More> c = moreFromMine().start().resume().visible();
		More more = c.get();
		// The first check runs with the app's own version, which the backend's answer treats as
		// current, so no download intent is started.
		click(more, R.id.rl_version_updating);
		waitToast("已是最新版本");
		assertNull(shadowOf(more).peekNextStartedActivity());
		assertFalse(more.getSharedPreferences("versionUp", 0).getBoolean("needUpdate", true));

		// Lowering the installed versionName to 2.06 (About reports 2.07) makes the same backend
		// answer read as a newer version.
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionName = "2.06";
		click(more, R.id.rl_version_updating);
		waitToast("发现新版本");
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(System.getProperty("elrodex.server") + "/page/download", download.getDataString());
		assertTrue(more.getSharedPreferences("versionUp", 0).getBoolean("needUpdate", false));
		// The dots are checked after a pause and resume, so More shows them from the needUpdate
		// flag the check has just stored.
		c.pause().resume();
		assertEquals(View.VISIBLE, more.findViewById(R.id.iv_version_dian).getVisibility());
		Activity mine = openTab(startMain(), "5");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.title_tight_dian).getVisibility());
	}

	/**
	 * Opens FeedBack through More's feed_back row; both feedback tests start here.
	 */
	static FeedBack openFeedback() {
		return open(openMore(), R.id.feed_back, FeedBack.class);
	}

	/** J17: feedback goes to the backend and the screen closes. */
	@Test
	public void feedbackIsSent() throws Exception {
		loginAs("13800000003");
		FeedBack feedback = openFeedback();
		type(feedback, R.id.my_message, "希望能调大阅读字号。");
		click(feedback, R.id.title_right_btn);
		waitFor("the feedback", feedback::isFinishing);
		assertEquals("发送成功", toast());
	}

	/** J17's checks: an empty text is refused on the spot, a blank one by the backend. */
	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		loginAs("13800000003");
		FeedBack feedback = openFeedback();
		click(feedback, R.id.title_right_btn);
		// The empty text is refused on the spot: the toast is read right after the click, with no
		// wait.
		assertEquals("请先输入要发布的内容..", toast());
		// Three spaces pass the app's own emptiness check, so they are sent, and it is the
		// backend's refusal that brings this error toast while the screen stays open.
		type(feedback, R.id.my_message, "   ");
		click(feedback, R.id.title_right_btn);
		waitToast("出错了，请稍后再试");
		assertFalse(feedback.isFinishing());
	}

	/** J18: help pages on (10 a page), a refresh starts again at page 1, an item opens its page. */
	@Test
	public void helpPagesOnAndOpensAnItem() throws Exception {
		loginAs("13800000003");
		HelpActivity help = open(openMore(), R.id.help, HelpActivity.class);
		ListView list = (ListView) help.findViewById(R.id.help_listview);
		// Ten help items a page, plus two more rows in the ListView's count, give 12; page 2 adds
		// four for 14, and a third load only toasts 最后一页.
		waitFor("page 1", () -> list.getCount() == 12);
		loadMore(list);
		waitFor("page 2", () -> list.getCount() == 14);
		loadMore(list);
		waitToast("最后一页");

		// After onRefresh the count drops back to 12, so a refresh restarts at page 1 instead of
		// appending to the list.
		help.onRefresh();
		idleFor(2000);
		waitFor("page 1 again", () -> list.getCount() == 12);
		loadMore(list);
		waitFor("page 2 again", () -> list.getCount() == 14);
		// Idling once more and asserting 14 shows that no late load adds a third batch after the
		// refresh.
		idleFor(500);
		assertEquals(14, list.getCount());

		// Adapter row 1 holds the help item with id 12; its click must pass that id and load the
		// backend's help_detail page for it in the WebView.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_help).performClick();
		HelpDetailActivity detail = next(help, HelpDetailActivity.class);
		assertEquals("12", detail.getIntent().getStringExtra("id"));
		assertEquals(System.getProperty("elrodex.server") + "/page/help_detail?id=12",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** J19: About shows the app's version. */
	@Test
	public void aboutShowsTheVersion() throws Exception {
		loginAs("13800000003");
		assertEquals("版本号：2.07", text(open(openMore(), R.id.more_about, AboutElroDex.class), R.id.version_number));
	}
}

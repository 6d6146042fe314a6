/*
 * Tests three reading lists against the backend: a writer's works (Production), a topic page
 * (SpecialDetailsTest and SpecialDetails) and the 视点 article list. Each test checks that refresh
 * and load-more keep the rows without repeating them, that taps open the right detail screen, and
 * that lists recover after the backend was stopped. andWait runs a pull and waits until the list's
 * adapter is notified or replaced. failures counts logged failure lines under tag "C2". text reads
 * one row's field.
 */
package com.elrodex.jobs;

import static com.elrodex.jobs.ReadingTest.logIn;
import static com.elrodex.jobs.ReadingTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrodex.adapter.SpecialZuoPinAdapter;
import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.elrodex.More;
import com.elrodex.elrodex.Production;
import com.elrodex.elrodex.ShiDianActivity;
import com.elrodex.elrodex.ShiDianDetailActivity;
import com.elrodex.elrodex.SpecialDetails;
import com.elrodex.elrodex.SpecialDetailsTest;
import com.elrodex.model.SpecialZuoPinModel;
import com.elrodex.tool.Connector;
import com.elrodex.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.example.elrodex.R;

/** J30 a writer's works, J31 a topic page, J32 视点. */
public class ReadingListsTest extends JobTest {

	@Test
	public void aWritersWorksPageOnAndRefreshWithoutRepeating() {
		logIn("1", "13800000001", "林间", "林间听雨", "1", "1");
		MainActivity main = startMain();
		Activity mine = openTab(main, "5");
		// The works page is reached as a user would: from Mine, through More, then its production
		// entry.
		click(mine, R.id.title_right_btn);
		More more = start(mine, More.class).get();
		click(more, R.id.production);
		Production works = start(more, Production.class).get();
		assertEquals("林间的作品", ((TextView) works.findViewById(R.id.title)).getText().toString());
		ListView list = works.findViewById(R.id.my_production);
		waitFor("the works", () -> shown(list) != null && shown(list).getCount() == 3);
		// The first row is the newest work; the order 303, 203, 102 puts 303 first.
		assertEquals("[散文] 河岸随笔", text(list, 0, R.id.book_name)); // newest first: 303, 203, 102

		// Refreshing page 1 and loading a page 2 past the end must both leave exactly the three
		// works, with no duplicate rows.
		andWait("page 1 again", list, works::onRefresh);
		assertEquals(3, shown(list).getCount());
		andWait("page 2, past the last", list, works::onLoadMore);
		assertEquals(3, shown(list).getCount());

		shown(list).getView(1, null, list).findViewById(R.id.my_linearLayout).performClick();
		// Row 1 is work 203, which the book page receives in its "details_novel" extra.
		assertEquals("203", start(works, Details_novel_test.class).get().getIntent().getStringExtra("details_novel"));
	}

	@Test
	public void aTopicPageShowsItsAuthorsWorksAndRelatedBooks() {
		logIn("3", "13800000003", "小满", "", "0", "0");
		SpecialDetailsTest topic = Robolectric.buildActivity(SpecialDetailsTest.class,
				new Intent().putExtra("special_id", "1")).setup().get();
		ViewGroup works = topic.findViewById(R.id.linear_add), related = topic.findViewById(R.id.linear_add_yuedy);
		TextView authors = topic.findViewById(R.id.special_user_name);
		// Works, related books, authors and summary each fill separately, so each gets its own
		// wait before any assertion.
		waitFor("the works", () -> works.getChildCount() == 3);
		waitFor("the related books", () -> related.getChildCount() == 6);
		waitFor("the authors", () -> authors.getText().length() > 0);
		waitFor("the summary", () -> ((TextView) topic.findViewById(R.id.special_content)).getText().length() > 0);
		assertEquals("春日共读", ((TextView) topic.findViewById(R.id.title)).getText().toString());
		assertEquals("@醒客编辑部", ((TextView) topic.findViewById(R.id.special_name)).getText().toString());
		assertTrue(((TextView) topic.findViewById(R.id.special_content)).getText().toString().startsWith("春天是读书的好季节"));
		assertEquals("灯塔下的邮差", ((TextView) works.getChildAt(0).findViewById(R.id.special_zuopin_name)).getText().toString());
		assertEquals("雨季的旧书店", ((TextView) related.getChildAt(0).findViewById(R.id.book_name)).getText().toString());

		PullToRefreshView pull = topic.findViewById(R.id.pullToRefreshView_scroll);
		// footerRefreshing shows the footer spinner as a user's pull would, then onFooterRefresh
		// asks for page 2. Page 2 is empty, so the spinner hides and the six rows stay.
		pull.footerRefreshing(); // pulled up: page 2, which is empty
		topic.onFooterRefresh(pull);
		waitFor("page 2", () -> pull.findViewById(R.id.refresh_footer_progressbar).getVisibility() == View.GONE);
		assertEquals(6, related.getChildCount());
		View first = related.getChildAt(0);
		topic.onHeaderRefresh(pull); // pulled down: page 1 replaces the rows
		// A new first child shows that the header refresh rebuilt the rows rather than appending,
		// while the count stays at 6.
		waitFor("page 1 again", () -> related.getChildAt(0) != first);
		assertEquals(6, related.getChildCount());

		related.getChildAt(1).findViewById(R.id.listview_adapter).performClick();
		assertEquals("103", start(topic, Details_novel_test.class).get().getIntent().getStringExtra("details_novel"));
		Spanned names = (Spanned) authors.getText();
		ClickableSpan[] spans = names.getSpans(0, names.length(), ClickableSpan.class);
		// The author line holds one clickable span per author; tapping the second opens Attention
		// for user id "2".
		assertEquals(3, spans.length);
		spans[1].onClick(authors);
		waitFor("the author", () -> shadowOf(topic.getApplication()).peekNextStartedActivity() != null);
		Intent author = shadowOf(topic.getApplication()).getNextStartedActivity();
		assertEquals(Attention.class.getName(), author.getComponent().getClassName());
		assertEquals("2", author.getStringExtra("id"));
	}

	@Test
	public void shiDianPagesOnOpensAnArticleAndSharesItsSummary() {
		MainActivity main = startMain();
		ShiDianActivity shidian = (ShiDianActivity) openTab(main, "4");
		ListView list = shidian.findViewById(R.id.xlv_shidian);
		waitFor("the articles", () -> shown(list) != null && shown(list).getCount() == 3);

		andWait("page 1 again", list, shidian::onRefresh);
		assertEquals(3, shown(list).getCount());
		// Reset so that the end-of-list toast is the one seen, not one left by an earlier step.
		ShadowToast.reset();
		shidian.onLoadMore();
		idleFor(2000);
		waitFor("the end of the list", () -> "最后一页".equals(ShadowToast.getTextOfLatestToast()));
		// Load-more past the last page only toasts; the three articles stay.
		assertEquals(3, shown(list).getCount());

		shown(list).getView(0, null, list).findViewById(R.id.item).performClick();
		ShiDianDetailActivity article = start(main, ShiDianDetailActivity.class).get();
		assertEquals("散文的温度", article.getIntent().getStringExtra("title"));
		assertEquals("读《四季的窗》与《河岸随笔》", article.getIntent().getStringExtra("summary"));
		// The article page loads SHIDIAN_DETAIL with the article's id (3) as its query.
		assertEquals(Connector.SHIDIAN_DETAIL + "?id=3",
				shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
		click(article, R.id.title_right_share_btn);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** Runs a pull (refresh or load-more, sent 2 s later) and waits for the list to be replaced or notified. */
	static void andWait(String what, ListView list, Runnable pull) {
		// Keeps the current adapter so either outcome counts: the same adapter notified of a
		// change, or a new adapter set on the list.
		ListAdapter before = shown(list);
		boolean[] changed = { false };
		DataSetObserver o = new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		};
		// The observer is removed after the wait, so it cannot keep flagging changes from later
		// pulls.
		before.registerDataSetObserver(o);
		pull.run();
		// The pull is sent about 2 s later, so the clock is advanced before waiting.
		idleFor(2000);
		waitFor(what, () -> changed[0] || shown(list) != before);
		before.unregisterDataSetObserver(o);
	}

	static String text(ListView list, int row, int id) {
		// Builds the row through getView with no recycled view and reads the TextView with the
		// given id.
		View v = shown(list).getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the app has logged n failures whose message starts so (loopj fails after its retries). */
	static void failures(int n, String start) {
		// Counts C2 lines with the prefix; the count is cumulative, so n is the total since the
		// test began.
		waitFor(n + " failures", () -> ShadowLog.getLogsForTag("C2").stream().filter(l -> l.msg.startsWith(start)).count() == n);
	}

	@Test
	public void worksAfterAFailedFirstLoadAndAFailedPage() {
		logIn("1", "13800000001", "林间", "林间听雨", "1", "1");
		// The backend is stopped before the page is built, so its first load fails and logs one
		// failure.
		stopBackend();
		Production works = Robolectric.buildActivity(Production.class,
				new Intent().putExtra("id", "1").putExtra("user_name", "林间")).setup().get();
		ListView list = works.findViewById(R.id.my_production);
		failures(1, "attention error");
		startBackend();
		// With nothing shown yet, load-more fetches page 1, which gives all three works.
		works.onLoadMore(); // nothing shown yet: page 1
		idleFor(2000);
		waitFor("page 1", () -> shown(list) != null && shown(list).getCount() == 3);

		stopBackend();
		works.onLoadMore();
		idleFor(2000);
		failures(2, "attention error");
		// The failed page 2 leaves the page field at 1, so the next load-more asks for page 2
		// again.
		assertEquals("page 2 is asked again", 1, (int) ReflectionHelpers.getField(works, "page"));
	}

	@Test
	public void topicPagesOfflineStopLoadingAndLoadPageOneLater() {
		logIn("3", "13800000003", "小满", "", "0", "0");
		stopBackend();
		SpecialDetailsTest topic = Robolectric.buildActivity(SpecialDetailsTest.class,
				new Intent().putExtra("special_id", "1")).setup().get();
		// Tapping the name before it has loaded must not crash or open anything that later steps
		// would see.
		topic.findViewById(R.id.special_name).performClick(); // no name yet
		PullToRefreshView pull = topic.findViewById(R.id.pullToRefreshView_scroll);
		pull.footerRefreshing();
		topic.onFooterRefresh(pull);
		// Two failed related-book requests are logged: the page's own first load and the footer
		// pull.
		failures(2, "GET_SPECIAL_BASE getrelationbook onFailure =");
		assertEquals(View.GONE, pull.findViewById(R.id.refresh_footer_progressbar).getVisibility());
		startBackend();
		pull.footerRefreshing();
		// Once the backend is back, a footer pull on an empty list loads page 1, with its six
		// related books.
		topic.onFooterRefresh(pull);
		ViewGroup related = topic.findViewById(R.id.linear_add_yuedy);
		waitFor("page 1", () -> related.getChildCount() == 6);

		stopBackend();
		SpecialDetails other = Robolectric.buildActivity(SpecialDetails.class,
				new Intent().putExtra("special_id", "1")).setup().get();
		PullToRefreshView footer = other.findViewById(R.id.pullToRefreshView_scroll);
		footer.footerRefreshing();
		other.onFooterRefresh(footer);
		// The other topic page must also hide its footer spinner when its request fails.
		waitFor("the failed page", () -> footer.findViewById(R.id.refresh_footer_progressbar).getVisibility() == View.GONE);
	}

	@Test
	public void aTopicWorkNamesItsAuthor() {
		SpecialZuoPinModel work = new SpecialZuoPinModel();
		work.setTitle("远行的列车");
		work.setExtraname("所有的远行都是为了回来");
		work.setPenname("青禾");
		// ImageLoader is a singleton and is initialised before use, because the adapter's getView
		// displays the cover through it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		View row = new SpecialZuoPinAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(work),
				new DisplayImageOptions.Builder().build(), ImageLoader.getInstance()).getView(0, null, null);
		// The author field shows the pen name after a fixed label; title and extra name do not
		// appear in it.
		assertEquals("作者：青禾", ((TextView) row.findViewById(R.id.special_zuopin_zuozhe)).getText().toString());
	}
}

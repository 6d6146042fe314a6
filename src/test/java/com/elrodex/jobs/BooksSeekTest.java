/*
 * Covers search (J23) in SeekActivity: a cloud of hot keywords, writer and book results, paging of
 * results by scrolling, and following a writer. A keyword comes from a tap in the cloud or from
 * the text field and 搜索 button. The results replace the cloud until back is pressed. search()
 * opens a new SeekActivity and waits for the keywords before typing, so the keywords' reply cannot
 * land after the results. Further tests cover a failed page and a logged-out writer row, and the
 * older Seek screen's keyword grid.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.SeekActivity;
import com.elrodex.model.SeekKeyword;
import com.elrodex.model.Stablers;
import com.elrodex.view.KeywordsFlow;
import com.example.elrodex.Login;
import com.example.elrodex.R;
import com.example.elrodex.Seek;

/** J23: search by a hot or typed keyword, writers and books, paging, following a writer. */
public class BooksSeekTest extends BooksJobTest {

	/**
	 * Scans the cloud's children for the TextView whose text is the word, and returns null if none
	 * matches.
	 */
	static TextView keyword(KeywordsFlow cloud, String word) {
		for (int i = 0; i < cloud.getChildCount(); i++) {
			TextView t = (TextView) cloud.getChildAt(i);
			if (t.getText().toString().equals(word)) {
				return t;
			}
		}
		return null;
	}

	static List<String> titles(ListView list) {
		List<String> l = new ArrayList<>();
		ListAdapter a = shown(list);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Reads the titles from the drawn rows rather than the items.
			l.add(text(row(list, i), R.id.book_name));
		}
		return l;
	}

	/**
	 * The writers list holds one writer per search here, so item 0 is that writer.
	 */
	static Stablers writer(ListView list) {
		return (Stablers) shown(list).getItem(0);
	}

	@Test
	public void searchFindsWritersAndBooksPagesAndFollowsAWriter() {
		loginAs(3);
		SeekActivity seek = (SeekActivity) openTab(startMain(), "3");
		KeywordsFlow cloud = (KeywordsFlow) seek.findViewById(R.id.keywordsFlow);
		waitFor("the hot keywords", () -> {
			// The cloud adds its words over time, so each check first lets the main thread run for
			// 20 ms.
			idleFor(20);
			return keyword(cloud, "林间") != null;
		});
		// The cloud holds 10 keywords.
		assertEquals(10, cloud.getChildCount());
		ListView writers = (ListView) seek.findViewById(R.id.xk_seek_listview);
		ListView books = (ListView) seek.findViewById(R.id.xk_seek_listview_content);

		keyword(cloud, "林间").performClick();
		waitFor("the results for 林间", () -> titles(books).size() == 3);
		assertEquals(View.GONE, seek.findViewById(R.id.reci_li).getVisibility());
		assertEquals(Arrays.asList("雨季的旧书店", "星河札记", "河岸随笔"), titles(books));
		// The counts of books (3) and writers (1) found for 林间.
		assertEquals("3", text(seek, R.id.xk_hint_content));
		assertEquals("1", text(seek, R.id.xk_hint1));
		assertEquals("林间", text(row(writers, 0), R.id.book_name));

		// A typed keyword; a writer not yet followed is followed from the results.
		((EditText) seek.findViewById(R.id.title_lift_edt)).setText("白鹭");
		click(seek, R.id.xk_seek);
		waitFor("the results for 白鹭", () -> titles(books).equals(Arrays.asList("四季的窗", "纸飞机")));
		assertEquals("白鹭", text(seek, R.id.xk_hint1_name));
		// User 3 does not follow 白鹭 yet; the tap below must set the flag to 1.
		assertEquals("0", writer(writers).getIs_attention());
		row(writers, 0).findViewById(R.id.attention_g).performClick();
		waitFor("the follow", () -> writer(writers).getIs_attention().equals("1"));

		// Scrolled to their end, the results ask for the next page, which is empty.
		ScrollView results = (ScrollView) seek.findViewById(R.id.seek_sv);
		// Scrolling to the content's full height reaches the end and asks for the next page.
		results.scrollTo(0, results.getChildAt(0).getMeasuredHeight());
		assertEquals("正在加载...", text(seek, R.id.refresh_footer_text));
		waitFor("the empty second page", () -> text(seek, R.id.refresh_footer_text).equals("查看更多"));
		assertEquals(Arrays.asList("四季的窗", "纸飞机"), titles(books));

		row(books, 0).findViewById(R.id.listview_adapter).performClick();
		assertEquals("301", started(Details_novel_test.class).getStringExtra("details_novel"));
		row(writers, 0).findViewById(R.id.stabler_linear).performClick();
		assertEquals("5", started(Attention.class).getStringExtra("id"));

		// The follow is kept by the backend; back leaves the results for the keywords, then the tab.
		ListAdapter before = shown(writers);
		click(seek, R.id.xk_seek);
		waitFor("the results again", () -> shown(writers) != before);
		assertEquals("1", writer(writers).getIs_attention());
		// The first back returns from the results to the keywords, and the second closes the
		// screen.
		click(seek, R.id.left_return_iv);
		waitFor("the keywords again", () -> seek.findViewById(R.id.reci_li).getVisibility() == View.VISIBLE);
		click(seek, R.id.left_return_iv);
		assertTrue(seek.isFinishing());
	}

	static SeekActivity search(String word) {
		SeekActivity seek = Robolectric.buildActivity(SeekActivity.class).setup().get();
		// The keywords asked for on opening come first, so their reply can't hide the results.
		waitFor("the hot keywords", () -> seek.findViewById(R.id.reci_li).getVisibility() == View.VISIBLE);
		((EditText) seek.findViewById(R.id.title_lift_edt)).setText(word);
		click(seek, R.id.xk_seek);
		waitFor("the results for " + word, () -> shown((ListView) seek.findViewById(R.id.xk_seek_listview)) != null);
		return seek;
	}

	@Test
	public void aFailedResultsPageStopsLoadingAndALoggedOutWriterRowWaitsForATap() {
		loginAs(3);
		SeekActivity seek = search("林间");
		stopBackend();
		ScrollView results = (ScrollView) seek.findViewById(R.id.seek_sv);
		results.scrollTo(0, results.getChildAt(0).getMeasuredHeight());
		assertEquals("正在加载...", text(seek, R.id.refresh_footer_text));
		waitFor("the failed page", () -> text(seek, R.id.refresh_footer_text).equals("查看更多"));

		startBackend();
		ListView writers = (ListView) search("白鹭").findViewById(R.id.xk_seek_listview);
		// Set by hand to -1, the flag for no logged-in user.
		writer(writers).setIs_attention("-1"); // not logged in
		((BaseAdapter) shown(writers)).notifyDataSetChanged();
		View row = shown(writers).getView(0, null, writers);
		// Takes any activity queued so far, so that Login below can only come from the tap.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		row.findViewById(R.id.attention_g).performClick();
		started(Login.class);
	}

	@Test
	public void theKeywordGridShowsTheHotKeywords() {
		Seek seek = Robolectric.buildActivity(Seek.class).setup().get();
		GridView grid = (GridView) seek.findViewById(R.id.xk_seek_gridview);
		// The grid is ready once its adapter holds all 10 keywords.
		waitFor("the keywords", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		assertEquals("灯塔", ((SeekKeyword) grid.getAdapter().getItem(0)).getKeyword());
	}
}

/*
 * Covers the rankings tab, Library (J22): the list of books for one class, switched by the class
 * buttons, refreshed by a pull and paged by showing its last row. titles reads the books from the
 * list's adapter. footer reads the hint in the list's last view, its footer. The offline test
 * shows that requests failing on opening leave page 1 to a later load-more.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.model.Books;
import com.example.elrodex.Library;
import com.example.elrodex.R;

/** J22: rankings (排行) by class, with paging. */
public class BooksRankingTest extends BooksJobTest {

	static List<String> titles(ListView list) {
		List<String> l = new ArrayList<>();
		// shown() gives null before the first reply, which yields an empty list.
		ListAdapter a = shown(list);
		for (int i = 0; a != null && i < a.getCount(); i++) {
			l.add(((Books) a.getItem(i)).getTitle());
		}
		return l;
	}

	static String footer(ListView list) {
		// The list's own adapter includes the footer, so its last position is the footer row.
		return text(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list),
				R.id.xlistview_footer_hint_textview);
	}

	@Test
	public void rankingsByClassPageToTheirEndAndOpenABook() {
		Library ranks = (Library) openTab(startMain(), "2");
		ListView list = (ListView) ranks.findViewById(R.id.xk_library_listview);
		// Opening shows 短篇, as the tab draws it chosen; a pull to refresh loads it again.
		waitFor("短篇", () -> titles(list).equals(Arrays.asList("雨季的旧书店", "灯塔下的邮差", "纸飞机")));
		// A downward pull, 600 px in six steps, starts a refresh.
		pull(list, true);
		idleFor(2000);
		waitFor("短篇 again", () -> titles(list).equals(Arrays.asList("雨季的旧书店", "灯塔下的邮差", "纸飞机")));

		click(ranks, R.id.multichannel_ph);
		waitFor("多篇", () -> titles(list).equals(Arrays.asList("山城往事", "远行的列车", "星河札记")));
		click(ranks, R.id.san_wen_ph);
		waitFor("散文", () -> titles(list).equals(Arrays.asList("四季的窗", "炉边闲话", "河岸随笔")));

		// Showing the last row asks for the next page; the empty page ends the paging.
		row(list, 2);
		idleFor(10);
		assertEquals("正在加载...", footer(list));
		idleFor(2000);
		waitFor("the end of the list", () -> footer(list).equals("查看更多"));
		// Once the empty page has come back, showing the last row again loads nothing more.
		row(list, 2);
		idleFor(2100);
		assertEquals("查看更多", footer(list));
		assertEquals(3, titles(list).size());

		// The first 散文 book opens as book 301.
		row(list, 0).findViewById(R.id.listview_adapter).performClick();
		assertEquals("301", started(Details_novel_test.class).getStringExtra("details_novel"));
	}

	@Test
	public void rankingsOpenedOfflineRefreshAndLoadPageOneLater() {
		stopBackend();
		Library ranks = Robolectric.buildActivity(Library.class).setup().get();
		ListView list = (ListView) ranks.findViewById(R.id.xk_library_listview);
		// Refresh and load-more both fail while offline; once the backend is back, one load-more
		// fetches page 1.
		ranks.onRefresh();
		idleFor(2000);
		ranks.onLoadMore();
		idleFor(2000);
		startBackend();
		ranks.onLoadMore();
		idleFor(2000);
		waitFor("短篇", () -> titles(list).equals(Arrays.asList("雨季的旧书店", "灯塔下的邮差", "纸飞机")));
	}
}

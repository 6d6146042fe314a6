/*
 * Checks the bookshelf tab against the backend replacement: the recommended books at the top, a
 * grid of the books kept in the novel table, removing a book in edit mode, and downloading a free
 * book onto the shelf. The store helper writes rows straight into the table before startMain, and
 * the Bookstore tab reads them when it comes up. Grid cells are found by index through cell, and
 * assertOpensReaderWith taps a cell and checks the intent it sent. Before a second startMain, the
 * tests clear the static Bookstore.novelList, so the new shelf is checked against the table rather
 * than a list left in memory.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import com.elrodex.adapter.MainActivityFreeBookAdapter;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.MainActivity;
import com.elrodex.model.Archives;
import com.elrodex.sqlite.DatabaseHelper;
import com.elrodex.tool.ConstString;
import com.example.elrodex.Bookstore;
import com.example.elrodex.R;
import com.example.elrodex.TextActivity;

/** J20 the bookshelf, J21 removing a book from it, J25 downloading a book onto it. */
public class BooksShelfTest extends BooksJobTest {

	/**
	 * The shelf is tab "1" of the static MainActivity.manager, so it can only be found after
	 * startMain has set the host up.
	 */
	static Bookstore shelfOf(MainActivity main) {
		return (Bookstore) MainActivity.manager.getActivity("1");
	}

	/** The shelf cell n (0-based) as the grid shows it. */
	static View cell(Bookstore shelf, int n) {
		// The grid shows three books per list row, so cell n is slot n % 3 of row n / 3; for
		// example, n = 4 is lin2 of row 1.
		View row = row((ListView) shelf.findViewById(R.id.bookstore_list), n / 3);
		return row.findViewById(new int[] { R.id.lin1, R.id.lin2, R.id.lin3 }[n % 3]);
	}

	/**
	 * started reads the last activity the application was asked to start, so the click must be the
	 * last start before it. The title is checked twice because the reader gets it both as "title"
	 * and as "text".
	 */
	static void assertOpensReaderWith(View cell, String id, String title, String extraname, String introduction,
			String introAuthor, String penname) {
		cell.performClick();
		Intent reader = started(TextActivity.class);
		assertEquals(id, reader.getStringExtra("id"));
		assertEquals(title, reader.getStringExtra("title"));
		assertEquals(title, reader.getStringExtra("text"));
		assertEquals(extraname, reader.getStringExtra("extraname"));
		assertEquals(introduction, reader.getStringExtra("introduction"));
		assertEquals(introAuthor, reader.getStringExtra("introductionauthor"));
		assertEquals(penname, reader.getStringExtra("name"));
	}

	/**
	 * One novel row per call, with the id used as both bookid and id and an empty avatar; the
	 * penname goes into the pername column.
	 */
	static void store(String id, String title, String introAuthor, String extra, String intro, String penname) {
		ContentValues cv = new ContentValues();
		cv.put("bookid", id);
		cv.put("id", id);
		cv.put("title", title);
		cv.put("introductionAuthor", introAuthor);
		cv.put("extraName", extra);
		cv.put("introduction", intro);
		cv.put("avatar", "");
		cv.put("pername", penname);
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("novel", null, cv);
	}

	/** J20, and the shelf's read of the novel table by column index (issue 2). */
	@Test
	public void shelfShowsTheRecommendedBooksAndTheStoredOnes() {
		loginAs(3);
		// Stored before the shelf starts, so the shelf's first read of the table includes it.
		store("101", "灯塔下的邮差", "青禾，喜欢海。", "每一封信都认得回家的路", "海岛上的邮路。", "青禾");
		Bookstore shelf = shelfOf(startMain());
		// The recommended books come over HTTP, so the looper runs until the third slot has its
		// title.
		waitFor("the recommended books", () -> text(shelf, R.id.bookstore_tv3).equals("四季的窗"));
		assertEquals("雨季的旧书店", text(shelf, R.id.bookstore_tv1));
		assertEquals("林间听雨", text(shelf, R.id.bookstore_tv1_name));
		assertEquals("远行的列车", text(shelf, R.id.bookstore_tv2));
		assertEquals("白鹭洲", text(shelf, R.id.bookstore_tv3_name));

		// The second recommended slot opens the book page with that book's id, "202", as the
		// details_novel extra.
		click(shelf, R.id.bookstore_lin2);
		Details_novel_test page = next(shelf, Details_novel_test.class);
		assertEquals("202", page.getIntent().getStringExtra("details_novel"));
		waitFor("the book page", () -> text(page, R.id.book_name).equals("远行的列车"));

		View book = cell(shelf, 0);
		assertEquals("灯塔下的邮差", text(book, R.id.tv1));
		assertEquals("青禾", text(book, R.id.tv1_name));
		// With one stored book, the row's other slots stay in the layout but are INVISIBLE.
		assertEquals(View.INVISIBLE, cell(shelf, 1).getVisibility());
		assertOpensReaderWith(book, "101", "灯塔下的邮差", "每一封信都认得回家的路", "海岛上的邮路。", "青禾，喜欢海。", "青禾");
	}

	/** J21: 编辑, the delete mark, 完成; the book stays gone after a restart. */
	@Test
	public void aBookRemovedInEditModeStaysGone() {
		loginAs(3);
		store("101", "灯塔下的邮差", "", "", "", "青禾");
		store("301", "四季的窗", "", "", "", "白鹭洲");
		Bookstore shelf = shelfOf(startMain());
		// Of the two books stored, the one stored last sits in cell 0.
		assertEquals("四季的窗", text(cell(shelf, 0), R.id.tv1));
		// Outside edit mode, every delete mark is GONE.
		assertEquals(View.GONE, cell(shelf, 0).findViewById(R.id.lin1_d).getVisibility());

		click(shelf, R.id.title_lift_btn_b);
		assertEquals("完成", text(shelf, R.id.title_lift_btn_b));
		// The delete mark of cell 1 (灯塔下的邮差) is a sibling in the row, not a child of the cell, so
		// it is looked up from the cell's parent.
		View mark = ((View) cell(shelf, 1).getParent()).findViewById(R.id.lin2_d);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		// Leaving edit mode with 完成 puts the button back to 编辑 and leaves only 四季的窗 in the grid.
		click(shelf, R.id.title_lift_btn_b);
		assertEquals("编辑", text(shelf, R.id.title_lift_btn_b));
		assertEquals("四季的窗", text(cell(shelf, 0), R.id.tv1));
		assertEquals(View.INVISIBLE, cell(shelf, 1).getVisibility());

		Bookstore.novelList.clear();
		Bookstore again = shelfOf(startMain());
		assertEquals("四季的窗", text(cell(again, 0), R.id.tv1));
		assertEquals(View.INVISIBLE, cell(again, 1).getVisibility());
		// After the restart, exactly one row is left in the table, so the removal reached storage
		// and not only the list.
		Cursor c = new DatabaseHelper(again).getReadableDatabase().query("novel", null, null, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	/** J25: a free book is downloaded from its page, read, and put on the shelf for good. */
	@Test
	public void aFreeBookDownloadsOpensAndStaysOnTheShelf() throws Exception {
		loginAs(3);
		Bookstore shelf = shelfOf(startMain());
		waitFor("the recommended books", () -> text(shelf, R.id.bookstore_tv2).equals("远行的列车"));
		click(shelf, R.id.bookstore_lin2);
		Details_novel_test page = next(shelf, Details_novel_test.class);
		waitFor("the book page", () -> text(page, R.id.book_name).equals("远行的列车"));
		click(page, R.id.download);
		// The reader starts only after the download's reply, so the test waits without consuming
		// the started intent; next consumes it.
		waitFor("the reader", () -> shadowOf(page).peekNextStartedActivity() != null);
		TextActivity reader = next(page, TextActivity.class);
		assertNotEquals("电子书不存在。", ShadowToast.getTextOfLatestToast());
		assertEquals("202", reader.getIntent().getStringExtra("id"));
		assertEquals("所有的远行都是为了回来", reader.getIntent().getStringExtra("extraname"));
		// The book page finishes itself once it has opened the reader.
		assertTrue(page.isFinishing());
		// The download is saved under ConstString.FilePath as the title plus ".xk" and is read
		// back as UTF-8 text.
		String text = new String(Files.readAllBytes(new File(ConstString.FilePath, "远行的列车.xk").toPath()), "UTF-8");
		assertTrue(text, text.contains("绿皮火车从北方的小站出发"));

		String intro = "削苹果的老人、去南方打工的少年、报站的列车员，一段旅途里的众生。";
		// The shelf that was already open now has the downloaded book in cell 0, and it still does
		// after a restart that clears the in-memory list.
		assertOpensReaderWith(cell(shelf, 0), "202", "远行的列车", "所有的远行都是为了回来", intro, "青禾，坐过很多趟夜车。", "青禾");
		Bookstore.novelList.clear();
		Bookstore again = shelfOf(startMain());
		assertOpensReaderWith(cell(again, 0), "202", "远行的列车", "所有的远行都是为了回来", intro, "青禾，坐过很多趟夜车。", "青禾");
	}

	@Test
	public void aFailedShelfRefreshStopsAndSaysSo() {
		loginAs(3);
		Bookstore shelf = shelfOf(startMain());
		waitFor("the recommended books", () -> text(shelf, R.id.bookstore_tv3).equals("四季的窗"));
		// With the backend stopped, the pull-to-refresh request cannot succeed.
		stopBackend();
		View refresh = shelf.findViewById(R.id.pullToRefreshView_bookstore);
		pull(refresh, true);
		// The header's progress bar shows while the request runs and is GONE again once the
		// failure toast has appeared.
		assertEquals(View.VISIBLE, refresh.findViewById(R.id.refresh_header_progressbar).getVisibility());
		waitFor("the failure", () -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, refresh.findViewById(R.id.refresh_header_progressbar).getVisibility());
	}

	@Test
	public void aFreeBookRowBindsWithoutAskingForAnotherPass() {
		Archives book = new Archives();
		book.setTitle("远行的列车");
		book.setPenname("青禾");
		MainActivityFreeBookAdapter free = new MainActivityFreeBookAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(book));
		boolean[] changed = { false };
		// The observer records any data-set change that getView causes while it binds a row.
		free.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0] = true;
			}
		});
		assertEquals("远行的列车", text(free.getView(0, null, null), R.id.xk_book_free_name));
		// Binding the single row must not notify observers, which would ask the list for another
		// pass.
		assertFalse(changed[0]);
	}
}

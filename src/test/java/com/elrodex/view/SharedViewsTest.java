/*
 * Runs shared views under Robolectric. XListView must call its listener for a real drag and a
 * footer click, but not for refreshes started from code. BookPageFactory must page a UTF-8 file
 * forward and back on matching byte offsets. FaceConversionUtil must turn known bracket codes into
 * image spans and keep URL spans. StringLink must build link markup that keeps $ signs. Each test
 * builds its own objects, except the shared FaceConversionUtil instance.
 */
package com.elrodex.view;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.elrodex.face.FaceConversionUtil;
import com.elrodex.util.BookPageFactory;
import com.elrodex.util.StringLink;

/** The shared pieces as the screens use them: pull lists, the reader's pager, emoji spans. */
@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {

	@Test
	public void xListViewCallsItsListenerOnlyForTheUsersPulls() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.setPullLoadEnable(true);
		final int[] calls = new int[2];
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { calls[0]++; }
			public void onLoadMore() { calls[1]++; }
		});
		activity.setContentView(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Header and footer refreshing started from code; the zero counts show neither call
		// reaches the listener.
		list.clickRefreshing();
		list.ziDongfooterRefreshing();
		assertArrayEquals(new int[] { 0, 0 }, calls);
		list.clickRefreshingComplete();
		list.ziDongfooterRefreshingComplete();

		// A drag from y 5 to y 505: 13 moves, 40 px apart, from 25 to 505. That is far enough that
		// the release counts exactly one onRefresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int y = 25; y <= 505; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 505, 0));
		assertEquals(1, calls[0]);
		list.stopRefresh();

		// After layout, the last child is taken as the footer; with pull-load enabled, clicking it
		// gives one onLoadMore.
		list.getChildAt(list.getChildCount() - 1).performClick();
		assertEquals(1, calls[1]);
	}

	@Test
	public void bookPagesForwardToTheEndAndBackByByteOffset() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			// 300 lines of digits and CJK text. Each CJK char takes 3 bytes in UTF-8, so byte
			// offsets and char counts differ, and pages are compared in bytes.
			text.append("第").append(i).append("段，灯塔下的邮差走过长长的海岸。\n");
		}
		File file = File.createTempFile("book", ".txt");
		byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		BookPageFactory pages = new BookPageFactory(480, 800, RuntimeEnvironment.getApplication(), "灯塔", "林间", "简介", "作者简介");
		pages.setBgBitmap(Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565));
		pages.openbook(file.getPath());
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565));
		pages.onDraw(canvas);
		List<Integer> starts = new ArrayList<Integer>();
		// Records each page start. Once nextPage reports the last page, the previous end must
		// equal the file's byte length. Until then, each new page must begin at the previous end.
		while (true) {
			starts.add(pages.getM_mbBufBegin());
			int end = pages.getM_mbBufEnd();
			pages.nextPage();
			if (pages.islastPage()) {
				assertEquals(bytes.length, end);
				break;
			}
			pages.onDraw(canvas);
			assertEquals("a page starts where the last ended", end, pages.getM_mbBufBegin());
		}
		assertTrue(starts.size() > 3);
		// Walking back from the second-last start to the first must land on each recorded start in
		// turn.
		for (int i = starts.size() - 2; i >= 0; i--) {
			pages.prePage();
			pages.onDraw(canvas);
			assertEquals(starts.get(i).intValue(), pages.getM_mbBufBegin());
		}
		pages.prePage();
		assertTrue(pages.isfirstPage());

		// A larger font lays the same start out again into fewer bytes.
		pages.nextPage();
		pages.onDraw(canvas);
		int begin = pages.getM_mbBufBegin(), end = pages.getM_mbBufEnd();
		// Setting the end back to begin and clearing the lines makes the next onDraw lay out from
		// begin again. With the font 10 larger, fewer bytes fit.
		pages.setM_fontSize(pages.getM_fontSize() + 10);
		pages.setM_mbBufEnd(begin);
		pages.clearM_lines();
		pages.onDraw(canvas);
		assertEquals(begin, pages.getM_mbBufBegin());
		assertTrue(pages.getM_mbBufEnd() < end);
	}

	@Test
	public void emojiCodesBecomeImagesAndLinksStay() {
		FaceConversionUtil faces = FaceConversionUtil.getInstace();
		faces.getFileText(RuntimeEnvironment.getApplication());
		assertFalse(faces.emojiLists.isEmpty());
		SpannableString text = new SpannableString("@小满: 你好[微笑][无此]");
		text.setSpan(new URLSpan("user:小满"), 0, 3, 0);
		// Of the two bracket codes, only the first must become an image. The URLSpan set on 0 to 3
		// must survive.
		SpannableString shown = faces.getExpressionString(RuntimeEnvironment.getApplication(), text, 480, false);
		ImageSpan[] images = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals("[微笑]", shown.subSequence(shown.getSpanStart(images[0]), shown.getSpanEnd(images[0])).toString());
		URLSpan[] links = shown.getSpans(0, shown.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals(0, shown.getSpanStart(links[0]));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mentionAndTopicLinksKeepDollarSignsAndTheSpanFormIsLinked() {
		// The $ signs must come out literally in both href and link text. getSpeclialAT links up
		// to the comma, so the space stays inside the link.
		assertEquals("<a style=\"text-decoration:none\" href='@a$1'>@a$1</a>: hi", StringLink.getAT("@a$1: hi"));
		assertEquals("<a style=\"text-decoration:none\" href='@a b$'>@a b$</a>,c", StringLink.getSpeclialAT("@a b$,c"));
		assertEquals("<a href='#x$y'>#x$y</a>", StringLink.getPoundSign("#x$y"));
		// The Spannable form keeps the text and adds one URLSpan from 0 over the mention, with the
		// mention as its URL.
		SpannableString linked = StringLink.getAT(new SpannableString("@小满: 你好"));
		assertEquals("@小满: 你好", linked.toString());
		URLSpan[] links = linked.getSpans(0, linked.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("@小满", links[0].getURL());
		assertEquals(0, linked.getSpanStart(links[0]));
	}
}

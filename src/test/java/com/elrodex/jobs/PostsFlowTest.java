/*
 * Robolectric tests of the post jobs, run from the Mine tab: the followed feed and its paging,
 * publishing text with an emoji and photos, reposting, opening a post with its images and repost
 * records, sharing, deleting and paging my own posts, and recycled rows. Album is a content
 * provider that answers the gallery's ACTION_PICK with one temporary PNG; pickPhoto sends its URI
 * back to Send and waits for the upload. find searches a view tree for the first view of a given
 * class, and rebind binds a data row into a reused view as a scrolling list does. After each step
 * in the app, the tests read the backend through api, myPosts and posts to check what was stored.
 */
package com.elrodex.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrodex.elrodex.Attention;
import com.elrodex.elrodex.Details;
import com.elrodex.elrodex.Details_novel_test;
import com.elrodex.elrodex.ForwardingRecord;
import com.elrodex.elrodex.ImageViewDetails;
import com.elrodex.elrodex.More;
import com.elrodex.elrodex.MoreRattle;
import com.elrodex.elrodex.Transpond;
import com.elrodex.elrodex.Mine;
import com.elrodex.elrodex.Send;
import com.elrodex.imageDetail.BaseViewPager;
import com.elrodex.face.FaceConversionUtil;
import com.example.elrodex.R;

/** J34-J40: the post jobs, each run from the Mine tab as a user runs it. */
public class PostsFlowTest extends PostsJobTest {

	/**
	 * Follower 3's feed: ten rows on page 1, an ad header, paging, and the links on names and book
	 * topics.
	 */
	@Test
	public void feedOfPeopleIFollowPagesShowsTheAdAndLinksNamesAndBooks() throws Exception {
		seedPosts("2", 10);
		Mine mine = mineAs("13800000003");
		ListView list = mine.findViewById(R.id.ming_list);
		assertEquals(10, rows(list));
		assertEquals("关注", text(mine.getWindow().getDecorView(), R.id.title));
		// Adapter position 1 is read for the ad pager, which fills with three pages once its reply
		// arrives.
		ViewPager ads = list.getAdapter().getView(1, null, list).findViewById(R.id.adv_pager);
		waitFor("the ad header", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 3);

		// Binding the last row starts the next page's request; after its delay, page 2 brings the
		// total to 13 rows.
		row(list, 9); // binding the last row asks for the next page
		idleFor(2000);
		waitFor("page 2", () -> rows(list) == 13);
		View post2 = row(list, 11);
		assertEquals("青禾", text(post2, R.id.item_user_name));
		TextView content = post2.findViewById(R.id.item_user_content);
		assertEquals("写邮差那一章的时候，窗外一直在下雨。@青禾:#灯塔下的邮差#", content.getText().toString());
		// The topic link opens the novel details for book 101, and the @ link opens the Attention
		// page of user 2.
		tapLink(content, "#灯塔下的邮差");
		Intent book = started();
		assertEquals(Details_novel_test.class.getName(), book.getComponent().getClassName());
		assertEquals("101", book.getStringExtra("details_novel"));
		tapLink(content, "@青禾");
		Intent who = started();
		assertEquals(Attention.class.getName(), who.getComponent().getClassName());
		assertEquals("2", who.getStringExtra("id"));

		click(mine, R.id.title);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop != null && pop.isShowing());
		// All four list choices of the title popup must be visible to a logged-in user.
		for (int id : new int[] { R.id.pop_daodao, R.id.pop_wode, R.id.pop_sixin, R.id.pop_new_fans }) {
			assertEquals(View.VISIBLE, pop.getContentView().findViewById(id).getVisibility());
		}
	}

	/** The album as the gallery app answers ACTION_PICK: one photo file per row. */
	public static class Album extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider itself; it must be set before the
		 * provider is queried.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { 1, path });
			return c;
		}

		/**
		 * Only query is used by the tests; the other operations return fixed values.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Picks a photo from the album into Send's next free slot and waits for its upload. */
	static void pickPhoto(Send send, int upload, int loadingId) {
		click(send, R.id.btn_picture);
		Intent pick = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The returned URI ends in the upload's number, and uploaded(upload) checks that number on
		// the backend.
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://posts.album/" + upload)));
		// The slot's loading view must also be gone, so the upload reply has been handled by Send
		// as well.
		waitFor("upload " + upload, () -> uploaded(upload) && send.findViewById(loadingId).getVisibility() == View.GONE);
	}

	static <T extends View> T find(View v, Class<T> type) {
		// Depth-first and pre-order: v itself is checked first, then each child subtree in order;
		// null means no view of the type was found.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void publishTextEmojiAndPhotosShowsInMyPostsAndAFollowersFeed() throws Exception {
		File photo = File.createTempFile("album", ".png");
		// A real 900 by 600 PNG, so that Send can decode the picked file.
		ImageIO.write(new java.awt.image.BufferedImage(900, 600, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
		photo.deleteOnExit();
		Album.path = photo.getAbsolutePath();
		// Registered under the same authority that pickPhoto's URIs use.
		Robolectric.setupContentProvider(Album.class, "posts.album");
		Mine mine = mineAs("13800000001");
		click(mine, R.id.title_lift_btn);
		Send send = next(mine, Send.class);
		EditText text = send.findViewById(R.id.my_message);
		// append leaves the cursor after the text, so the emoji is inserted at the end.
		text.append("新书开写了"); // typed: the cursor ends after it
		click(send, R.id.btn_face);
		GridView faces = find(send.findViewById(R.id.vp_contains), GridView.class);
		faces.performItemClick(null, 0, 0);
		// The expected character is the first emoji on the first face page, the one the grid's
		// item 0 shows.
		String emoji = FaceConversionUtil.getInstace().emojiLists.get(0).get(0).getCharacter();
		assertEquals("新书开写了" + emoji, text.getText().toString());
		pickPhoto(send, 1, R.id.one_loading);
		pickPhoto(send, 2, R.id.two_loading);
		pickPhoto(send, 3, R.id.three_loading);
		// The first tap shows the delete label of photo 1; the second drops it, so only uploads 2
		// and 3 should remain in the post.
		click(send, R.id.one_img); // the first photo's delete label, then drop it
		click(send, R.id.one_delete);
		click(send, R.id.title_right_btn);
		waitFor("Send to close", send::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// Two posts, because user 1 already had one before this one was sent.
		waitFor("the post on the backend", () -> { try { return myPosts("1").length() == 2; } catch (Exception e) { throw new RuntimeException(e); } });
		JSONObject post = myPosts("1").getJSONObject(0);
		assertEquals("新书开写了" + emoji, post.getString("comcontent"));
		JSONArray urls = post.getJSONArray("urllist");
		assertEquals(2, urls.length());
		assertTrue(urls.getJSONObject(0).getString("url").matches(".*/static/upload/2\\.(png|jpg)"));
		assertTrue(urls.getJSONObject(1).getString("url").matches(".*/static/upload/3\\.(png|jpg)"));
		// No fourth upload took place, so sending the post did not upload the kept photos again.
		assertFalse("each photo is uploaded once", uploaded(4));
		// The new post must be first in the feed of follower 2.
		JSONObject inFeed = posts("myattention", api("mine_attention", "xk_login_user_id", "2", "paging", "1")).getJSONObject(0);
		assertEquals(post.getString("id"), inFeed.getString("id"));
	}

	@Test
	public void repostAPostWithMyOwnText() throws Exception {
		Mine mine = mineAs("13800000003");
		ListView list = mine.findViewById(R.id.ming_list);
		// Row 1 is post 2, by user 2, on book 101; its repost button starts Transpond.
		row(list, 1).findViewById(R.id.mine_transpond).performClick(); // 青禾's post 2 on book 101
		Transpond t = Robolectric.buildActivity(Transpond.class, started()).setup().get();
		// The quoted text starts with an @ of the original author.
		assertTrue(text(t.getWindow().getDecorView(), R.id.item_content).startsWith("@青禾:写邮差那一章的时候"));
		((EditText) t.findViewById(R.id.my_transpond)).append("说得真好");
		click(t, R.id.title_right_btn);
		waitFor("Transpond to close", t::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		waitFor("the repost on the backend", () -> api("forwarding_record", "frist_nvitation_id", "2", "paging", "1").contains("说得真好"));
		JSONObject mine1 = myPosts("3").getJSONObject(0);
		assertEquals("说得真好", mine1.getString("comcontent"));
		// The repost stores the original post id as rid and the original book id as bid.
		assertEquals("2", mine1.getString("rid"));
		assertEquals("101", mine1.getString("bid"));
	}

	@Test
	public void openAPostWithItsTextImagesAndRepostRecords() throws Exception {
		String img = System.getProperty("elrodex.server") + "/static/upload/";
		// A repost of post 2 whose text holds an @ and a book topic.
		api("send_message", "xk_login_user_id", "1", "bid", "101", "rid", "2", "comcontent", "转给大家@青禾#灯塔下的邮差#");
		// Two image URLs go in one comma-separated url field.
		api("send_message", "xk_login_user_id", "2", "bid", "0", "rid", "0", "comcontent", "两张新照片",
				"url", img + "a.png," + img + "b.png");
		Mine mine = mineAs("13800000003");
		ListView list = mine.findViewById(R.id.ming_list);
		// Tapping the second image opens the viewer on both images, at index 1.
		row(list, 0).findViewById(R.id.two_img).performClick();
		ImageViewDetails full = Robolectric.buildActivity(ImageViewDetails.class, started()).setup().get();
		BaseViewPager pager = full.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		row(list, 3).findViewById(R.id.item_user_content).performClick(); // 青禾's post 2
		Details d = Robolectric.buildActivity(Details.class, started()).setup().get();
		ListView records = d.findViewById(R.id.listView);
		waitFor("the repost records", () -> records.getAdapter() != null && rows(records) == 1);
		// Adapter position 1 holds the post itself, while the data row 0 read later is its only
		// repost record.
		TextView full2 = records.getAdapter().getView(1, null, records).findViewById(R.id.item_user_content);
		assertEquals("写邮差那一章的时候，窗外一直在下雨。@青禾:#灯塔下的邮差#", full2.getText().toString());
		tapLink(full2, "#灯塔下的邮差");
		assertEquals("101", started().getStringExtra("details_novel"));
		TextView record = row(records, 0).findViewById(R.id.item_user_content);
		assertEquals("转给大家@青禾#灯塔下的邮差#", record.getText().toString());
		// The whole span from the @ to the end of the topic is tapped, and it must open book 101.
		tapLink(record, "@青禾#灯塔下的邮差#");
		Intent book = started();
		assertEquals(Details_novel_test.class.getName(), book.getComponent().getClassName());
		assertEquals("101", book.getStringExtra("details_novel"));
	}

	@Test
	public void shareAPostFromTheFeed() throws Exception {
		Mine mine = mineAs("13800000003");
		row(mine.findViewById(R.id.ming_list), 0).findViewById(R.id.mine_share).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteOneOfMyPostsByALongPressInMyPosts() throws Exception {
		seedPosts("1", 1);
		Mine mine = mineAs("13800000001");
		click(mine, R.id.title);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_daodao).performClick();
		ListView list = mine.findViewById(R.id.ming_list);
		waitFor("my posts", () -> rows(list) == 2 && text(row(list, 1), R.id.item_user_content).startsWith("新的短篇"));
		assertEquals("叨叨", text(mine.getWindow().getDecorView(), R.id.title));
		// The long-click listener is called directly, with the position offset by the header count
		// as ListView would pass it.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1 + list.getHeaderViewsCount(), 0);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除此醒客?", ((TextView) ask.findViewById(R.id.dialog_tishi)).getText().toString());
		ask.findViewById(R.id.dialog_yes).performClick();
		waitFor("the row to go", () -> rows(list) == 1);
		assertFalse(ask.isShowing());
		JSONArray left = myPosts("1");
		assertEquals(1, left.length());
		// The seeded 第1条 is left, so the long-pressed row, the earlier post, is the one deleted.
		assertEquals("第1条", left.getJSONObject(0).getString("comcontent"));
	}

	@Test
	public void myPostsPageFromMoreAndOpenTheirBook() throws Exception {
		// Eleven seeded posts plus user 2's earlier post 2 make 12, so page 2 adds two rows.
		seedPosts("2", 11);
		Mine mine = mineAs("13800000002");
		click(mine, R.id.title_right_btn);
		More more = next(mine, More.class);
		click(more, R.id.rattle);
		MoreRattle mr = next(more, MoreRattle.class);
		ListView list = mr.findViewById(R.id.more_rattle_list);
		waitFor("page 1", () -> list.getAdapter() != null && rows(list) == 10);
		row(list, 9); // binding the last row asks for the next page
		idleFor(2000);
		waitFor("page 2", () -> rows(list) == 12);
		assertEquals("第1条", text(row(list, 10), R.id.item_user_content));
		row(list, 11).findViewById(R.id.item_user_content).performClick(); // post 2 on book 101
		Details d = Robolectric.buildActivity(Details.class, started()).setup().get();
		ListView records = d.findViewById(R.id.listView);
		waitFor("the post page", () -> records.getAdapter() != null);
		tapLink(records.getAdapter().getView(1, null, records).findViewById(R.id.item_user_content), "#灯塔下的邮差");
		assertEquals("101", started().getStringExtra("details_novel"));
	}

	/** Binds data row i into the view another row showed, as a scrolling list recycles it. */
	static View rebind(ListView list, int i, View old) {
		// Adding the header count turns the data index i into the adapter position.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), old, list);
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnBadgeAndRepostText() throws Exception {
		// Two reposts of post 2, by a writer (user 1) and by user 3, who is not a writer.
		api("send_message", "xk_login_user_id", "1", "bid", "0", "rid", "2", "comcontent", "好文");
		api("send_message", "xk_login_user_id", "3", "bid", "0", "rid", "2", "comcontent", "同感");
		ForwardingRecord fr = Robolectric.buildActivity(ForwardingRecord.class, new Intent(RuntimeEnvironment.getApplication(),
				ForwardingRecord.class).putExtra("id", "2").putExtra("vip", "0").putExtra("is_writer", "1")).setup().get();
		ListView records = fr.findViewById(R.id.listView);
		waitFor("the records", () -> records.getAdapter() != null && rows(records) == 2);
		// The records do not come in a fixed order, so the writer's row is found by name.
		int writer = text(row(records, 0), R.id.item_user_name).equals("林间") ? 0 : 1;
		View badged = rebind(records, writer, null);
		assertEquals(View.VISIBLE, badged.findViewById(R.id.mine_xk_vip).getVisibility());
		// Rebinding the other record into the badged view must hide the badge.
		assertEquals(View.GONE, rebind(records, 1 - writer, badged).findViewById(R.id.mine_xk_vip).getVisibility());

		seedPosts("3", 1); // 小满's posts: 第1条, then the reposts 同感 and post 3
		Mine mine = mineAs("13800000003");
		click(mine, R.id.title);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_daodao).performClick();
		ListView mineList = mine.findViewById(R.id.ming_list);
		waitFor("my posts", () -> rows(mineList) == 3 && text(row(mineList, 0), R.id.item_user_content).equals("第1条"));
		// The repost row is bound first and then the plain 第1条 into its view; the repost button
		// must then pass an empty transmit extra.
		rebind(mineList, 0, rebind(mineList, 1, null)).findViewById(R.id.mine_transpond).performClick();
		assertEquals("", started().getStringExtra("transmit"));

		click(mine, R.id.title_right_btn);
		More more = next(mine, More.class);
		click(more, R.id.rattle);
		ListView moreList = next(more, MoreRattle.class).findViewById(R.id.more_rattle_list);
		waitFor("my posts page", () -> moreList.getAdapter() != null && rows(moreList) == 3);
		// The same check on the More posts list, which uses its own adapter.
		rebind(moreList, 0, rebind(moreList, 1, null)).findViewById(R.id.mine_transpond).performClick();
		assertEquals("", started().getStringExtra("transmit"));
	}
}

/*
 * Feeds JSON reply strings to Jsonanalysis, Mine_AttentionParse, User_Works_Parse and
 * Mine_PrivateMessageParse, and checks the model fields they fill. The list parsers take a body
 * and a list: they add to that list and return it. A body of "NULL" adds nothing.
 */
package com.elrodex.parse;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elrodex.json.Jsonanalysis;
import com.elrodex.model.LoginModel;
import com.elrodex.model.MyAttentionModel;
import com.elrodex.model.MyPrivateMessageModel;
import com.elrodex.model.UserWorksMoble;

/** The parsers the jobs rest on, on replies shaped as the backend sends them. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

	@Test
	public void loginReplyFillsEveryField() throws Exception {
		// The empty openid must come back as "" and not as null.
		LoginModel m = Jsonanalysis.getLoginModels(new JSONObject("{\"error\":\"0\",\"id\":\"5\",\"avatar\":\"http://h/5.png\","
				+ "\"create_time\":\"1405412345\",\"email\":\"a@b.c\",\"gender\":\"M\",\"penname\":\"Pen\",\"vip\":\"0\","
				+ "\"is_writer\":\"1\",\"username\":\"alice\",\"mobile\":\"13800000000\",\"openid\":\"\"}"));
		assertEquals("5", m.getId());
		assertEquals("1", m.getIs_writer());
		assertEquals("alice", m.getUsername());
		assertEquals("13800000000", m.getMobile());
		assertEquals("", m.getOpenid());
	}

	@Test
	public void postListsKeepBooksImagesAndTheNoBookMark() {
		// Entry 0 carries a book object and two image urls. Entry 1 has "book":"0" and an empty
		// urllist.
		String reply = "{\"myattention\":[{\"id\":\"9\",\"is_writer\":\"0\",\"vip\":\"1\",\"zf_count\":\"2\",\"username\":\"bob\","
				+ "\"comcontent\":\"hi\",\"cdate\":\"1405412345\",\"avatar\":\"http://h/a.png\",\"user_id\":\"2\",\"original\":\"0\","
				+ "\"book\":{\"id\":\"12\",\"title\":\"T\",\"username\":\"ann\"},\"urllist\":[{\"url\":\"http://h/1.jpg\"},{\"url\":\"http://h/2.jpg\"}]},"
				+ "{\"id\":\"8\",\"is_writer\":\"0\",\"vip\":\"0\",\"zf_count\":\"0\",\"username\":\"bob\",\"comcontent\":\"x\","
				+ "\"cdate\":\"1405412300\",\"avatar\":\"\",\"user_id\":\"2\",\"original\":\"0\",\"book\":\"0\",\"urllist\":[]}]}";
		List<MyAttentionModel> list = Mine_AttentionParse.getAttentionParse(reply, new ArrayList<MyAttentionModel>());
		assertEquals(2, list.size());
		assertEquals("12", list.get(0).getBookId());
		assertEquals("ann", list.get(0).getBook_username());
		assertEquals(2, list.get(0).getUrl_list().size());
		assertEquals("http://h/2.jpg", list.get(0).getUrl_list().get(1).getUrl());
		// A book given as "0" is filled in as the bookId "no_id".
		assertEquals("no_id", list.get(1).getBookId());
		// The empty-list body leaves the list as it was.
		assertSame(list, Mine_AttentionParse.getAttentionParse("NULL", list));
		// Still 2 after the "NULL" call, so the list was neither cleared nor added to.
		assertEquals(2, list.size());
	}

	@Test
	public void pagedListsAppendAndStopAtTheEmptyBody() {
		List<UserWorksMoble> works = new ArrayList<UserWorksMoble>();
		// Both calls share one list: the first adds one work and the "NULL" page adds none, so the
		// size stays 1.
		User_Works_Parse.getUserWorksDataParse("{\"works\":[{\"id\":\"101\",\"title\":\"A\",\"summary\":\"s\",\"browse\":\"3\","
				+ "\"team_type\":\"normal\"}]}", works);
		User_Works_Parse.getUserWorksDataParse("NULL", works);
		assertEquals(1, works.size());
		assertEquals("normal", works.get(0).getTeam_type());

		List<MyPrivateMessageModel> letters = Mine_PrivateMessageParse.getPrivateMessageParse("{\"messagelist\":[{\"mdate\":\"1405412345\","
				+ "\"messages\":\"hello\",\"resuserid\":\"3\",\"username\":\"c\",\"avatar\":\"\",\"vip\":\"0\",\"is_writer\":\"0\"}]}",
				new ArrayList<MyPrivateMessageModel>());
		assertEquals("3", letters.get(0).getResuserid());
		assertEquals("hello", letters.get(0).getMessages());
		// "NULL" into a fresh list gives an empty list, not null.
		assertTrue(Mine_PrivateMessageParse.getPrivateMessageParse("NULL", new ArrayList<MyPrivateMessageModel>()).isEmpty());
	}
}

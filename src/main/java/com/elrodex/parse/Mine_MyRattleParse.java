/*
 * Parses the "mycomment" array into MyRattleModle entries appended to the caller's list, filling
 * date, count, id, content and original, then source-book fields from "book" and a URL list from
 * "urllist". It follows FriendRattleParse except for the array key and the log tag "C4". A
 * JSONException stops the loop, and the list returns with the earlier entries.
 */
package com.elrodex.parse;

import android.util.Log;

import com.elrodex.model.MyRattleModle;
import com.elrodex.model.Url_List_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析类
 * 
 */
public class Mine_MyRattleParse {
	public static List<MyRattleModle> getRattleParseParse(String jsonString, List<MyRattleModle> attenton_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("mycomment");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyRattleModle myRattleModle = new MyRattleModle();
				myRattleModle.setCdate(object.getString("cdate"));
				myRattleModle.setZf_count(object.getString("zf_count"));
				myRattleModle.setId(object.getString("id"));
				myRattleModle.setComcontent(object.getString("comcontent"));
				if (object.getString("original").equals("0")) {
					myRattleModle.setOriginal("0");
				} else {
					myRattleModle.setOriginal(object.getString("original"));
				}

				/**
				 * 原文信息判断
				 */
				String book = object.getString("book");
				// Without source text the book id is "no_id", as in FriendRattleParse.
				// Checks on the id must match this parser's marker. book_username is not set.
				if (book.equals("0")) {
					myRattleModle.setBook_id("no_id");
					myRattleModle.setTitle(""); // 当没有原文时为字符初始化
				} else {
					// The nested book arrives from getString as JSON text, so it is parsed again;
					// a missing id, title or username throws and ends the whole loop, not just
					// this element.
					JSONObject jo = new JSONObject(book);
					myRattleModle.setBook_id(jo.getString("id"));
					myRattleModle.setTitle(jo.getString("title"));
					myRattleModle.setBook_username(jo.getString("username"));
				}

				/**
				 * urllist 里面的解析
				 */
				JSONArray ja = object.getJSONArray("urllist");
				List<Url_List_Model> ulm = new ArrayList<Url_List_Model>();
				for (int j = 0; j < ja.length(); j++) {
					JSONObject obj = ja.getJSONObject(j);
					Url_List_Model urlModel = new Url_List_Model();
					urlModel.setUrl(obj.getString("url"));
					// j is the current size of ulm, so each URL is appended in order.
					ulm.add(j, urlModel);
				}

				myRattleModle.setUrl_list(ulm);
				attenton_list.add(myRattleModle);
			}
			return attenton_list;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("C4", "JSONException = " + e);
		}
		return attenton_list;

	}
}

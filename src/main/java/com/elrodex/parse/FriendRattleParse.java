/*
 * Parses the "usercomment" array into MyRattleModle entries appended to the caller's list. Each
 * element yields id, date, content, count and original as strings, the "book" value handled either
 * as the marker "0" or as JSON text of a nested object, and a URL list from "urllist". A
 * JSONException ends parsing, is printed and logged under tag "C2", and the list is returned with
 * the entries added so far.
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
public class FriendRattleParse {
	public static List<MyRattleModle> getFriendRattleParse(String jsonString, List<MyRattleModle> attenton_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("usercomment");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyRattleModle myRattleModle = new MyRattleModle();
				myRattleModle.setId(object.getString("id"));
				myRattleModle.setCdate(object.getString("cdate"));
				myRattleModle.setComcontent(object.getString("comcontent"));
				myRattleModle.setZf_count(object.getString("zf_count"));
				if (object.getString("original").equals("0")) {
					myRattleModle.setOriginal("0");
				} else {
					myRattleModle.setOriginal(object.getString("original"));
				}

				/**
				 * 原文信息判断
				 */
				String book = object.getString("book");
				// "book" is "0" when there is no source text: the id is "no_id", as in
				// Mine_MyRattleParse, the title empty and book_username unset.
				if (book.equals("0")) {
					myRattleModle.setBook_id("no_id");
					myRattleModle.setTitle("");
				} else {
					// The "book" value is read as a string, so a nested object arrives as its JSON
					// text and is parsed again here to pull id, title and username.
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
					// Index j matches the list size on each pass, so this appends in array order.
					ulm.add(j, urlModel);
				}

				myRattleModle.setUrl_list(ulm);
				attenton_list.add(myRattleModle);
			}
			return attenton_list;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("C2", "\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\u0472\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd JSONException = " + e);
		}
		return attenton_list;

	}
}

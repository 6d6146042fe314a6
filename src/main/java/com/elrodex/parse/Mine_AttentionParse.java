/*
 * Converts the "myattention" array into MyAttentionModel entries appended to the caller's list.
 * Each element gives ten string fields, optional source-book details from "book", and a URL list
 * from "urllist". Any JSONException stops the loop, is printed and logged under tag "C2", and the
 * list returns holding only the entries finished before it.
 */
package com.elrodex.parse;

import android.util.Log;

import com.elrodex.model.MyAttentionModel;
import com.elrodex.model.Url_List_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注解析列表
 * 
 */
public class Mine_AttentionParse {

	public static List<MyAttentionModel> getAttentionParse(String jsonString, List<MyAttentionModel> attenton_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("myattention");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyAttentionModel attention = new MyAttentionModel();
				attention.setId(object.getString("id"));
				attention.setIs_writer(object.getString("is_writer"));
				attention.setVip(object.getString("vip"));
				attention.setZf_count(object.getString("zf_count"));
				attention.setUsername(object.getString("username"));
				attention.setComcontent(object.getString("comcontent"));
				attention.setCdate(object.getString("cdate"));
				attention.setAvatar(object.getString("avatar"));
				attention.setUser_id(object.getString("user_id"));
				attention.setOriginal(object.getString("original"));

				/**
				 * 原文信息判断
				 */
				String book = object.getString("book");
				if (!book.equals("0")) {
					// A value other than "0" comes back from getString as JSON text and is parsed
					// again here; a missing id, title or username throws and ends parsing, so this
					// and later elements are not added.
					JSONObject bookObj = new JSONObject(book);
					attention.setBookId(bookObj.getString("id"));
					attention.setTitle(bookObj.getString("title"));
					attention.setBook_username(bookObj.getString("username"));
				} else {
					// "no_id" is the same marker the rattle parsers use for no source text;
					// book_username stays unset on this path.
					attention.setBookId("no_id");
					attention.setTitle(""); // 当没有原文为字符初始化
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
					// j equals ulm's size at each step, so URLs are appended in array order.
					ulm.add(j, urlModel);
				}

				attention.setUrl_list(ulm);
				attenton_list.add(attention);
			}
			return attenton_list;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("C2", "JSONException = " + e);
		}
		return attenton_list;

	}
}

/*
 * Turns a JSON response into AttentionDataModel entries: each element of the "fans" array becomes
 * one model whose eight fields are copied as strings, and the model is appended to the caller's
 * list, which is then returned.
 */
package com.elrodex.parse;

import com.elrodex.model.AttentionDataModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注解析类
 *
 */
public class AttentionParse {

	/**
	 * Every key is read with getString, so an element lacking any of them throws, ends the loop,
	 * and leaves the earlier elements already in the list.
	 */
	public static List<AttentionDataModel> getAttentiondataParse(String jsonString, List<AttentionDataModel> attenton_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("fans");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AttentionDataModel attention = new AttentionDataModel();
				attention.setUser_id(object.getString("user_id"));
				attention.setUsername(object.getString("username"));
				attention.setAvatar(object.getString("avatar"));
				attention.setFanscount(object.getString("fanscount"));
				attention.setIs_attention(object.getString("is_attention"));
				attention.setIs_wirte(object.getString("is_writer"));
				attention.setVip(object.getString("vip"));
				attention.setMy_attention(object.getString("my_attention"));
				attenton_list.add(attention);
			}
			return attenton_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return attenton_list;

	}
}

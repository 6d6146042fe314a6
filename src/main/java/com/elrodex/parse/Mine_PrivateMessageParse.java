/*
 * Turns each element of the "messagelist" array into a MyPrivateMessageModel carrying date, text,
 * receiver id and the user's name, avatar, vip and is_writer strings, and appends it to the
 * caller's list.
 */
package com.elrodex.parse;

import com.elrodex.model.MyPrivateMessageModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析类
 * 
 */
public class Mine_PrivateMessageParse {

	public static List<MyPrivateMessageModel> getPrivateMessageParse(String jsonString,
			List<MyPrivateMessageModel> private_message_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);

			JSONArray array = jsb.getJSONArray("messagelist");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyPrivateMessageModel pm = new MyPrivateMessageModel();

				pm.setMdate(object.getString("mdate"));
				pm.setMessages(object.getString("messages"));
				pm.setResuserid(object.getString("resuserid"));
				pm.setUsername(object.getString("username"));
				pm.setAvatar(object.getString("avatar"));
				pm.setVip(object.getString("vip"));
				pm.setIs_writer(object.getString("is_writer"));
				// Entries are appended in array order; a JSONException on any key leaves only the
				// earlier elements added.
				private_message_list.add(pm);
			}
			return private_message_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return private_message_list;

	}

}

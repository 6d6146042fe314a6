/*
 * Parses the "messagelist" array into GetPrivateMessageModel entries with the same five fields as
 * GetNewPrivateMessage, but inserts each one at the front of the caller's list.
 */
package com.elrodex.parse;

import com.elrodex.model.GetPrivateMessageModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 刷新历史私信解析类
 * 
 *
 */
public class GetPrivateMessageParse {

	public static List<GetPrivateMessageModel> getPrivateMessageParse(String jsonString,
			List<GetPrivateMessageModel> private_message_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);

			JSONArray array = jsb.getJSONArray("messagelist");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				GetPrivateMessageModel gm = new GetPrivateMessageModel();

				gm.setMid(object.getString("mid"));
				gm.setSenduserid(object.getString("senduserid"));
				gm.setResuserid(object.getString("resuserid"));
				gm.setMessages(object.getString("messages"));
				gm.setMdate(object.getString("mdate"));

				// Inserting at 0 reverses the array and puts it ahead of older entries: a list [A]
				// and an array [x, y] end as [y, x, A].
				private_message_list.add(0,gm);
			}

			return private_message_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return private_message_list;

	}

}

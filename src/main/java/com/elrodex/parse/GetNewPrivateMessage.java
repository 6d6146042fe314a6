/*
 * Reads the "messagelist" array and appends one GetPrivateMessageModel per element, holding mid,
 * sender id, receiver id, text and date, to the end of the caller's list in array order.
 */
package com.elrodex.parse;

import com.elrodex.model.GetPrivateMessageModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取未读私信解析类
 * 
 *
 */
public class GetNewPrivateMessage {

	public static List<GetPrivateMessageModel> getPrivateMessageParse(String jsonString, List<GetPrivateMessageModel> private_message_list) {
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

				// Appending keeps new messages after those already in the list, unlike
				// GetPrivateMessageParse, which prepends.
				private_message_list.add(gm);
			}

			return private_message_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return private_message_list;

	}

}

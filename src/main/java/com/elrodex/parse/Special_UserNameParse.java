/*
 * Parses the "topic_relationuser" array into Special_UserNameModel entries holding id and
 * username, appends them to the caller's list and returns it.
 */
package com.elrodex.parse;

import com.elrodex.model.Special_UserNameModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题 @人的解析类
 * 
 *
 */
public class Special_UserNameParse {

	public static List<Special_UserNameModel> getUserNameParse(String jsonString, List<Special_UserNameModel> user_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);

			// If this key is absent or not an array, the JSONException skips the loop and the list
			// is returned as passed in.
			JSONArray array = jsb.getJSONArray("topic_relationuser");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Special_UserNameModel un = new Special_UserNameModel();

				un.setId(object.getString("id"));
				un.setUsername(object.getString("username"));
				
				
				user_list.add(un);
			}

			return user_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user_list;

	}

}

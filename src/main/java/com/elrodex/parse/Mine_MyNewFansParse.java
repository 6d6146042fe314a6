package com.elrodex.parse;

import com.elrodex.model.MyNewFansModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析类
 *
 */
public class Mine_MyNewFansParse {

	/**
	 * Appends a MyNewFansModel per "newfanslist" element to newfans_list and returns it. A missing
	 * key in any element ends the loop, and earlier entries are kept.
	 */
	public static List<MyNewFansModel> getNewFansParse(String jsonString, List<MyNewFansModel> newfans_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("newfanslist");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyNewFansModel newFans = new MyNewFansModel();
				newFans.setUser_id(object.getString("user_id"));
				newFans.setUsername(object.getString("username"));
				newFans.setAvatar(object.getString("avatar"));
				newFans.setFanscount(object.getString("fanscount"));
				newFans.setIs_attention(object.getString("is_attention"));
				newfans_list.add(newFans);
			}
			return newfans_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newfans_list;

	}
}

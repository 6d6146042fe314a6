package com.elrodex.parse;

import com.elrodex.model.UserWorksMoble;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户作品的解析类
 */
public class User_Works_Parse {
	/**
	 * Appends one UserWorksMoble per "works" element and returns the same list. A body that is not
	 * such an object (e.g. "NULL") or a missing key ends parsing, and earlier items are kept.
	 */
	public static List<UserWorksMoble> getUserWorksDataParse(String jsonString,
			List<UserWorksMoble> list) {
		try {
			JSONArray array = new JSONObject(jsonString).getJSONArray("works");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				UserWorksMoble works = new UserWorksMoble();
				works.setId(object.getString("id"));
				works.setTitle(object.getString("title"));
				works.setSummary(object.getString("summary"));
				works.setBrowse(object.getString("browse"));
				works.setTeam_type(object.getString("team_type"));
				list.add(works);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}

/*
 * Reads the "topic" array and appends one SpecialModel per element, with id, title, summary and
 * username copied as strings, to the caller's list, then returns that list.
 */
package com.elrodex.parse;

import com.elrodex.model.SpecialModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐专题解析类
 * 
 *
 */
public class SpecialParse {

	public static List<SpecialModel> getSpecialParse(String jsonString, List<SpecialModel> special_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("topic");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SpecialModel special = new SpecialModel();
				special.setId(object.getString("id"));
				special.setTitle(object.getString("title"));
				special.setSummary(object.getString("summary"));
				special.setUsername(object.getString("username"));
				
				
				// A missing key in any element throws before this add, so that element and all
				// later ones are left out.
				special_list.add(special);
			}
			return special_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return special_list;

	}
}

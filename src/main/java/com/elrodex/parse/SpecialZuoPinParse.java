/*
 * Reads the "topic_book" array and appends one SpecialZuoPinModel per element, with id, title,
 * avatar, summary, extraname, vip and penname copied as strings, to the caller's list, which is
 * returned.
 */
package com.elrodex.parse;

import com.elrodex.model.SpecialZuoPinModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题作品的解析类
 * 
 *
 */
public class SpecialZuoPinParse {
	public static List<SpecialZuoPinModel> getSpecialZuoPinParse(String jsonString,
			List<SpecialZuoPinModel> list) {
		try {
			// Malformed input or a missing "topic_book" array throws here, so the list comes back
			// unchanged.
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("topic_book");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SpecialZuoPinModel special_zp = new SpecialZuoPinModel();
				special_zp.setId(object.getString("id"));
				special_zp.setTitle(object.getString("title"));
				special_zp.setAvatar(object.getString("avatar"));
				special_zp.setSummary(object.getString("summary"));
				special_zp.setExtraname(object.getString("extraname"));
				special_zp.setVip(object.getString("vip"));
				special_zp.setPenname(object.getString("penname"));
				list.add(special_zp);
			}			
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;

	}
}

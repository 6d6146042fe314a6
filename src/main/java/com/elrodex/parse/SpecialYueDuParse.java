/*
 * Fills SpecialZuoPinModel entries from the "relationbook" array, copying seven string fields per
 * element and appending each to the caller's list. It reads the same fields into the same model as
 * SpecialZuoPinParse but from a different array key, and it also logs failures under tag "C2".
 */
package com.elrodex.parse;

import android.util.Log;

import com.elrodex.model.SpecialZuoPinModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析类专题阅读
 * 
 * 
 */
public class SpecialYueDuParse {
	public static List<SpecialZuoPinModel> getSpecialZuoPinParse(String jsonString,
			List<SpecialZuoPinModel> list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("relationbook");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SpecialZuoPinModel special_zp = new SpecialZuoPinModel();
				special_zp.setId(object.getString("id"));
				special_zp.setTitle(object.getString("title"));
				special_zp.setSummary(object.getString("summary"));
				special_zp.setExtraname(object.getString("extraname"));
				special_zp.setAvatar(object.getString("avatar"));
				special_zp.setVip(object.getString("vip"));
				special_zp.setPenname(object.getString("penname"));
				list.add(special_zp);
			}			
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			// The list returned after this log still holds the elements parsed before the failure.
			Log.d("C2","GET_SPECIAL_BASE  JSONException = " + e);
		}
		return list;

	}
}

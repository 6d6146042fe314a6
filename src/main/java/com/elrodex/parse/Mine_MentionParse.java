/*
 * Maps the "mentionlist" array to MyMentionModel entries appended to the caller's list, each with
 * ten string fields and a URL list built from its "urllist" array. The list is returned even when
 * a JSONException cuts parsing short.
 */
package com.elrodex.parse;

import com.elrodex.model.MyMentionModel;
import com.elrodex.model.Url_List_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析类
 * 
 */
public class Mine_MentionParse {

	public static List<MyMentionModel> getMentionParse(String jsonString, List<MyMentionModel> mention_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);

			JSONArray array = jsb.getJSONArray("mentionlist");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyMentionModel mention = new MyMentionModel();
				mention.setMdate(object.getString("mdate"));
				mention.setAvatar(object.getString("avatar"));
				mention.setZf_count(object.getString("zf_count"));
				mention.setComcontent(object.getString("comcontent"));
				mention.setUsername(object.getString("username"));
				mention.setOriginal(object.getString("original"));
				mention.setId(object.getString("id"));
				mention.setVip(object.getString("vip"));
				mention.setIs_writer(object.getString("is_writer"));
				// Unlike the attention and rattle parsers, "book" is stored as the raw string and
				// not parsed, so the stored value may be the marker "0" or the text of a JSON
				// object.
				mention.setBook(object.getString("book"));
				/**
				 * urllist 里面的解析
				 */
				JSONArray ja = object.getJSONArray("urllist");
				List<Url_List_Model> ulm = new ArrayList<Url_List_Model>();
				for (int j = 0; j < ja.length(); j++) {
					JSONObject obj = ja.getJSONObject(j);
					Url_List_Model urlModel = new Url_List_Model();
					urlModel.setUrl(obj.getString("url"));
					// Since j equals the list size, add(j, ...) appends.
					ulm.add(j, urlModel);
				}

				mention.setUrl_list(ulm);
				mention_list.add(mention);
			}

			return mention_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mention_list;
	}

}

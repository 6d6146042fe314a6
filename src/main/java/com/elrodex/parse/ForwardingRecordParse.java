package com.elrodex.parse;

import com.elrodex.model.ForwardingRecordModel;
import com.elrodex.model.Url_List_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发记录解析类
 * 
 *
 */
public class ForwardingRecordParse {
	/**
	 * Appends one record per "comment" element to the caller's list and returns that list. A
	 * JSONException keeps the records parsed before it and skips the rest.
	 */
	public static List<ForwardingRecordModel> getForwardingRecordParse(String jsonString, List<ForwardingRecordModel> forwarding_record_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("comment");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ForwardingRecordModel mention = new ForwardingRecordModel();
				mention.setNvitation_id(object.getString("nvitation_id"));
				mention.setBookId(object.optString("bid"));
				mention.setComcontent(object.getString("comcontent"));
				mention.setCdate(object.getString("cdate"));
				mention.setUsername(object.getString("username"));
				mention.setUser_id(object.getString("user_id"));
				mention.setAvatar(object.getString("avatar"));
				mention.setVip(object.getString("vip"));
				mention.setIs_writer(object.getString("is_writer"));
				
				/**
				 * urllist 里面的解析
				 */
				JSONArray ja = object.getJSONArray("urllist");
				// Each record gets its own URL list. An empty "urllist" gives an empty list, but a
				// missing one throws.
				List<Url_List_Model> ulm = new ArrayList<Url_List_Model>();
				for (int j = 0; j < ja.length(); j++) {
					JSONObject obj = ja.getJSONObject(j);
					Url_List_Model urlModel = new Url_List_Model();
					urlModel.setUrl(obj.getString("url"));
					// j always equals ulm.size() here, so this inserts at the end, the same as
					// add(urlModel).
					ulm.add(j, urlModel);
				}
				mention.setUrl_list(ulm);
				forwarding_record_list.add(mention);
			}
			return forwarding_record_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return forwarding_record_list;

	}
}

/*
 * Builds ForwardingRecordModel entries from the "comment" array, one per element, each with a
 * nested list of Url_List_Model built from that element's "urllist" array. Every record is
 * appended to the caller's list, which is returned. Parsing stops at the first JSONException and
 * keeps the records added before it.
 */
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
	public static List<ForwardingRecordModel> getForwardingRecordParse(String jsonString, List<ForwardingRecordModel> forwarding_record_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("comment");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ForwardingRecordModel record = new ForwardingRecordModel();
				record.setNvitation_id(object.getString("nvitation_id"));
				// optString yields an empty string when "bid" is absent, so this is the only field
				// that can be missing without ending the loop.
				record.setBookId(object.optString("bid"));
				record.setComcontent(object.getString("comcontent"));
				record.setCdate(object.getString("cdate"));
				record.setUsername(object.getString("username"));
				record.setUser_id(object.getString("user_id"));
				record.setAvatar(object.getString("avatar"));
				record.setVip(object.getString("vip"));
				record.setIs_writer(object.getString("is_writer"));
				
				/**
				 * urllist 里面的解析
				 */
				JSONArray ja = object.getJSONArray("urllist");
				List<Url_List_Model> ulm = new ArrayList<Url_List_Model>();
				for (int j = 0; j < ja.length(); j++) {
					JSONObject obj = ja.getJSONObject(j);
					Url_List_Model urlModel = new Url_List_Model();
					urlModel.setUrl(obj.getString("url"));
					// j always equals ulm's current size here, so add(j, ...) appends and the URLs
					// keep the array's order.
					ulm.add(j, urlModel);
				}
				record.setUrl_list(ulm);
				forwarding_record_list.add(record);
			}
			return forwarding_record_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return forwarding_record_list;

	}
}

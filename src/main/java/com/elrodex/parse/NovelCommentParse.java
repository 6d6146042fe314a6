/*
 * Builds NovelComment entries from the "comment" array. Each element supplies the comment's own
 * fields, a set of "frist_"-prefixed fields for the commented-on message and its author, the
 * commenter's fields, and a URL list from "urllist". Each finished entry is appended to the
 * caller's list, which is returned. A JSONException is printed and logged under tag "C2" and
 * leaves the entries added before it.
 */
package com.elrodex.parse;

import android.util.Log;

import com.elrodex.model.NovelComment;
import com.elrodex.model.Url_List_Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小说评论 解析类
 * 
 * 
 */
public class NovelCommentParse {
	public static List<NovelComment> getNovelCommentParse(String jsonString, List<NovelComment> comment_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("comment");
			for (int i = 0; i < array.length(); i++) {
				NovelComment novelComment = new NovelComment();
				// The cast throws ClassCastException if an element is not an object; that is not a
				// JSONException, so it passes the catch and reaches the caller.
				JSONObject json = (JSONObject) array.get(i);
				novelComment.setId(json.getString("id"));
				novelComment.setBid(json.getString("bid"));
				novelComment.setCdate(json.getString("cdate"));
				novelComment.setAvatar(json.getString("avatar"));
				// The "comcontent" key feeds setCommentent.
				novelComment.setCommentent(json.getString("comcontent"));

				/**
				 * 被评论者的信息
				 */
				novelComment.setFrist_message(json.getString("frist_message"));
				novelComment.setFrist_user_name(json.getString("frist_user_name"));
				novelComment.setFrist_vip(json.getString("frist_vip"));
				novelComment.setFrist_is_writer(json.getString("frist_is_writer"));
				novelComment.setFrist_userid(json.getString("frist_userid"));
				novelComment.setFrist_avatar(json.getString("frist_avatar"));
				novelComment.setFrist_cdate(json.getString("frist_cdate"));

				
				/**
				 * 评论者的信息
				 */
				novelComment.setUser_id(json.getString("user_id"));
				novelComment.setUser_name(json.getString("user_name"));
				novelComment.setVip(json.getString("vip"));
				novelComment.setIs_writer(json.getString("is_writer"));
				novelComment.setZf_count(json.getString("zf_count"));
				novelComment.setFrist_comment_id(json.getString("frist_comment_id"));
				// "unable" is read as a required string like the other fields, so an element
				// without it ends parsing.
				novelComment.setUnable(json.getString("unable"));
				
				
				
				/**
				 * urllist 里面的解析
				 */
				JSONArray ja = json.getJSONArray("urllist");
				List<Url_List_Model> ulm = new ArrayList<Url_List_Model>();
				for (int j = 0; j < ja.length(); j++) {
					JSONObject obj = ja.getJSONObject(j);
					Url_List_Model urlModel = new Url_List_Model();
					urlModel.setUrl(obj.getString("url"));
					// j equals ulm's size on each pass, so this appends.
					ulm.add(j, urlModel);
				}
				novelComment.setUrl_list(ulm);
				

				comment_list.add(novelComment);
			}
			return comment_list;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("C2", "JSONException = " + e);
		}
		return comment_list;

	}
}

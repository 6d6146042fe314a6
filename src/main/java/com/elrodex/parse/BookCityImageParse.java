/*
 * Copies "image" and "id" from each element of the "topic_rec" array into a BookCityImageModle,
 * appends it to the given list, and returns that list whether or not parsing succeeds.
 */
package com.elrodex.parse;

import com.elrodex.model.BookCityImageModle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城 图片轮播解析类
 * 
 *
 */
public class BookCityImageParse {
	public static List<BookCityImageModle> getBookCityImageParse(String jsonString, List<BookCityImageModle> image_list) {
		try {
			JSONObject jsb = new JSONObject(jsonString);
			JSONArray array = jsb.getJSONArray("topic_rec");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				BookCityImageModle image = new BookCityImageModle();
				image.setImage(object.getString("image"));
				image.setId(object.getString("id"));
				image_list.add(image);				
			}	
			// On a JSONException the partly filled list is still returned by the return after the
			// catch.
			return image_list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return image_list;

	}
}

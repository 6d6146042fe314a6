/*
 * Turns JSON responses into the app's model objects using org.json, with Gson for some book lists.
 * Every method is static and independent: it creates an empty result, fills it key by key, and on
 * JSONException prints the stack trace and returns whatever was filled so far instead of throwing.
 * Some methods take raw response text and parse it themselves; others expect an already parsed
 * JSONObject. getNovelText is the only method that changes state outside its own result: it clears
 * Details_novel_test.IS_VIP when parsing fails.
 */
package com.elrodex.json;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.elrodex.model.Advertisement;
import com.elrodex.model.Archives;
import com.elrodex.model.Books;
import com.elrodex.model.Errors;
import com.elrodex.model.LoginModel;
import com.elrodex.model.Novel;
import com.elrodex.model.NovelComment;
import com.elrodex.model.NovelText;
import com.elrodex.model.SeekKeyword;
import com.elrodex.model.ShiDianModel;
import com.elrodex.model.Stablers;
import com.elrodex.model.Standard;
import com.elrodex.model.Url_List_Model;
import com.elrodex.model.Userid;
import com.elrodex.elrodex.Details_novel_test;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so the parsers can be called in any order and from any thread without sharing
 * state between calls.
 */
public class Jsonanalysis {
	/**
	 * Reads the top-level "recommend" array. If that key is missing, the result is an empty list.
	 * If an element lacks one of its four keys, the loop stops there and the archives already
	 * added are kept, so two good entries followed by a bad one yield a list of two.
	 */
	public static List<Archives> getArchives(JSONObject jsonObject) {
		List<Archives> archives = new ArrayList<Archives>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("recommend");
			for (int i = 0; i < jsonArray.length(); i++) {
				Archives archive = new Archives();
				// The cast assumes every element is an object; a non-object element throws
				// ClassCastException, which the JSONException catch does not handle, so it reaches
				// the caller.
				JSONObject json = (JSONObject) jsonArray.get(i);
				archive.setId(json.getString("id"));
				archive.setTitle(json.getString("title"));
				archive.setPenname(json.getString("penname"));
				archive.setAvatar(json.getString("avatar"));
				archives.add(archive);
			}
			// Prints the whole list through Archives.toString after a successful parse; nothing is
			// printed when the catch is taken.
			System.out.println("arrchives--1->" + archives);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return archives;

	}

	/** 关键字 */
	public static List<SeekKeyword> getSeekJson(String json) {
		List<SeekKeyword> seekKeywords = new ArrayList<>();
		try {
			// Malformed text already fails in the constructor, so the caller gets an empty list
			// and cannot tell it apart from a response with no keywords.
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("keyword");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json1 = jsonArray.getJSONObject(i);
				String keyword = json1.getString("keyword");
				// Only the "keyword" string of each entry is kept; any other keys in the entry are
				// ignored.
				SeekKeyword bean = new SeekKeyword(keyword);
				seekKeywords.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return seekKeywords;
	}

	public static ArrayList<Stablers> getSeekUserName(String json) {
		ArrayList<Stablers> list = new ArrayList<>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			// Every entry of "books_username" must carry all eight keys read below; the first
			// entry missing one ends parsing and keeps only the users before it.
			JSONArray jsonArray = jsonObj.getJSONArray("books_username");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				String id = obj.getString("id");
				String username = obj.getString("username");
				String avatar = obj.getString("avatar");
				String fanscount = obj.getString("fanscount");
				String is_attention = obj.getString("is_attention");
				String is_writer = obj.getString("is_writer");
				String vip = obj.getString("vip");
				String penname = obj.getString("penname");

				// The constructor takes its arguments in a different order from the reads above:
				// fanscount before is_attention, then avatar, vip, is_writer and penname. Keep
				// this order when changing either side.
				Stablers bean = new Stablers(id, username, fanscount,
						is_attention, avatar, vip, is_writer, penname);
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 推荐 */
	public static List<Books> getRecommend(JSONObject jsonObject) {
		List<Books> books = new ArrayList<Books>();

		try {
			// Expects "books" to be an object holding a "recommend" array; a missing level at
			// either depth returns an empty list.
			JSONArray jsonArray = jsonObject.getJSONObject("books")
					.getJSONArray("recommend");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);

				// Gson copies the element's fields into Books by name, so keys with no matching
				// field are skipped. Gson failures are not JSONException and are not caught here.
				Gson gson = new Gson();
				books.add(gson.fromJson(json.toString(), Books.class));

				// Logs each raw element as it is converted, including elements already added
				// before a later failure.
				System.out.println(json.toString());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return books;

	}

	public static List<Books> getNewest(JSONObject jsonObject) {
		List<Books> books = new ArrayList<Books>();

		try {
			// Same shape as getRecommend, but reads the "newest" array under "books".
			JSONArray jsonArray = jsonObject.getJSONObject("books")
					.getJSONArray("newest");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);

				Gson gson = new Gson();
				books.add(gson.fromJson(json.toString(), Books.class));

				System.out.println(json.toString());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return books;
	}

	public static List<Books> getHotest(JSONObject jsonObject) {
		List<Books> books = new ArrayList<Books>();

		try {
			// Same shape again, reading the "hotest" array under "books".
			JSONArray jsonArray = jsonObject.getJSONObject("books")
					.getJSONArray("hotest");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);

				Gson gson = new Gson();
				books.add(gson.fromJson(json.toString(), Books.class));

				System.out.println(json.toString());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return books;

	}

	/** 搜索书籍 书籍+作者 */
	public static ArrayList<Books> getSeekShuJi(String json) {
		ArrayList<Books> list = new ArrayList<>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			// The total count is read once before the loop, so a response without "books_pn_count"
			// yields an empty list even when "books_penname" is present. Every book built below
			// carries this same count.
			int books_pn_count = jsonObj.getInt("books_pn_count");
			JSONArray jsonArray = jsonObj.getJSONArray("books_penname");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				String id = obj.getString("id");// 小说id
				String title = obj.getString("title");// 小说标题
				String penname = obj.getString("penname");// 小说作者
				String summary = obj.getString("summary");// 小说内容简介
				String is_writer = obj.getString("is_writer");// 作者是否认证
				String avatar = obj.getString("avatar");// 作者头像

				// The constructor takes avatar before summary, which differs from the read order
				// above; the count goes last.
				Books book = new Books(id, title, penname, avatar, summary,
						is_writer, books_pn_count);
				list.add(book);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 搜索 */
	public static List<Books> getSeek(JSONObject jsonObject) {
		List<Books> books = new ArrayList<Books>();

		try {
			// Here "books" must be an array directly, whereas getRecommend expects "books" to be
			// an object; each method fits only its own response shape.
			JSONArray jsonArray = jsonObject.getJSONArray("books");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);

				Gson gson = new Gson();
				books.add(gson.fromJson(json.toString(), Books.class));

				System.out.println(json.toString());

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return books;

	}

	public static LoginModel getLoginModels(JSONObject jsonObject) {
		LoginModel loginModel = new LoginModel();
		try {
			// "error" is read first, so a response without it leaves every field unset. Unlike
			// parseLoginModel, this method does not read a password.
			loginModel.setError(jsonObject.getString("error"));
			loginModel.setId(jsonObject.getString("id"));
			loginModel.setAvatar(jsonObject.getString("avatar"));
			loginModel.setCreate_time(jsonObject.getString("create_time"));
			loginModel.setEmail(jsonObject.getString("email"));
			loginModel.setGender(jsonObject.getString("gender"));
			loginModel.setPenname(jsonObject.getString("penname"));
			loginModel.setVip(jsonObject.getString("vip"));
			loginModel.setIs_writer(jsonObject.getString("is_writer"));
			loginModel.setUsername(jsonObject.getString("username"));
			loginModel.setMobile(jsonObject.getString("mobile"));
			loginModel.setOpenid(jsonObject.getString("openid"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Logged under tag "C2" in addition to the printed stack trace.
			Log.d("C2", "JSONException = " + e);
		}

		return loginModel;
	}

	// 解析登陆接口
	public static LoginModel parseLoginModel(String json) {
		LoginModel loginModel = new LoginModel();
		try {
			// Reads a flat object without an "error" key but with "password". Fields after the
			// first missing key stay at the LoginModel defaults, so a response lacking "gender"
			// keeps id, avatar, create_time and email only.
			JSONObject jsonObject = new JSONObject(json);
			loginModel.setId(jsonObject.getString("id"));
			loginModel.setAvatar(jsonObject.getString("avatar"));
			loginModel.setCreate_time(jsonObject.getString("create_time"));
			loginModel.setEmail(jsonObject.getString("email"));
			loginModel.setGender(jsonObject.getString("gender"));
			loginModel.setPenname(jsonObject.getString("penname"));
			loginModel.setVip(jsonObject.getString("vip"));
			loginModel.setIs_writer(jsonObject.getString("is_writer"));
			loginModel.setUsername(jsonObject.getString("username"));
			loginModel.setMobile(jsonObject.getString("mobile"));
			loginModel.setPassword(jsonObject.getString("password"));
			loginModel.setOpenid(jsonObject.getString("openid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginModel;
	}

	// 解析注册接口
	public static LoginModel parseRegisterModel(String json) {
		LoginModel loginModel = new LoginModel();
		try {
			// The user fields sit inside a nested "user" object; a missing "user" leaves the whole
			// model unset.
			JSONObject jsonObject = new JSONObject(json).getJSONObject("user");
			loginModel.setId(jsonObject.getString("id"));
			loginModel.setAvatar(jsonObject.getString("avatar"));
			loginModel.setCreate_time(jsonObject.getString("create_time"));
			loginModel.setEmail(jsonObject.getString("email"));
			loginModel.setGender(jsonObject.getString("gender"));
			loginModel.setPenname(jsonObject.getString("penname"));
			loginModel.setVip(jsonObject.getString("vip"));
			loginModel.setIs_writer(jsonObject.getString("is_writer"));
			loginModel.setUsername(jsonObject.getString("username"));
			loginModel.setMobile(jsonObject.getString("mobile"));
			loginModel.setPassword(jsonObject.getString("password"));
			loginModel.setOpenid(jsonObject.getString("openid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginModel;
	}

	public static Novel getNovel(JSONObject jsonObject) {
		Novel novel = new Novel();
		try {
			// Because "error" is read first, a missing "error" leaves the novel empty. Because
			// "extraname" is read last, a missing "extraname" still leaves every other field set.
			novel.setError(jsonObject.getString("error"));

			novel.setId(jsonObject.getString("id"));
			novel.setIsfree(jsonObject.getString("isfree"));
			novel.setAvatar(jsonObject.getString("avatar"));
			novel.setPenname(jsonObject.getString("penname"));
			novel.setSummary(jsonObject.getString("summary"));
			novel.setTeam_type(jsonObject.getString("team_type"));
			novel.setTitle(jsonObject.getString("title"));
			novel.setWordnum(jsonObject.getString("wordnum"));
			novel.setUid(jsonObject.getString("uid"));
			novel.setIs_attention(jsonObject.getString("is_attention"));
			novel.setCommentcount(jsonObject.getString("commentcount"));
			novel.setIntroduction(jsonObject.getString("introduction"));
			novel.setExtraname(jsonObject.getString("extraname"));
		} catch (JSONException e) {
			e.printStackTrace();
			// The log text names extraname whichever key actually failed.
			Log.d("C4", "JSONException extraname " + e);
		}
		return novel;
	}

	public static List<Stablers> getStablers(JSONObject jsonObject) {
		List<Stablers> stablers = new ArrayList<Stablers>();
		try {
			// Reads "writers" as a top-level array, whereas the getwriters_ methods read "writers"
			// as an object of arrays. Penname is not set here, unlike in getSeekUserName.
			JSONArray jsonArray = jsonObject.getJSONArray("writers");
			for (int i = 0; i < jsonArray.length(); i++) {
				Stablers stabler = new Stablers();
				JSONObject json = (JSONObject) jsonArray.get(i);
				stabler.setId(json.getString("id"));
				stabler.setIs_attention(json.getString("is_attention"));
				stabler.setUsername(json.getString("username"));
				stabler.setFanscount(json.getString("fanscount"));
				stabler.setAvatar(json.getString("avatar"));
				stabler.setIs_writer(json.getString("is_writer"));
				stabler.setVip(json.getString("vip"));
				stablers.add(stabler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stablers;
	}

	public static List<Stablers> getwriters_recommend(JSONObject jsonObject) {
		List<Stablers> stablers = new ArrayList<Stablers>();
		try {
			// The "recommend" list sits under a "writers" object. The setters match getStablers,
			// only with vip set before is_writer.
			JSONArray jsonArray = jsonObject.getJSONObject("writers")
					.getJSONArray("recommend");
			for (int i = 0; i < jsonArray.length(); i++) {
				Stablers stabler = new Stablers();
				JSONObject json = (JSONObject) jsonArray.get(i);
				stabler.setId(json.getString("id"));
				stabler.setIs_attention(json.getString("is_attention"));
				stabler.setUsername(json.getString("username"));
				stabler.setFanscount(json.getString("fanscount"));
				stabler.setAvatar(json.getString("avatar"));
				stabler.setVip(json.getString("vip"));
				stabler.setIs_writer(json.getString("is_writer"));
				stablers.add(stabler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stablers;

	}

	public static List<Stablers> getwriters_newest(JSONObject jsonObject) {
		List<Stablers> stablers = new ArrayList<Stablers>();
		try {
			// Same parsing, reading the "newest" array under "writers".
			JSONArray jsonArray = jsonObject.getJSONObject("writers")
					.getJSONArray("newest");
			for (int i = 0; i < jsonArray.length(); i++) {
				Stablers stabler = new Stablers();
				JSONObject json = (JSONObject) jsonArray.get(i);
				stabler.setId(json.getString("id"));
				stabler.setIs_attention(json.getString("is_attention"));
				stabler.setUsername(json.getString("username"));
				stabler.setFanscount(json.getString("fanscount"));
				stabler.setAvatar(json.getString("avatar"));
				stabler.setIs_writer(json.getString("is_writer"));
				stabler.setVip(json.getString("vip"));
				stablers.add(stabler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stablers;
	}

	public static List<Stablers> getwriters_hotest(JSONObject jsonObject) {
		List<Stablers> stablers = new ArrayList<Stablers>();
		try {
			// Same parsing, reading the "hotest" array under "writers".
			JSONArray jsonArray = jsonObject.getJSONObject("writers")
					.getJSONArray("hotest");
			for (int i = 0; i < jsonArray.length(); i++) {
				Stablers stabler = new Stablers();
				JSONObject json = (JSONObject) jsonArray.get(i);
				stabler.setId(json.getString("id"));
				stabler.setIs_attention(json.getString("is_attention"));
				stabler.setUsername(json.getString("username"));
				stabler.setFanscount(json.getString("fanscount"));
				stabler.setAvatar(json.getString("avatar"));
				stabler.setIs_writer(json.getString("is_writer"));
				stabler.setVip(json.getString("vip"));
				stablers.add(stabler);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stablers;
	}

	public static Standard getStandard(JSONObject jsonObject) {
		Standard standard = new Standard();
		try {
			// The "standard" value goes into setStandrad; a missing key leaves the Standard at its
			// default.
			standard.setStandrad(jsonObject.getString("standard"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return standard;
	}

	public static Errors getError(JSONObject jsonObject) {
		Errors errors = new Errors();
		try {
			// "error" is read before "xk_login_user_id", so a missing "error" leaves both unset,
			// while a missing user id still keeps the error.
			errors.setErrors(jsonObject.getString("error"));
			errors.setXk_login_user_id(jsonObject.getString("xk_login_user_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errors;
	}

	/**
	 * All seven keys are required; the fields read before a missing key are kept and the rest stay
	 * unset.
	 */
	public static NovelText getNovelText(JSONObject jsonObject) {
		NovelText novelText = new NovelText();
		try {
			novelText.setTitle(jsonObject.getString("title"));
			novelText.setIntroduction(jsonObject.getString("introduction"));
			novelText.setExtraname(jsonObject.getString("extraname"));
			novelText.setIntroductionauthor(jsonObject
					.getString("introductionauthor"));
			novelText.setDetail(jsonObject.getString("detail"));
			novelText.setAvatar(jsonObject.getString("avatar"));
			novelText.setPenname(jsonObject.getString("penname"));

		} catch (JSONException e) {
			// Any parse failure clears the shared static flag, whichever key was missing, for
			// example "detail". A successful parse leaves the flag as it was rather than setting
			// it.
			Details_novel_test.IS_VIP = false;
			e.printStackTrace();
		}
		return novelText;
	}

	public static List<NovelComment> getComments(JSONObject jsonObject) {
		List<NovelComment> novelComments = new ArrayList<NovelComment>();
		try {
			// Each element of "comment" needs fifteen string keys plus a "urllist" array; the
			// first failure ends the loop and keeps only the comments already added.
			JSONArray jsonArray = jsonObject.getJSONArray("comment");
			for (int i = 0; i < jsonArray.length(); i++) {
				NovelComment novelComment = new NovelComment();
				JSONObject json = (JSONObject) jsonArray.get(i);
				novelComment.setId(json.getString("id"));
				novelComment.setBid(json.getString("bid"));
				novelComment.setCdate(json.getString("cdate"));
				novelComment.setAvatar(json.getString("avatar"));
				// The comment body comes from the "comcontent" key.
				novelComment.setCommentent(json.getString("comcontent"));
				novelComment.setFrist_message(json.getString("frist_message"));
				novelComment.setFrist_user_name(json
						.getString("frist_user_name"));
				novelComment.setFrist_userid(json.getString("frist_userid"));
				novelComment.setUser_id(json.getString("user_id"));
				novelComment.setUser_name(json.getString("user_name"));
				novelComment.setVip(json.getString("vip"));
				novelComment.setIs_writer(json.getString("is_writer"));
				novelComment.setZf_count(json.getString("zf_count"));
				novelComment.setFrist_comment_id(json
						.getString("frist_comment_id"));
				novelComment.setUnable(json.getString("unable"));
				// A comment without "urllist" throws here before it is added, so that comment and
				// every later one are dropped.
				JSONArray ja = json.getJSONArray("urllist");
				// Each comment gets its own list. An empty "urllist" gives an empty list, not
				// null.
				List<Url_List_Model> ulm = new ArrayList<Url_List_Model>();
				for (int j = 0; j < ja.length(); j++) {
					Url_List_Model urlModel = new Url_List_Model();
					urlModel.setUrl(ja.getJSONObject(j).getString("url"));
					ulm.add(urlModel);
				}
				novelComment.setUrl_list(ulm);
				novelComments.add(novelComment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("C3", "" + e);
		}
		return novelComments;
	}

	public static List<Advertisement> getaAdvertisements(JSONObject jsonObject) {
		List<Advertisement> advertisements = new ArrayList<Advertisement>();
		try {
			// Every "adlist" entry needs both the link and the image key; a missing key stops the
			// list at the entries before it.
			JSONArray jsonArray = jsonObject.getJSONArray("adlist");
			for (int i = 0; i < jsonArray.length(); i++) {
				Advertisement advertisement = new Advertisement();
				JSONObject json = (JSONObject) jsonArray.get(i);
				advertisement.setHdp_href(json.getString("hdp_href"));
				advertisement.setHdp_image(json.getString("hdp_image"));
				advertisements.add(advertisement);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return advertisements;
	}

	public static Userid getuUserid(JSONObject jsonObject) {
		Userid userid = new Userid();
		try {
			// A missing "userid" returns a Userid with no id set rather than null.
			userid.setUserid(jsonObject.getString("userid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userid;
	}

	public static ArrayList<ShiDianModel> parseShiDian(Context context,
			String json) {
		ArrayList<ShiDianModel> list = new ArrayList<>();
		try {
			// The response text must be a JSON array at the top level; object text or malformed
			// text returns an empty list.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				String id = obj.getString("id");
				String author = obj.getString("author");
				String title = obj.getString("title");
				String subtitle = obj.getString("subtitle");
				String inputtime = obj.getString("inputtime");
				String updatetime = obj.getString("updatetime");
				String username = obj.getString("username");
				String url = obj.getString("url");

				// Arguments are passed in the same order they are read above.
				ShiDianModel shidian = new ShiDianModel(id, author, title,
						subtitle, inputtime, updatetime, username, url);

				list.add(shidian);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}

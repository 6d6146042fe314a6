/*
 * Builds every server address once, when the class is initialized, by joining a base address, a
 * fixed path segment and a name. The fields are static finals computed at class load, so changing
 * the system property after Connector is first touched does not change them. Nothing here sends a
 * request; the class only supplies address strings.
 */
package com.elrodex.tool;

/**
 * The server addresses. Every URL lies under one base, taken from the system property
 * "elrodex.server" (default http://127.0.0.1:8080): the endpoint NAME is BASE + "/api/" + name in
 * lower case; the three WebView pages lie under BASE + "/page/" and callers append "?id=" + id.
 */
public class Connector {
	/**
	 * System.getProperty returns the default only when the property is unset. The property must be
	 * set before the class loads to point the app at another server. The value should not end with
	 * a slash, because "/api/" is appended directly and would produce a doubled slash.
	 */
	public static final String BASE = System.getProperty("elrodex.server", "http://127.0.0.1:8080");
	/**
	 * Each endpoint name below is appended to this prefix as it stands, so a name must not begin
	 * with a slash.
	 */
	private static final String API = BASE + "/api/";
	/**
	 * Pages shown in a WebView use a separate prefix, so their paths never mix with the API paths.
	 */
	private static final String PAGE = BASE + "/page/";

	public static final String ADD_ATTENTION = API + "add_attention";
	public static final String ARCHIVES = API + "archives";
	public static final String BAIDU_MESSAGE = API + "baidu_message";
	public static final String BOOKCOMMENT = API + "bookcomment";
	public static final String BOOKLIST = API + "booklist";
	public static final String DELETE_ATTENTION = API + "delete_attention";
	public static final String DELETE_DAODAO = API + "delete_daodao";
	public static final String DOWNLOAD = API + "download";
	/**
	 * The field name mixes case, but its path is all lower case like every other path here.
	 */
	public static final String DOWNLOAD_free = API + "download_free";
	public static final String EMAIL = API + "email";
	public static final String FANS_ATTENTION_WORKS = API + "fans_attention_works";
	public static final String FICTION = API + "fiction";
	public static final String FIX_USER_MESSAGE = API + "fix_user_message";
	public static final String FIX_USER_NAME = API + "fix_user_name";
	public static final String FORWARDING_RECORD = API + "forwarding_record";
	public static final String FREE_AREA = API + "free_area";
	public static final String FRIEND_MESSAGE = API + "friend_message";
	public static final String FRIEND_RATTLE = API + "friend_rattle";
	public static final String GET_ATTENTION_DATA = API + "get_attention_data";
	public static final String GET_MESSAGE_COUNT = API + "get_message_count";
	public static final String GET_PRIVATE_MESSAGE = API + "get_private_message";
	public static final String GET_PRIVATE_NEW_MESSAGE = API + "get_private_new_message";
	public static final String GET_SPECIAL_BASE = API + "get_special_base";
	public static final String GET_USERID = API + "get_userid";
	public static final String GET_USER_WORKS = API + "get_user_works";
	public static final String HELP = API + "help";
	public static final String IMAGE_UPLOAD = API + "image_upload";
	public static final String LOG_IN = API + "log_in";
	public static final String MINE_ATTENTION = API + "mine_attention";
	public static final String MINE_MENTION = API + "mine_mention";
	public static final String MINE_NEW_FANS = API + "mine_new_fans";
	public static final String MINE_RATTLE = API + "mine_rattle";
	public static final String NICKNAME = API + "nickname";
	public static final String OPINION = API + "opinion";
	public static final String PASSWORD_ADENT = API + "password_adent";
	public static final String PERSONAGE = API + "personage";
	public static final String PRIVATE_MESSAGE = API + "private_message";
	public static final String RANKING = API + "ranking";
	public static final String READING = API + "reading";
	public static final String REC_USER = API + "rec_user";
	public static final String REGISTER = API + "register";
	public static final String REGISTER_FRIST = API + "register_frist";
	public static final String REGISTER_NEW = API + "register_new";
	public static final String REMEMBER_PASSWORD = API + "remember_password";
	public static final String REMEMBER_SET = API + "remember_set";
	/**
	 * This constant and the next differ only in the trailing s of their paths, so choosing the
	 * wrong one calls a different endpoint.
	 */
	public static final String REMORE_ONE_PRIVATE_MESSAGE = API + "remore_one_private_message";
	public static final String REMORE_ONE_PRIVATE_MESSAGES = API + "remore_one_private_messages";
	public static final String SEEK = API + "seek";
	public static final String SEEK_2 = API + "seek_2";
	public static final String SEEK_KEYWORD = API + "seek_keyword";
	public static final String SEEK_RECI = API + "seek_reci";
	public static final String SEND_MESSAGE = API + "send_message";
	public static final String SEND_PRIVATE_MESSAGE = API + "send_private_message";
	public static final String SET_PASSWORD = API + "set_password";
	public static final String SHIDIAN = API + "shidian";
	public static final String TOPIC_AD = API + "topic_ad";
	public static final String USER_EXIT = API + "user_exit";
	public static final String USER_IMG_UPLOAD = API + "user_img_upload";
	public static final String USER_PENNAME_ATTENTIJON_STATE = API + "user_penname_attentijon_state";
	public static final String VERIFICATION_CODE = API + "verification_code";
	public static final String VERSION_UPDATING = API + "version_updating";
	public static final String WEIXIN_BIND = API + "weixin_bind";
	public static final String WEIXIN_BIND_RELESE = API + "weixin_bind_relese";
	public static final String WEIXIN_LOGIN = API + "weixin_login";

	public static final String HELP_DETAIL = PAGE + "help_detail";
	public static final String SHIDIAN_DETAIL = PAGE + "shidian_detail";
	/**
	 * The field is named SHIDIAN_SHARE_DETAIL, but its path segment is shidian_share.
	 */
	public static final String SHIDIAN_SHARE_DETAIL = PAGE + "shidian_share";
}

package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for ShareSDK's PlatformDb: the identity a Platform received when the user authorised
 * it, kept in the app's SharedPreferences ("sharesdk_" + platform name). Empty until then.
 */
public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	void save(String userId, String userName, String gender, String icon) {
		prefs.edit().putString("userId", userId).putString("userName", userName)
				.putString("gender", gender).putString("icon", icon).commit();
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}

	/** "m", "f", or anything else for unknown. */
	public String getUserGender() {
		return prefs.getString("gender", null);
	}

	public String getUserIcon() {
		return prefs.getString("icon", null);
	}
}

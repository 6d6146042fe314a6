package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform: a sign-in service with no remote side. showUser authorises at
 * once with the identity given by Java system properties: elrodex.wechat.openid (default
 * "wx-local-openid"), elrodex.wechat.name ("wxuser"), elrodex.wechat.gender ("m" / "f" / other,
 * default "m") and elrodex.wechat.icon (""). It stores that identity in getDb() and then calls
 * onComplete(this, ACTION_USER_INFOR, res) later on the main thread, res holding "openid",
 * "nickname", "headimgurl" and "sex" (1 male, 2 female, 0 unknown).
 */
public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/** True once this platform has been authorised on this device. */
	public boolean isValid() {
		return !TextUtils.isEmpty(getDb().getUserId());
	}

	public PlatformDb getDb() {
		return new PlatformDb(context, getName());
	}

	/** There is no client app or web page to choose between, so this changes nothing. */
	public void SSOSetting(boolean disabled) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		final String openid = System.getProperty("elrodex.wechat.openid", "wx-local-openid");
		final String name = System.getProperty("elrodex.wechat.name", "wxuser");
		final String gender = System.getProperty("elrodex.wechat.gender", "m");
		final String icon = System.getProperty("elrodex.wechat.icon", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				getDb().save(openid, name, gender, icon);
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("openid", openid);
				res.put("nickname", name);
				res.put("headimgurl", icon);
				res.put("sex", "m".equals(gender) ? 1 : "f".equals(gender) ? 2 : 0);
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
				}
			}
		});
	}
}

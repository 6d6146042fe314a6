package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for ShareSDK's OnekeyShare: a share that sends nothing. The content setters keep
 * nothing, and show() reports the share as done with a short Toast (no caller listens for the
 * result).
 */
public class OnekeyShare {
	public void setAddress(String address) {}
	public void setTitle(String title) {}
	public void setTitleUrl(String titleUrl) {}
	public void setText(String text) {}
	public void setImagePath(String imagePath) {}
	public void setImageUrl(String imageUrl) {}
	public void setUrl(String url) {}
	public void setComment(String comment) {}
	public void setSite(String site) {}
	public void setSiteUrl(String siteUrl) {}
	public void setPlatform(String platform) {}
	public void setSilent(boolean silent) {}

	public void show(Context context) {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}
}

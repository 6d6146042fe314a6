/*
 * Fills a ShareSDK OnekeyShare from the eleven arguments, one setter each. It then opens the share
 * dialog on the given context with silent sharing off.
 */
package com.elrodex.elrodex;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class MyShare {

	 public void Share(Context context, String address, String title, String titleUrl,
				String text, String img_path, String img_url, String Url, String myComment,
				String Site,String SiteUrl) {
		    
			OnekeyShare oks = new OnekeyShare();
			// address是接收人地址
			oks.setAddress(address);
			// title标题
			oks.setTitle(title);
			// titleUrl是标题的网络链接
			oks.setTitleUrl(titleUrl);
			// text是分享文本
			oks.setText(text);
			// imagePath是图片路径
			oks.setImagePath(img_path);
			// imageUrl是图片的网络路径
			oks.setImageUrl(img_url);
			// Url is the link of the shared content, the one field not described above.
			oks.setUrl(Url);
			// myComment是用户对此分享的文字介绍
			oks.setComment(myComment);
			// site是分享此内容的网站名称
			oks.setSite(Site);
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(SiteUrl);
			// 是否直接分享（true则直接分享到设置的平台上）
			oks.setSilent(false);

			// 启动分享GUI
			oks.show(context);
	}

}

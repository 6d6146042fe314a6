package com.elrodex.face;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.example.elrodex.R;

/**
 * 表情转换工具: loads the emoji table from the asset "emoji" (one "drawable_name,[code]" per
 * line), pages it for the emoji panel, and turns "[code]" tokens in text into image spans.
 */
public class FaceConversionUtil {
	/** Emoji per page; with the delete key a page fills 3 rows of 7. */
	private static final int PAGE_SIZE = 20;
	private static FaceConversionUtil mFaceConversionUtil;
	/** code -> drawable id */
	private HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();
	/** 分页的表情 */
	public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

	private FaceConversionUtil() {
	}

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 得到一个SpannableString对象，通过传入的字符串, 并进行正则判断. flag true gives the small icon
	 * (list rows, edit boxes), false the larger one (chat bubbles).
	 */
	public SpannableString getExpressionString(Context context, String str, boolean flag) {
		SpannableString spannableString = new SpannableString(str);
		float density = context.getResources().getDisplayMetrics().density;
		dealExpression(context, spannableString, (int) (iconDp(flag) * density));
		return spannableString;
	}

	/**
	 * Same for text that already carries spans (the @name links): they are kept. The icon size
	 * follows the screen width.
	 */
	public SpannableString getExpressionString(Context context, CharSequence text, int screenWidth, boolean flag) {
		SpannableString spannableString = new SpannableString(text);
		dealExpression(context, spannableString, screenWidth * iconDp(flag) / 360);
		return spannableString;
	}

	/** 添加表情: the code with its image, to insert at the cursor. */
	public SpannableString addFace(Context context, int imgId, String spannableString) {
		SpannableString spannable = new SpannableString(spannableString);
		float density = context.getResources().getDisplayMetrics().density;
		spannable.setSpan(imageSpan(context, imgId, (int) (iconDp(true) * density)), 0,
				spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	private int iconDp(boolean flag) {
		return flag ? 20 : 26;
	}

	private ImageSpan imageSpan(Context context, int resId, int size) {
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, size, size);
		return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
	}

	/** 对spanableString进行正则判断，如果符合要求，则以表情图片代替 */
	private void dealExpression(Context context, SpannableString spannableString, int size) {
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(spannableString);
		while (matcher.find()) {
			Integer resId = emojiMap.get(matcher.group());
			if (resId != null) {
				spannableString.setSpan(imageSpan(context, resId, size), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/** 读取表情配置文件 (assets/emoji) and build the pages. */
	public void getFileText(Context context) {
		emojiMap = new HashMap<String, Integer>();
		List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				String[] text = line.trim().split(",");
				if (text.length < 2) {
					continue;
				}
				int resId = context.getResources().getIdentifier(text[0], "drawable", context.getPackageName());
				if (resId != 0) {
					emojiMap.put(text[1], resId);
					emojis.add(new ChatEmoji(resId, text[1]));
				}
			}
			br.close();
		} catch (IOException e) {
			Log.e("FaceConversionUtil", "emoji table", e);
		}
		List<List<ChatEmoji>> lists = new ArrayList<List<ChatEmoji>>();
		int pageCount = (emojis.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		for (int i = 0; i < pageCount; i++) {
			lists.add(getData(emojis, i));
		}
		emojiLists = lists;
	}

	/** One page: up to PAGE_SIZE emoji, blank cells to fill it, then the delete key. */
	private List<ChatEmoji> getData(List<ChatEmoji> emojis, int page) {
		int start = page * PAGE_SIZE;
		int end = Math.min(start + PAGE_SIZE, emojis.size());
		List<ChatEmoji> list = new ArrayList<ChatEmoji>(emojis.subList(start, end));
		while (list.size() < PAGE_SIZE) {
			list.add(new ChatEmoji(0, ""));
		}
		list.add(new ChatEmoji(R.drawable.face_del_icon, ""));
		return list;
	}
}

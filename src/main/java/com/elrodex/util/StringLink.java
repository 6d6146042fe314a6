/*
 * Wraps @mentions and #topics in HTML anchor tags, using the matched token as both href and link
 * text. appendReplacement/appendTail copy the text between matches unchanged. The methods differ
 * in which character ends a token; the SpannableString overload also parses the result with
 * Html.fromHtml. quoteReplacement keeps any $ or \ in a match literal.
 */
package com.elrodex.util;

import android.text.Html;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 *超链接
 */
public class StringLink {

	public static String getAT(String text) {
		// A mention runs from "@" up to a colon or space: in "hi @tom: yes" only "@tom" is linked,
		// and a lone "@" at the end still matches.
		Pattern pattern = Pattern.compile("@[^: ]*");
		Matcher matcher = pattern.matcher(text);

		StringBuffer strResult = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(
					strResult,
					Matcher.quoteReplacement("<a style=\"text-decoration:none\" href='" + matcher.group()
							+ "'>" + matcher.group() + "</a>"));

		}
		matcher.appendTail(strResult);
		return strResult.toString();
	}
	public static SpannableString getAT(SpannableString spannableString){
		
		// The links are built into strResult as HTML, which is returned as a span of links.
		Pattern pattern = Pattern.compile("@[^: ]*");
		Matcher matcher = pattern.matcher(spannableString);
		StringBuffer strResult = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(
					strResult,
					Matcher.quoteReplacement("<a style=\"text-decoration:none\" href='" + matcher.group()
							+ "'>" + matcher.group() + "</a>"));

		}
		matcher.appendTail(strResult);
		// Html.fromHtml turns the anchors into link spans; the matcher only copies characters, so
		// spans already in the input are not kept.
		return new SpannableString(Html.fromHtml(strResult.toString()));
		
	}
	

	public static String getSpeclialAT(String text) {
		// Only a comma ends this token, so spaces are included: "@a b,c" links "@a b".
		Pattern pattern = Pattern.compile("@[^,]*");
		Matcher matcher = pattern.matcher(text);

		StringBuffer strResult = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(
					strResult,
					Matcher.quoteReplacement("<a style=\"text-decoration:none\" href='" + matcher.group()
							+ "'>" + matcher.group() + "</a>"));

		}
		matcher.appendTail(strResult);
		return strResult.toString();
	}

	/**
	 * 将以 # 开头的话题转为超链接
	 */
	public static String getPoundSign(String text) {
		// A closing # starts a new match: "#tag# x" links "#tag" and then "# x".
		Pattern pattern = Pattern.compile("#[^#]*");
		Matcher matcher = pattern.matcher(text);

		StringBuffer strResult = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(strResult, Matcher.quoteReplacement("<a href='" + matcher.group()
					+ "'>" + matcher.group() + "</a>"));
		}
		matcher.appendTail(strResult);
		return strResult.toString();
	}

}

/*
 * Holds string helpers: one cuts a URL down to its directory, one checks for a digits-only string,
 * one counts the visible characters in HTML, and one hex-encodes bytes. getTextLength works in
 * stages. It removes script and style blocks, then tags, then all whitespace, and only then
 * decodes a fixed set of HTML entities through unescapeHtml and the two index-aligned entity
 * arrays.
 */
package com.android.dazhihui.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用工具类
 * 
 */
public class StringUtils {
	/* 由于Html标签中存在转义字符,所以在匹配时先将其转除 */
	private static String[] escapedEntities = { "&quot;", "&amp;", "&lt;",
			"&gt;", "&nbsp;", "&ldquo;", "&rdquo;", };
	/**
	 * Must stay index-aligned with escapedEntities, since unescapeHtml pairs them by position;
	 * "&nbsp;" maps to nothing.
	 */
	private static String[] plainEntities = { "\"", "&", "<", ">", "", "“", "”", };

	/**
	 * 获得网址目录
	 * 
	 * @return http://host.example/image/page.html's directory is
	 *         http://host.example/image/
	 */
	public static String getUrlDirectory(String url) {
		if (url == null)
			return "";
		String directory = "";
		if (url.startsWith("http://") || url.startsWith("https://"))
			directory = url;
		else
			directory = "http://" + url;
		int pos = directory.indexOf("?");
		if (pos > 0) {
			// 去除参数
			directory = directory.substring(0, pos);
		}

		// 去除文件名
		pos = directory.length() - 1;
		while (pos >= 0) {
			char chr = directory.charAt(pos);
			if (chr == '/' || chr == '\\')
				break;
			pos--;
		}
		pos++;
		// 去除举例:http://host.example/movie.asp ,"movie.asp"
		directory = directory.substring(0, pos);

		if (directory.equals("http://"))
			directory = url + "/";
		return directory;
	}

	/**
	 * 判断是否为纯数字
	 * 
	 * @return boolean 符合返回true
	 */
	public static boolean isNumeric(String strNum) {
		// matches() needs the whole string to be ASCII digits, so "" returns true and null throws
		// NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(strNum);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 获取html正文内容长度
	 */
	public static int getTextLength(String content) {
		// 移除<script></script>之间的内容
		Pattern p = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(content);
		content = m.replaceAll("");
		// 移除<style></style>之间的内容
		p = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>",
				Pattern.CASE_INSENSITIVE);
		m = p.matcher(content);
		content = m.replaceAll("");
		// 去除HTML标签
		p = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
		m = p.matcher(content);
		content = m.replaceAll("");
		// 去除制表符,空格,回车符,换行符
		p = Pattern.compile("\\s*|\t|\r|\n", Pattern.CASE_INSENSITIVE);
		m = p.matcher(content);
		content = m.replaceAll("");
		// 由于Html标签中存在转义字符,所以在匹配时先将其转除
		content = unescapeHtml(content);
		return content.trim().length();
	}

	private static String unescapeHtml(String source) {
		// This index picks the replacement from plainEntities that matches the current entry of
		// escapedEntities.
		int loop = 0;
		for (String en : escapedEntities) {
			// The patterns hold no regex metacharacters, so they match literally. "&amp;" comes
			// after "&quot;", so "&amp;quot;" ends as "&quot;".
			source = source.replaceAll(en, plainEntities[loop]);
			loop++;
		}
		return source;
	}

	/**
	 * 将字节数组转换为16进制字符串形式
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a signed byte into 0 to 255, so -1 gives "ff".
			String bt = Integer.toHexString(0xFF & bytes[i]);
			// Values below 16 get a leading zero, for example 10 becomes "0a", so each byte always
			// gives two characters.
			if (bt.length() == 1) {
				hex.append("0");
			}
			hex.append(bt);
		}
		return hex.toString().toLowerCase(Locale.getDefault()).trim();
	}
}

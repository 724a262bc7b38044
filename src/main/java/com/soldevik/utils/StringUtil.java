package com.soldevik.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 把src中所有的from替换为to（按字面，不用正则）
	 */
	public static String replace(String src, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int pos = src.indexOf(from);
		while (from.length() > 0 && pos > -1) {
			sb.append(src.substring(start, pos)).append(to);
			start = pos + from.length();
			pos = src.indexOf(from, start);
		}
		sb.append(src.substring(start));
		return sb.toString();
	}

	public static boolean contains(String s, String part) {
		return s.indexOf(part) > -1;
	}

	/**
	 * sep在s中出现的次数
	 */
	public static int countSeparator(String s, String sep) {
		int count = 0;
		int pos = s.indexOf(sep);
		while (sep.length() > 0 && pos > -1) {
			count++;
			pos = s.indexOf(sep, pos + sep.length());
		}
		return count;
	}

	/**
	 * 左边补0至length位
	 */
	public static String fillZero(int length, String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = s.length(); i < length; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}
}

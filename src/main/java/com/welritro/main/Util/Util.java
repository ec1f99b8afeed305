package com.welritro.main.Util;

import android.icu.text.Transliterator;

public class Util {
	/**
	 * Chinese characters to lower-case tone-less pinyin without spaces, so "上海" gives "shanghai";
	 * other characters pass through. Where the transliterator is missing (before Android 10) the
	 * lower-cased input is returned.
	 */
	public static String getStringPinYin(String s) {
		if (s == null)
			return "";
		try {
			s = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(s)
					.replaceAll("\\s", "");
		} catch (Throwable e) {
		}
		return s.toLowerCase();
	}
}

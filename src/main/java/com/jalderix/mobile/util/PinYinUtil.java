package com.jalderix.mobile.util;

public class PinYinUtil {

	/** The index letter of a name's first pinyin letter: upper-case A–Z, '#' for anything else. */
	public static char getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return '#';
		}
		char c = Character.toUpperCase(str.trim().charAt(0));
		if (c >= 'A' && c <= 'Z') {
			return c;
		}
		return '#';
	}
}

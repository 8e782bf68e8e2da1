package com.jalderix.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quabevia.framework.app.AppConfigure;

import java.util.Arrays;
import java.util.List;

/**
 * Mainland China numbers: mobile numbers are 11 digits starting 13–19, fixed lines start with 0.
 */
public class PhoneUtil {

	private static final List<String> CMCC = Arrays.asList("134", "135", "136", "137", "138", "139", "147",
			"148", "150", "151", "152", "157", "158", "159", "165", "172", "178", "182", "183", "184", "187", "188",
			"195", "197", "198");
	private static final List<String> CU = Arrays.asList("130", "131", "132", "145", "146", "155", "156", "166",
			"167", "171", "175", "176", "185", "186", "196");
	private static final List<String> CT = Arrays.asList("133", "149", "153", "162", "173", "174", "177", "180",
			"181", "189", "190", "191", "193", "199");

	/**
	 * The number with everything but digits dropped and without the country code (+86, 0086 or
	 * 86 before a mobile number); null for a null number.
	 */
	public static String filterNumber(String number) {
		if (number == null) {
			return null;
		}
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.startsWith("0086")) {
			digits = digits.substring(4);
		} else if (number.trim().startsWith("+86") || (digits.startsWith("86") && digits.length() == 13)) {
			digits = digits.substring(2);
		}
		return digits;
	}

	/** The 11-digit mobile number in phone, or null when it is none. */
	public static String getMobileNumber(String phone) {
		String number = filterNumber(phone);
		if (number == null || !number.matches("1[3-9]\\d{9}")) {
			return null;
		}
		return number;
	}

	public static boolean isMobilePhone(String phone) {
		return getMobileNumber(phone) != null;
	}

	/** Whether the number can be called: a mobile number, a fixed line with its area code, or a 400/800 line. */
	public static boolean checkPhone(String phone) {
		String number = filterNumber(phone);
		return number != null && number.matches("1[3-9]\\d{9}|0\\d{9,11}|[48]00\\d{7}");
	}

	/** The operator of a mobile prefix (its first three digits): "cmcc", "cu", "ct", or "" when unknown. */
	public static String checkISP(String prefix) {
		if (CMCC.contains(prefix)) {
			return "cmcc";
		} else if (CU.contains(prefix)) {
			return "cu";
		} else if (CT.contains(prefix)) {
			return "ct";
		}
		return "";
	}

	/** Groups a number as 3-4-4 digits, e.g. "138 1234 5678"; "" for null. */
	public static String phoneSubsection(String phone) {
		if (phone == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(phone);
		if (sb.length() > 7) {
			sb.insert(7, ' ');
		}
		if (sb.length() > 3) {
			sb.insert(3, ' ');
		}
		return sb.toString();
	}

	/** The SIM's own number as the operator gives it (often none), or "". */
	public static String getDevicePhone() {
		try {
			TelephonyManager tm = (TelephonyManager) AppConfigure.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String number = filterNumber(tm.getLine1Number());
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}
}

package com.jalderix.mobile.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class YXTimeUtil {

	/**
	 * The time of a chat list row: the clock time today, "昨天" yesterday, month and day this year,
	 * the full date before; "" for no time.
	 */
	public static String getChatTime(Context context, long time) {
		if (time <= 0) {
			return "";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		if (!then.before(day)) {
			return DateFormat.getTimeFormat(context).format(new Date(time));
		}
		day.add(Calendar.DAY_OF_MONTH, -1);
		if (!then.before(day)) {
			return "昨天";
		}
		String pattern = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}

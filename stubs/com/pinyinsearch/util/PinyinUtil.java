/*
 * Stand-in for the pinyin search library's helper, handing the character lookup to pinyin4j.
 */
package com.pinyinsearch.util;

import java.util.List;

import com.pinyinsearch.model.PinyinUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
	}

	/** Splits name into units: each Han character with its readings, other runs kept as text. */
	public static void chineseStringToPinyinUnit(String name, List<PinyinUnit> units) {
		if (name == null || units == null) {
			return;
		}
		StringBuilder other = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] readings = readings(c);
			if (readings == null || readings.length == 0) {
				other.append(c);
				continue;
			}
			flush(other, units);
			PinyinUnit unit = new PinyinUnit();
			unit.text = String.valueOf(c);
			unit.pinyin = true;
			for (String r : readings) {
				if (!unit.readings.contains(r)) {
					unit.readings.add(r);
				}
			}
			units.add(unit);
		}
		flush(other, units);
	}

	/** The first letter of the first unit, or "" for no units. */
	public static String getFirstLetter(List<PinyinUnit> units) {
		String key = getSortKey(units);
		return key.isEmpty() ? "" : key.substring(0, 1);
	}

	/** The first reading of every unit joined, upper case, so that names sort in pinyin order. */
	public static String getSortKey(List<PinyinUnit> units) {
		StringBuilder key = new StringBuilder();
		if (units != null) {
			for (PinyinUnit unit : units) {
				key.append(unit.readings.isEmpty() ? unit.text : unit.readings.get(0));
			}
		}
		return key.toString().toUpperCase();
	}

	private static String[] readings(char c) {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	private static void flush(StringBuilder other, List<PinyinUnit> units) {
		if (other.length() == 0) {
			return;
		}
		PinyinUnit unit = new PinyinUnit();
		unit.text = other.toString();
		unit.readings.add(unit.text);
		units.add(unit);
		other.setLength(0);
	}
}

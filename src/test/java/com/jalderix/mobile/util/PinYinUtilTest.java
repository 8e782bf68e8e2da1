/*
 * Checks the index letter and sort key taken from a name's pinyin. PinyinUtil turns a name into
 * pinyin units, getFirstLetter and PinYinUtil.getAlpha give the index character, and getSortKey
 * orders names.
 */
package com.jalderix.mobile.util;

import static org.junit.Assert.assertEquals;

import com.pinyinsearch.model.PinyinUnit;
import com.pinyinsearch.util.PinyinUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The index letter and sort key FriendAgent gives each friend from the nickname. */
public class PinYinUtilTest {

	private static List<PinyinUnit> units(String name) {
		List<PinyinUnit> units = new ArrayList<>();
		PinyinUtil.chineseStringToPinyinUnit(name, units);
		return units;
	}

	/**
	 * Uppercase pinyin or Latin initials give the letter, so "bob" gives 'B'; digits, empty and
	 * null names give '#'.
	 */
	private static char alpha(String name) {
		return PinYinUtil.getAlpha(PinyinUtil.getFirstLetter(units(name)));
	}

	@Test
	public void indexLetterIsTheFirstPinyinLetterElseHash() {
		assertEquals('Z', alpha("张三"));
		assertEquals('L', alpha("李总"));
		assertEquals('B', alpha("bob"));
		assertEquals('#', alpha("123"));
		assertEquals('#', alpha(""));
		assertEquals('#', alpha(null));
	}

	@Test
	public void namesSortInPinyinOrderAcrossScriptsAndCase() {
		List<String> names = Arrays.asList("赵六", "张三", "bob", "王五", "Alice", "李总");
		// Latin names sort by letter regardless of case, and Chinese names fall among them by
		// pinyin: A, b, then L, W and the two Z names.
		names.sort(Comparator.comparing(n -> PinyinUtil.getSortKey(units(n))));
		assertEquals(Arrays.asList("Alice", "bob", "李总", "王五", "张三", "赵六"), names);
	}
}

/*
 * Stand-in for the pinyin search library's unit: one piece of a name, a Han character with its
 * readings (pinyin4j does the lookup) or a run of other characters kept as text.
 */
package com.pinyinsearch.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PinyinUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The original text of this unit. */
	public String text;
	/** True when text is a Han character and readings hold its pinyin. */
	public boolean pinyin;
	/** Upper-case readings without tone; for other text, the text itself. */
	public List<String> readings = new ArrayList<>();
}

/*
 * Serializable contact record used for search: name, phone numbers and pinyin units, plus which
 * kind of search matched it and the key used. New instances start with an empty name, empty lists
 * and SearchByNull.
 */
package com.jalderix.mobile.data;

import com.pinyinsearch.model.PinyinUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static enum SearchType {
		SearchByNull, // 未设置
		SearchByName, // 按名搜索
		SearchByPhoneNumber // 按电话搜索
	}

	public String id;
	public String index;
	public int photoId;
	public String displayName = "";
	public ArrayList<String> phones = new ArrayList<String>();
	public String displayPhone;
	public char alpha;
	public SearchType searchType = SearchType.SearchByNull;
	public String searchKey;

	public List<PinyinUnit> pinyinUnits = new ArrayList<PinyinUnit>();
	
}

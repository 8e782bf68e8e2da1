/*
 * Serializable record for one contact: its ids, nickname, avatar URL and index letter. alpha
 * defaults to a space, which GroupMebAdapter treats as having no letter. The five-argument
 * constructor takes the first char of its alpha string, so that string must not be empty. id
 * defaults to -1 and pinyinUnits to an empty list.
 */
package com.quabevia.im.data;

import com.pinyinsearch.model.PinyinUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Friends implements Serializable {
    private static final long serialVersionUID = 1L;

    public Friends() {
    }

    public Friends(String imid, String uid, String name, String head, String alpha) {
        this.imid = imid;
        this.uid = uid;
        this.nickname = name;
        this.head = head;
        this.alpha = alpha.charAt(0);
    }

    public String uid;
    public String imid;
    public String nickname;
    public String head;
    public String reply_flag;
    public int id = -1;
    /**
     * 首字母
     */
    public char alpha = ' ';
    public List<PinyinUnit> pinyinUnits = new ArrayList<>();
    public int type;
    public int u_id;

    public String groupHeads;
}

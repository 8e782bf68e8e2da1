/*
 * Event that carries a type, uid and imid given at construction, plus an eventCode that stays zero
 * unless set.
 */
package com.quabevia.im.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class FriendDelEvent extends BaseEvent {

    public FriendDelEvent(int type,String uid,String imid) {
        super();
        this.type = type;
        this.uid = uid;
        this.imid = imid;
    }

    public int eventCode;

    public int type;
    public String uid;
    public String imid;

}

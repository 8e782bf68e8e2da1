package com.quabevia.im.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class FriendEvent extends BaseEvent {
    public FriendEvent() {
        super();
    }

    /**
     * Set after construction. The code shown gives it no fixed values.
     */
    public int eventCode;
}

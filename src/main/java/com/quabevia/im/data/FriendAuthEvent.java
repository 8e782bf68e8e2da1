/*
 * Event that adds only a public integer eventCode to what BaseEvent holds.
 */
package com.quabevia.im.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class FriendAuthEvent extends BaseEvent {
    public FriendAuthEvent() {
        super();
    }

    /**
     * Set after construction.
     */
    public int eventCode;
}

/*
 * Event that adds only an integer eventCode to what BaseEvent holds.
 */
package com.quabevia.im.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class GroupEvent extends BaseEvent {
    public GroupEvent() {
        super();
    }

    /**
     * Set after construction.
     */
    public int eventCode;
}

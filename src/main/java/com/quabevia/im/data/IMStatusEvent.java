/*
 * Event that adds only a public integer eventCode to what BaseEvent holds.
 */
package com.quabevia.im.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class IMStatusEvent extends BaseEvent {

    public IMStatusEvent() {
        super();
    }

    /**
     * Set after construction.
     */
    public int eventCode;

}

package com.quabevia.im.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class NewCountEvent extends BaseEvent {

    public NewCountEvent() {
        super();
    }

    /**
     * Set after construction.
     */
    public int eventCode;

}

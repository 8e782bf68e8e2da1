/*
 * Event with an integer eventCode; the two constants give codes 200 and 201 for a finished init
 * and a finished update.
 */
package com.quabevia.im.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class SipMsgEvent extends BaseEvent {
    public SipMsgEvent() {
        super();
    }

    public static final int EVENT_CODE_INIT_SIPMSG_FINISHED = 200;
    public static final int EVENT_CODE_UPDATE_SIPMSG_FINISHED = 201;

    public int eventCode;
}

/*
 * Event carrying an integer eventCode and a title string, neither set by the constructor.
 */
package com.quabevia.im.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class InfoChangedEvent extends BaseEvent {

    public InfoChangedEvent() {
        super();
    }

    public int eventCode;

    public String title;

}

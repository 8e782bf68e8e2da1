/*
 * Event carrying a single integer code for its subscribers.
 */
package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class RcmdRefreshEvent extends BaseEvent {
    public int eventCode;
}

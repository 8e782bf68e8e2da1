/*
 * Event holding an area string, which LocatHelper publishes once a number's area is found.
 */
package com.jalderix.mobile.data;

import com.jalderix.mobile.data.base.BaseEvent;

public class LocatEvent extends BaseEvent {
    public String locatArea;
}

/*
 * Empty common parent, giving the app's event classes one shared supertype.
 */
package com.jalderix.mobile.data.base;

public class BaseEvent {
}

/*
 * Callback that NotificationCenter calls with events of the class it was subscribed for.
 */
package com.quabevia.framework.notification;

public interface Subscriber<T> {
	void onEvent(T event);
}

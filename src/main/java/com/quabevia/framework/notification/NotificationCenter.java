/*
 * Routes events to subscribers registered per event class, through one shared default instance.
 * publish looks up only the event's exact runtime class, so a subscriber registered for a
 * superclass or interface receives nothing.
 */
package com.quabevia.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationCenter {
	private static final NotificationCenter sDefault = new NotificationCenter();

	private final Map<Class<?>, List<Subscriber<?>>> mSubscribers = new ConcurrentHashMap<Class<?>, List<Subscriber<?>>>();

	public static NotificationCenter defaultCenter() {
		return sDefault;
	}

	public synchronized <T> void subscribe(Class<? extends T> eventClass, Subscriber<T> subscriber) {
		List<Subscriber<?>> list = mSubscribers.get(eventClass);
		if (list == null) {
			// Copy-on-write lets delivery iterate over the list while subscribers add or remove
			// themselves.
			list = new CopyOnWriteArrayList<Subscriber<?>>();
			mSubscribers.put(eventClass, list);
		}
		// Subscribing the same subscriber twice for one class keeps a single entry, so it gets
		// each event once.
		if (!list.contains(subscriber)) {
			list.add(subscriber);
		}
	}

	public <T> void unsubscribe(Class<? extends T> eventClass, Subscriber<T> subscriber) {
		List<Subscriber<?>> list = mSubscribers.get(eventClass);
		if (list != null) {
			list.remove(subscriber);
		}
	}

	/**
	 * Events come from worker threads and subscribers update views: they are delivered on the main
	 * thread, at once when published there, else posted to it, to those still subscribed then.
	 */
	public void publish(final Object event) {
		Runnable delivery = new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				List<Subscriber<?>> list = mSubscribers.get(event.getClass());
				if (list == null) {
					return;
				}
				for (Subscriber<?> s : list) {
					// Iteration runs over a snapshot, so this check skips subscribers that an
					// earlier one removed during the same delivery.
					if (list.contains(s)) {
						((Subscriber<Object>) s).onEvent(event);
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			delivery.run();
		} else {
			new Handler(Looper.getMainLooper()).post(delivery);
		}
	}
}

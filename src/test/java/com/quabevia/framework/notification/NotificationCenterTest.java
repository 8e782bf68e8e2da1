/*
 * Checks NotificationCenter routing. An event published on a worker thread reaches only the
 * subscribers registered for its class and runs on the main looper. After unsubscribing, a
 * subscriber receives nothing further.
 */
package com.quabevia.framework.notification;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.quabevia.im.data.FriendEvent;
import com.quabevia.im.data.GroupEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
	private final List<String> seen = new ArrayList<>();

	@Test
	public void deliversOnMainToSubscribersOfThatClassUntilUnsubscribed() throws Exception {
		NotificationCenter center = NotificationCenter.defaultCenter();
		Subscriber<FriendEvent> friends = new Subscriber<FriendEvent>() {
			@Override
			public void onEvent(FriendEvent event) {
				// Each entry records the event code and whether the call ran on the main looper.
				seen.add("friend " + event.eventCode + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
			}
		};
		Subscriber<GroupEvent> groups = new Subscriber<GroupEvent>() {
			@Override
			public void onEvent(GroupEvent event) {
				seen.add("group");
			}
		};
		center.subscribe(FriendEvent.class, friends);
		center.subscribe(GroupEvent.class, groups);

		// The event is published from another thread. The list is checked only after join and
		// idleMainLooper, so delivery queued for the main looper has run.
		Thread worker = new Thread(() -> {
			FriendEvent e = new FriendEvent();
			e.eventCode = -9;
			center.publish(e);
		});
		worker.start();
		worker.join();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("friend -9 main"), seen);

		// After unsubscribing, the friend event is dropped and only "group" is added. The group
		// subscriber is removed at the end because defaultCenter is shared.
		center.unsubscribe(FriendEvent.class, friends);
		center.publish(new FriendEvent());
		center.publish(new GroupEvent());
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("friend -9 main", "group"), seen);
		center.unsubscribe(GroupEvent.class, groups);
	}
}

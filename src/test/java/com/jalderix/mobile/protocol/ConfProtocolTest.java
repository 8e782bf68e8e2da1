/*
 * Signs in through StandIns.mainScreen against a local StandInServer and checks what the
 * configuration fetch leaves behind. Exactly one ConfEvent is published, and the service phone and
 * SIP server are stored. SipStack's static fields receive the library name, server, port and the
 * signed-in account's credentials. The server is started before and stopped after each test.
 */
package com.jalderix.mobile.protocol;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.app.SipConfApp;
import com.jalderix.mobile.data.ConfEvent;
import com.jalderix.mobile.util.PrefersUtil;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sipstack.SipStack;

import java.util.concurrent.atomic.AtomicInteger;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfProtocolTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void mainScreenSavesTheConfAndHandsTheSipStackTheAccount() throws Exception {
		final AtomicInteger events = new AtomicInteger();
		// Subscribing before sign-in ensures the first ConfEvent is counted.
		NotificationCenter.defaultCenter().subscribe(ConfEvent.class, new Subscriber<ConfEvent>() {
			@Override
			public void onEvent(ConfEvent event) {
				events.incrementAndGet();
			}
		});
		StandIns.mainScreen("13800000002", "123456");
		StandIns.waitFor(() -> events.get() > 0);
		// Waiting for the first event and then settling gives any duplicate event time to arrive
		// before the count must equal 1.
		StandIns.settle();
		assertEquals(1, events.get());

		Context context = RuntimeEnvironment.getApplication();
		assertEquals("4000000000", PrefersUtil.getString(context, "other", "service_phone", ""));
		assertEquals("127.0.0.1", SipConfApp.getServer(context));
		assertEquals("sipstack", SipStack.library);
		assertEquals("127.0.0.1", SipStack.server);
		assertEquals("5060", SipStack.port);
		assertEquals("13800000002", SipStack.user);
		assertEquals("123456", SipStack.password);
	}
}

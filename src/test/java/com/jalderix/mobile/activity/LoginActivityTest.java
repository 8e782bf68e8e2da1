package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.app.UserConfApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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
	public void userFromStartingDataLandsOnMainScreen() throws Exception {
		final LoginActivity login = StandIns.login("13800000002", "123456");
		StandIns.waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals("13800000002", UserConfApp.getUid(login));
		assertEquals("123456", UserConfApp.getPwd(login));
		assertEquals("im13800000002", UserConfApp.getImid(login));
	}
}

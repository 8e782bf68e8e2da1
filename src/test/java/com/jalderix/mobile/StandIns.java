package com.jalderix.mobile;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.alibaba.mobileim.IMServerStandIn;
import com.jalderix.mobile.activity.LoginActivity;
import com.jalderix.mobile.util.PrefersUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.StandInServer;

/** Starts the server stand-in on a free port, points the app at it, and logs users in. */
public final class StandIns {
	private StandIns() {}

	public static StandInServer startServer() throws Exception {
		IMServerStandIn.reset();
		StandInServer server = new StandInServer();
		server.start(0);
		pointAt("http://127.0.0.1:" + server.getPort() + "/");
		return server;
	}

	public static void pointAt(String baseUrl) {
		Context context = RuntimeEnvironment.getApplication();
		PrefersUtil.setString(context, "system", "server_url", baseUrl);
	}

	/** Idles the main looper until done says so, letting worker threads (HTTP) run in between. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", done.call());
	}

	/** Lets queued work finish: idles the main looper for a while. */
	public static void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Types the phone and password into the launcher's login screen and taps the login button. */
	public static LoginActivity login(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}
}

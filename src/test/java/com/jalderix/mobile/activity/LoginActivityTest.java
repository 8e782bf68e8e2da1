/*
 * Exercises login, registration and password recovery against a local server that is started fresh
 * for each test. nextStarted waits for the next started intent and checks which class it targets,
 * type fills an EditText, and waitForToast waits until the latest toast shows the given text. The
 * tests cover a good login that stores credentials and starts the main screen's fetches, a wrong
 * password, local input checks that stop before any request, an unreachable server, registering an
 * unknown phone, and resetting a forgotten password and then logging in with it.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.app.OtherConfApp;
import com.jalderix.mobile.app.UserConfApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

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

	/**
	 * The one-slot array lets the lambda keep the intent that satisfied the wait; asking again
	 * would return a later intent, because getNextStartedActivity removes each one it returns.
	 */
	private static Intent nextStarted(Activity from, Class<?> expected) throws Exception {
		Intent[] next = new Intent[1];
		StandIns.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void waitForToast(String text) throws Exception {
		StandIns.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void userFromStartingDataLandsOnMainScreen() throws Exception {
		// Resetting these statics means the wait below only passes if the main screen sets them in
		// this run, not in an earlier test.
		OtherConfApp.frdrefreshTime = 0;
		OtherConfApp.rcmdPojo = null;
		LoginActivity login = StandIns.login("13800000002", "123456");
		Intent main = nextStarted(login, MainTabActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("13800000002", UserConfApp.getUid(login));
		assertEquals("123456", UserConfApp.getPwd(login));
		assertEquals("im13800000002", UserConfApp.getImid(login));

		// Starting the main screen is what triggers the friend refresh, the recommendation fetch
		// and the config fetch that set an ETag.
		Robolectric.buildActivity(MainTabActivity.class, main).setup();
		StandIns.waitFor(() -> OtherConfApp.frdrefreshTime > 0 && OtherConfApp.rcmdPojo != null
				&& !OtherConfApp.getConfEtag(login).isEmpty());
		// refreshTime is not reset above, so it is checked only after the other fields prove the
		// fetches ran.
		assertTrue(OtherConfApp.refreshTime > 0);
		assertEquals("张三", OtherConfApp.rcmdPojo.nickname);
	}

	@Test
	public void wrongPasswordShowsServersMsgAndStays() throws Exception {
		LoginActivity login = StandIns.login("13800000002", "654321");
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// An empty uid shows that a failed login stores no credentials.
		assertEquals("", UserConfApp.getUid(login));
	}

	@Test
	public void phoneAndPasswordChecksStopBeforeAnyRequest() throws Exception {
		// A seven-digit phone fails the phone check, so the first toast appears before the
		// password is looked at.
		LoginActivity login = StandIns.login("1380000", "123456");
		assertEquals(login.getString(R.string.login_phone_pro), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_phone, "13800000002");
		type(login, R.id.et_login_pwd, "");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(login.getString(R.string.login_pwd_pro), ShadowToast.getTextOfLatestToast());
		// A five-character password passes the empty check but fails the second password rule,
		// which gives its own message.
		type(login, R.id.et_login_pwd, "12345");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(login.getString(R.string.login_pwd_pro1), ShadowToast.getTextOfLatestToast());

		// After pending work settles, exactly one toast per attempt and no dialog or navigation
		// show that none of the three attempts went further.
		StandIns.settle();
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsNetError() throws Exception {
		// Port 0 takes a free port; closing the socket at the end of the try leaves that port with
		// nothing listening, so the login connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			StandIns.pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		LoginActivity login = StandIns.login("13800000002", "123456");
		waitForToast(login.getString(R.string.net_error));
		assertFalse(login.isFinishing());
	}

	@Test
	public void unregisteredPhoneRegistersAndLogsIn() throws Exception {
		// The server data has no account for this phone, so login is expected to hand over to
		// registration.
		LoginActivity login = StandIns.login("13800000006", "123456");
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, nextStarted(login, RegistActivity.class))
				.setup().get();
		regist.findViewById(R.id.bt_regist_code).performClick();
		waitForToast("验证码已发送");
		type(regist, R.id.et_regist_pwd, "654321");
		// lastCode returns the verification code the local server issued for this phone, which
		// lets the form be completed without an SMS.
		type(regist, R.id.et_regist_code, server.lastCode("13800000006"));
		regist.findViewById(R.id.bt_regist_submit).performClick();

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, nextStarted(regist, LoginActivity.class))
				.setup().get();
		// The login screen reopened after registration shows a success banner, and its login
		// button reuses the credentials to reach the main screen.
		TextView banner = again.findViewById(R.id.tv_message);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("注册成功", banner.getText().toString());
		again.findViewById(R.id.bt_login).performClick();
		nextStarted(again, MainTabActivity.class);
	}

	@Test
	public void forgottenPasswordIsResetShownAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_find).performClick();
		PasswordFindActivity find = Robolectric
				.buildActivity(PasswordFindActivity.class, nextStarted(login, PasswordFindActivity.class)).setup().get();
		type(find, R.id.et_find_phone, "13800000002");
		find.findViewById(R.id.bt_find_code).performClick();
		waitForToast("验证码已发送");
		type(find, R.id.et_find_code, server.lastCode("13800000002"));
		find.findViewById(R.id.bt_find_submit).performClick();

		FindResultActivity result = Robolectric
				.buildActivity(FindResultActivity.class, nextStarted(find, FindResultActivity.class)).setup().get();
		ListView list = result.findViewById(R.id.lv_find);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("13800000002", ((TextView) row.findViewById(R.id.tv_act)).getText().toString());
		String pwd = ((TextView) row.findViewById(R.id.tv_pwd)).getText().toString();
		// The reset password must be exactly six digits; the message argument shows the actual
		// value if it is not.
		assertTrue(pwd, pwd.matches("\\d{6}"));

		nextStarted(StandIns.login("13800000002", pwd), MainTabActivity.class);
	}
}

/*
 * open builds each activity from its intent and settles the main looper. idleUntil polls a
 * condition while idling the looper. print walks the view tree depth-first. The server is stopped
 * in finally even when a step throws.
 */
package com.jalderix.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalderix.mobile.app.OtherConfApp;
import com.quabevia.im.UMIMAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, kept out of the normal test run by its name:
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dport=8900] [-Dlogin] [-Dphone=13800000002]
 * Starts the server stand-in, points the app at it, starts the app from its launcher, logs in with
 * password 123456 when -Dlogin is given, and prints the texts the top screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Read from -Dport; without it the fixed port 8900 is used, whereas StandIns.startServer
		// picks a free port.
		int port = Integer.getInteger("port", 8900);
		StandInServer server = new StandInServer();
		server.start(port);
		try {
			StandIns.pointAt("http://127.0.0.1:" + port + "/");
			Context context = RuntimeEnvironment.getApplication();
			Activity top = open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
			// -Dlogin with no value sets the property to an empty string, which still counts as
			// present.
			if (System.getProperty("login") != null) {
				((EditText) top.findViewById(R.id.et_login_phone)).setText(System.getProperty("phone", "13800000002"));
				((EditText) top.findViewById(R.id.et_login_pwd)).setText("123456");
				top.findViewById(R.id.bt_login).performClick();
				// A final copy of top for the lambda, because top is reassigned below.
				Activity from = top;
				// Either a started activity or any toast ends the wait. With no next intent, the
				// login screen itself is printed.
				idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
				Intent next = shadowOf(from).getNextStartedActivity();
				if (next != null) {
					// Reset so the wait below sees only a positive value set after the next screen
					// opens.
					OtherConfApp.frdrefreshTime = 0;
					top = open(next);
					idleUntil(() -> OtherConfApp.frdrefreshTime > 0 && UMIMAgent.getInstance().isLogin());
				}
				StandIns.settle();
			}
			System.out.println("== " + top.getClass().getSimpleName() + " ==");
			print(top.getWindow().getDecorView());
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
			}
		} finally {
			server.stop();
		}
	}

	private static Activity open(Intent intent) throws Exception {
		// The class comes from the intent's explicit component, so one helper opens both the
		// launcher activity and the next screen.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		StandIns.settle();
		return activity;
	}

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// At most 300 rounds of about 20 ms each. On timeout it returns quietly and the run
		// continues with whatever is shown.
		for (int i = 0; i < 300 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	private static void print(View view) {
		// A hidden or off-screen view is skipped together with all its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Applying the transformation prints what the screen displays, such as masked
			// characters in a password field.
			CharSequence text = tv.getTransformationMethod() == null ? tv.getText()
					: tv.getTransformationMethod().getTransformation(tv.getText(), tv);
			if (text.length() > 0) {
				System.out.println(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

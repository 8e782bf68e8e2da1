package com.jalderix.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.IMServerStandIn;
import com.jalderix.mobile.activity.LoginActivity;
import com.jalderix.mobile.activity.MainTabActivity;
import com.jalderix.mobile.util.PrefersUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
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

	/** Idles the main looper until done says so (30 s at most), letting worker threads (HTTP) run in between. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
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

	/** Logs in and opens the main screen the login starts (it fetches the configuration and the friends). */
	public static MainTabActivity mainScreen(String phone, String pwd) throws Exception {
		final LoginActivity login = login(phone, pwd);
		waitFor(() -> login.isFinishing());
		return Robolectric.buildActivity(MainTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** The text of view textId in each row the list shows, once it has laid out. */
	public static List<String> rowTexts(ListView list, int textId) {
		ShadowLooper.idleMainLooper();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Serves content://authority/... from one in-memory table, made by createSql, as a platform provider would. */
	public static void provide(String authority, final String table, String createSql) {
		final SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL(createSql);
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				return db.query(table, p, s, a, null, null, o);
			}
			@Override public Uri insert(Uri u, ContentValues v) { return ContentUris.withAppendedId(u, db.insert(table, null, v)); }
			@Override public String getType(Uri u) { return null; }
			@Override public int delete(Uri u, String s, String[] a) { return 0; }
			@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}
}

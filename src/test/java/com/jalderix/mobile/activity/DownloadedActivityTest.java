/*
 * Drives DownloadUtil against a local StandInServer and checks the DownloadedActivity the download
 * ends in. A good download finishes the activity and opens the saved file for APK install. A
 * failed download shows the download_err message in the dialog's message view.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.util.DownloadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadedActivityTest {
	private StandInServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = StandIns.startServer();
		// Makes Environment report mounted external storage to the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadedFileIsInstalled() throws Exception {
		DownloadedActivity done = downloaded("kb/bg1.png");
		assertTrue(done.isFinishing());
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		File file = new File(view.getData().getPath());
		// The saved name comes from the "update" and "apk" arguments, not from the served path.
		assertEquals("update.apk", file.getName());
		assertTrue(file.length() > 0);
	}

	@Test
	public void failedDownloadShowsTheErrorDialog() throws Exception {
		// The test expects the server to fail this path.
		DownloadedActivity done = downloaded("no_such_file");
		assertEquals(done.getString(R.string.download_err),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_message)).getText().toString());
	}

	private DownloadedActivity downloaded(String path) throws Exception {
		DownloadUtil.getInstance().download("http://127.0.0.1:" + server.getPort() + "/" + path, "update", "apk");
		// Waits until the download code starts an activity from the application context. That
		// intent then builds the DownloadedActivity.
		StandIns.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(DownloadedActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}
}

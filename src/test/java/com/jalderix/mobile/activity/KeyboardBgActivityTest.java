/*
 * Checks the keyboard background screen end to end. After login it waits for the server's
 * background list to be stored, opens the screen and expects three entries. Tapping the second
 * entry downloads its image into the image directory, and a second tap previews it so it can be
 * applied. It then checks the stored choice and the toast. Last, it rebinds the second cell's view
 * to the third entry to confirm the image loader switches to that entry's URL.
 */
package com.jalderix.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.StandIns;
import com.jalderix.mobile.app.ADManager;
import com.jalderix.mobile.app.OtherConfApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabevia.framework.app.AppConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KeyboardBgActivityTest {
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
	public void listsServerBackgroundsDownloadsAndAppliesOne() throws Exception {
		final MainTabActivity main = StandIns.mainScreen("13800000002", "123456");
		StandIns.waitFor(() -> !OtherConfApp.getKeyBg(main).isEmpty());
		main.findViewById(R.id.tv_main_keyboard_bg).performClick();
		KeyboardBgActivity bg = Robolectric.buildActivity(KeyboardBgActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final GridView grid = bg.findViewById(R.id.gv_keyboard);
		assertEquals(3, grid.getAdapter().getCount());

		// Built from the local server's port, so it matches the URL the server lists for entry 1;
		// the cached file name is whatever ADManager.generate makes of it.
		String url = "http://127.0.0.1:" + server.getPort() + "/kb/bg1.png";
		final File file = new File(AppConfigure.getDir("image"), ADManager.getInstance().generate(url));
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.tv_keyboard_down).getVisibility());
		// The first tap on an entry that is not yet downloaded starts the download; the wait needs
		// both a non-empty file and the download label gone.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		StandIns.waitFor(() -> file.length() > 0
				&& grid.getChildAt(1).findViewById(R.id.tv_keyboard_down).getVisibility() == View.GONE);

		// Once the entry is downloaded, the same tap opens the preview instead of downloading
		// again.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, bg.findViewById(R.id.rl_preview).getVisibility());
		bg.findViewById(R.id.bt_start).performClick();
		assertEquals(url, OtherConfApp.getKeyBoardBg(bg));
		assertEquals(bg.getString(R.string.has_used), ShadowToast.getTextOfLatestToast());

		View cell = grid.getAdapter().getView(2, grid.getChildAt(1), grid); // the cell scrolled to the next entry
		String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) cell.findViewById(R.id.iv_keyboard_theme));
		// String.valueOf turns a null loading URI into "null", so a missing load fails this
		// assertion and does not throw a NullPointerException.
		assertTrue(String.valueOf(loading).startsWith(url.replace("bg1", "bg2_s")));
	}
}

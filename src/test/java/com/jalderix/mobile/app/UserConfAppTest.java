/*
 * Checks that UserConfApp gives back the phone, uid and password of the last saved account, and
 * that it keeps one non-zero account id per account.
 */
package com.jalderix.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserConfAppTest {
	/**
	 * All UserConfApp calls here read and write through this application context, so each getter
	 * sees what the save before it wrote.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedAccountGivesBackItsPassword() {
		UserConfApp.saveAccount(context, "13800000002", "13800000002", "密码pass12");

		assertEquals("13800000002", UserConfApp.getPhone(context));
		assertEquals("13800000002", UserConfApp.getUid(context));
		// The password mixes Chinese and Latin characters, so this also checks that non-ASCII text
		// comes back unchanged.
		assertEquals("密码pass12", UserConfApp.getPwd(context));
	}

	/** Friend rows are kept per account id (friends.act): each user keeps one id across logins. */
	@Test
	public void eachAccountKeepsItsOwnId() {
		UserConfApp.saveAccount(context, "13800000002", "13800000002", "123456");
		int first = UserConfApp.getAccountID(context);
		UserConfApp.saveAccount(context, "13800000004", "13800000004", "123456");
		int second = UserConfApp.getAccountID(context);
		UserConfApp.saveAccount(context, "13800000002", "13800000002", "123456");

		// The first id must be non-zero.
		assertNotEquals(0, first);
		assertNotEquals(first, second);
		// Saving the first account again must bring back its earlier id, not a third one.
		assertEquals(first, UserConfApp.getAccountID(context));
	}
}

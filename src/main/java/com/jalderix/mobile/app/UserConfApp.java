/*
 * Keeps the signed-in account in one preferences file through PrefersUtil: phone, uid, encrypted
 * password, a validity flag, an IM id, and a per-uid sequential account number with a running
 * count. Getters return "", false or 0 when nothing is stored. saveAccount writes phone, uid and
 * password together and gives a new uid the next account number.
 */
package com.jalderix.mobile.app;

import android.content.Context;
import android.text.TextUtils;

import com.jalderix.mobile.util.Encrypt;
import com.jalderix.mobile.util.PrefersUtil;

import java.util.HashMap;

public class UserConfApp {
	private static final String PREFS_NAME = "user.in";

	private static final String PREFS_PHONE_NAME = "prefs_phone";

	private static final String PREFS_UID_NAME = "prefs_uid";

	/**
	 * The password is stored as the rc4toHex output keyed by this name; getPwd reverses it with
	 * decryptRC4 and the same key, so both must change together.
	 */
	private static final String PREFS_PWD_NAME = "prefs_password";

	private static final String PREFS_ACCOUNT_VALID = "prefs_account_valid2";

	public static void savePhone(Context context, String number) {
		PrefersUtil.setString(context, PREFS_NAME, PREFS_PHONE_NAME, number);
	}

	public static String getPhone(Context context) {
		return PrefersUtil.getString(context, PREFS_NAME,
				PREFS_PHONE_NAME, "");
	}

	public static void saveUid(Context context, String uid) {
		PrefersUtil.setString(context, PREFS_NAME, PREFS_UID_NAME, uid);
	}

	public static String getUid(Context context) {
		return PrefersUtil.getString(context, PREFS_NAME, PREFS_UID_NAME,
				"");
	}

	public static void savePwd(Context context, String pwd) {
		PrefersUtil.setString(context, PREFS_NAME, PREFS_PWD_NAME, Encrypt.rc4toHex(pwd, PREFS_PWD_NAME));
	}

	public static void saveAccount(Context context, String phone, String uid,
			String pwd) {
		HashMap<String, String> prefers = new HashMap<String, String>();
		prefers.put(PREFS_PHONE_NAME, phone);
		prefers.put(PREFS_UID_NAME, uid);
		prefers.put(PREFS_PWD_NAME, Encrypt.rc4toHex(pwd, PREFS_PWD_NAME));
		PrefersUtil.setStrings(context, PREFS_NAME, prefers);
		// getAccountID reads the uid just written above, so setStrings must come first; for
		// example, with a count of 2 a new uid gets number 3 and the count becomes 3, while saving
		// an existing uid keeps its number.
		if (getAccountID(context) == 0) {
			int aid = getAccountCount(context) + 1;
			setAccountID(context, uid, aid);
			setAccountCount(context, aid);
		}
	}

	public static String getPwd(Context context) {
		String pwd = PrefersUtil.getString(context, PREFS_NAME, PREFS_PWD_NAME,
				"");
		return Encrypt.decryptRC4(pwd, PREFS_PWD_NAME);
	}

	/**
	 * Either a stored uid or a non-empty password counts as having an account.
	 */
	public static boolean hasAccount(Context context) {
		return !TextUtils.isEmpty(getUid(context))
				|| !TextUtils.isEmpty(getPwd(context));
	}

	public static boolean getAccountValid(Context context) {
		return PrefersUtil.getBoolean(context, PREFS_NAME,
				PREFS_ACCOUNT_VALID, false);
	}

	public static void setAccountValid(Context context, boolean success) {
		PrefersUtil
				.setBoolean(context, PREFS_NAME, PREFS_ACCOUNT_VALID, success);
	}

	public static int getAccountID(Context context) {
		// The account number is stored under a key equal to the current uid string, giving each
		// uid its own entry in the same file.
		return PrefersUtil.getInt(context, PREFS_NAME, getUid(context), 0);
	}

	public static void setAccountID(Context context, String uid, int id) {
		PrefersUtil.setInt(context, PREFS_NAME, uid, id);
    }

    public static int getAccountCount(Context context) {
        // Holds the highest account number handed out so far.
        return PrefersUtil.getInt(context, PREFS_NAME, "account_count", 0);
    }

    public static void setAccountCount(Context context, int count) {
        PrefersUtil.setInt(context, PREFS_NAME, "account_count", count);
    }

    public static String getImid(Context context) {
        return PrefersUtil.getString(context, PREFS_NAME, "um_imid", "");
    }

    public static void setImid(Context context, String id) {
        PrefersUtil.setString(context, PREFS_NAME, "um_imid", id);
    }
}

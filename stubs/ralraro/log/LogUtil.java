/*
 * Stand-in for the connection library's logger, which can't be had here: it writes to the
 * platform log.
 */
package ralraro.log;

import android.util.Log;

public class LogUtil {
	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}

package com.jalderix.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;

import java.io.File;
import java.util.Locale;

public class SystemUtil {

	private static WifiManager.WifiLock sWifiLock;

	/** A dialog with a spinner and the message, for the caller to show and dismiss. */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText(msg);
		layout.addView(tv);

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppConfigure.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The MIME type of the file's extension, or the wildcard type when unknown. */
	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
		}
		return type == null ? "*/*" : type;
	}

	/**
	 * Holds a Wi-Fi lock from the login on, so that the SIP account stays reachable over Wi-Fi
	 * while the screen is off. Later calls keep the one lock.
	 */
	public static synchronized void acquireWifiLock() {
		if (sWifiLock == null) {
			WifiManager wm = (WifiManager) AppConfigure.getAppContext().getSystemService(Context.WIFI_SERVICE);
			sWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "sip");
			sWifiLock.setReferenceCounted(false);
		}
		sWifiLock.acquire();
	}
}

/*
 * A single shared instance publishes the DownloadInfo of the latest download() call in a volatile
 * field. Threads other than the worker can then read the save path, and curLength against
 * fileLength, while bytes are written and after the activity opens. Each call starts its own
 * thread, and a later call replaces mInfo, so only the newest info is visible.
 */
package com.jalderix.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.jalderix.mobile.activity.DownloadedActivity;
import com.jalderix.mobile.app.YXDirType;
import com.quabevia.framework.app.AppConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (the update package) and hands the outcome to DownloadedActivity, which
 * installs the file described by getDownloadInfo().
 */
public class DownloadUtil {

	public static class DownloadInfo {
		/** The directory, ending with a separator. */
		public String savePath;
		public String fileName;
		public String fileExt;
		public int fileLength;
		public int curLength;
	}

	private static final DownloadUtil INSTANCE = new DownloadUtil();

	/**
	 * Volatile publishes the reference across threads, while the worker updates the fields inside
	 * it plainly.
	 */
	private volatile DownloadInfo mInfo;

	public static DownloadUtil getInstance() {
		return INSTANCE;
	}

	public DownloadInfo getDownloadInfo() {
		return mInfo;
	}

	/**
	 * Fetches url on a worker thread into the raw directory as fileName.fileExt, then opens
	 * DownloadedActivity with "result" 0 (done), 1 (no external storage) or 2 (failed).
	 */
	public void download(final String url, final String fileName, final String fileExt) {
		new Thread() {
			@Override
			public void run() {
				int result;
				// This check comes first. Without mounted external storage no DownloadInfo is
				// created, mInfo keeps its earlier value, and the activity gets result 1.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					result = 1;
				} else {
					DownloadInfo info = new DownloadInfo();
					info.savePath = AppConfigure.getDir(YXDirType.raw) + File.separator;
					info.fileName = fileName;
					info.fileExt = fileExt;
					// The info is published before fetching, so progress is visible while bytes
					// arrive and not only afterwards.
					mInfo = info;
					result = fetch(url, info) ? 0 : 2;
				}
				Context context = AppConfigure.getAppContext();
				Intent intent = new Intent(context, DownloadedActivity.class);
				// This flag is required because the activity is started from the application
				// context, not from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("result", result);
				context.startActivity(intent);
			}
		}.start();
	}

	private boolean fetch(String url, DownloadInfo info) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength() returns -1 when the server sends no length, and that case is
			// filled in after the copy.
			info.fileLength = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(info.savePath + info.fileName + "." + info.fileExt);
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at the end of the stream, which stops the loop, and each chunk
				// adds its size to curLength as it is written.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					info.curLength += n;
				}
			} finally {
				out.close();
				in.close();
			}
			// Example: with no Content-Length, fileLength is -1; after 250000 bytes are copied it
			// becomes 250000, so the progress reads as complete.
			if (info.fileLength <= 0) {
				info.fileLength = info.curLength;
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Base for the app's HTTP POST requests. A subclass supplies the URL, the parameters and optional
 * files, and parses the text in onResponse, which reports through setResult. send() builds the
 * whole body in memory on a shared thread pool, posts it, and calls onResponse only for a 2xx
 * status. Any other status or an I/O error goes straight to onFailed on the main thread.
 */
package com.jalderix.mobile.protocol;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quabevia.framework.network.http.IProviderCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs getParams() to getURL() off the main thread (multipart when getPostFiles() gives files),
 * hands the body to onResponse on that worker, and reports to the callback on the main thread.
 * Parameters with a null value are not sent.
 */
public abstract class BasePostEntityProvider<T> {
	/** The code onFailed gets when the server cannot be reached (LoginActivity tells it apart). */
	private static final int ERROR_NETWORK = -6;

	private static final String TAG = "BasePostEntityProvider";
	private static final String CHARSET = "UTF-8";
	/**
	 * Threads are created as needed and reused, so several requests can run at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final IProviderCallback<T> mCallback;

	public BasePostEntityProvider(IProviderCallback<T> callback) {
		mCallback = callback;
	}

	/**
	 * Returns a fresh empty map on each call. Subclasses take it in a field initialiser and fill
	 * it in their constructors.
	 */
	protected Map<String, String> getBaseParams() {
		return new HashMap<String, String>();
	}

	public abstract String getURL();

	public abstract Map<String, String> getParams();

	/**
	 * Null or an empty map selects the url-encoded form body.
	 */
	public Map<String, File> getPostFiles() {
		return null;
	}

	public abstract void onResponse(String resp);

	public void send() {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String resp;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(getURL()).openConnection();
					try {
						// Allows 15 s to connect and 30 s between reads. A timeout raises an
						// IOException and so reports ERROR_NETWORK.
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(30000);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						Map<String, File> files = getPostFiles();
						if (files != null && !files.isEmpty()) {
							String boundary = "----" + Long.toHexString(System.nanoTime());
							conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
							writeMultipart(body, boundary, files);
						} else {
							conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
							writeForm(body);
						}
						// The body is fully buffered first so its exact length can be declared up
						// front, and files are held whole in memory.
						conn.setFixedLengthStreamingMode(body.size());
						OutputStream out = conn.getOutputStream();
						try {
							body.writeTo(out);
						} finally {
							out.close();
						}
						int status = conn.getResponseCode();
						// Any status outside 200–299, e.g. 404 or 500, goes to onFailed with that
						// status and message, and onResponse is not called.
						if (status / 100 != 2) {
							setFailed(status, conn.getResponseMessage());
							return;
						}
						resp = read(conn.getInputStream());
					} finally {
						// The connection is released after success, a bad status or an I/O error
						// alike.
						conn.disconnect();
					}
				} catch (IOException e) {
					// Any IOException reports ERROR_NETWORK, whether it comes from a malformed
					// URL, a timeout or an unreadable upload file.
					setFailed(ERROR_NETWORK, e.getMessage());
					return;
				}
				try {
					// Runs on the worker thread. A RuntimeException here is only logged, so the
					// callback hears nothing unless setResult had already been called.
					onResponse(resp);
				} catch (RuntimeException e) {
					Log.e(TAG, getURL(), e);
				}
			}
		});
	}

	/**
	 * Posts onSuccess to the main thread. With no callback, the result is dropped.
	 */
	protected void setResult(final T result) {
		if (mCallback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mCallback.onSuccess(result);
			}
		});
	}

	private void setFailed(final int code, final String msg) {
		if (mCallback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// This class always passes null as the third argument.
				mCallback.onFailed(code, msg, null);
			}
		});
	}

	/**
	 * Joins key=value pairs with '&', both URL-encoded as UTF-8, so {a=1, b=x y} gives a=1&b=x+y.
	 * The pair order follows the map's iteration.
	 */
	private void writeForm(OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		Map<String, String> params = getParams();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(e.getValue(), CHARSET));
			}
		}
		out.write(sb.toString().getBytes(CHARSET));
	}

	/**
	 * Text fields come first, then each file as application/octet-stream under its file name, then
	 * the closing boundary. Field values are written unencoded.
	 */
	private void writeMultipart(OutputStream out, String boundary, Map<String, File> files) throws IOException {
		Map<String, String> params = getParams();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(CHARSET));
			}
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
			InputStream in = new FileInputStream(e.getValue());
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		// The trailing "--" marks the end of the multipart body.
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The response is decoded as UTF-8, whatever charset the server names.
		return out.toString(CHARSET);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1 at the end of the stream.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}

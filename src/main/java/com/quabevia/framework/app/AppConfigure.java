/*
 * Holds the app context and a DirectoryContext in static fields for global lookup. init must run
 * first, because getDir and getDirPath both forward to the stored DirectoryContext.
 */
package com.quabevia.framework.app;

import android.content.Context;

import com.quabevia.framework.fs.DirectoryContext;

public class AppConfigure {
	private static Context sAppContext;
	private static DirectoryContext sDirs;

	public static void init(Context appContext, DirectoryContext dirs) {
		sAppContext = appContext;
		sDirs = dirs;
		dirs.init();
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	public static String getDir(String type) {
		return getDirPath(type);
	}

	public static String getDirPath(String type) {
		return sDirs.getDirPath(type);
	}
}

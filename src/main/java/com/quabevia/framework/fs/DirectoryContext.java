package com.quabevia.framework.fs;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class DirectoryContext {
	protected Context mContext;
	private Map<String, File> mDirs;

	public DirectoryContext(Context context) {
		mContext = context;
	}

	protected abstract String getRootPath();

	protected abstract Collection<Directory> initDirectories();

	/** Creates the tree under getRootPath() and removes the expired files of the cache directories. */
	public synchronized void init() {
		mDirs = new HashMap<String, File>();
		File root = new File(getRootPath());
		for (Directory dir : initDirectories()) {
			create(root, dir);
		}
	}

	private void create(File parent, Directory dir) {
		File file = new File(parent, dir.getName());
		file.mkdirs();
		if (dir.getType() != null) {
			mDirs.put(dir.getType(), file);
		}
		if (dir.isForCache()) {
			deleteExpired(file, System.currentTimeMillis() - dir.getExpiredTime());
		}
		for (Directory child : dir.getChildren()) {
			create(file, child);
		}
	}

	private void deleteExpired(File dir, long before) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteExpired(f, before);
			} else if (f.lastModified() < before) {
				f.delete();
			}
		}
	}

	/** The absolute path of the directory of that type (created if missing), or null for an unknown type. */
	public synchronized String getDirPath(String type) {
		if (mDirs == null) {
			init();
		}
		File dir = mDirs.get(type);
		if (dir == null) {
			return null;
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}

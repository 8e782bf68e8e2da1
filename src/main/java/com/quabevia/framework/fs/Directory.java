/*
 * Describes one node of a directory tree: a name, child nodes, an optional type key and cache
 * settings. DirectoryContext reads these through the package-private getters when it creates the
 * folders, maps each type to its folder and prunes expired files.
 */
package com.quabevia.framework.fs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Directory {
	private final String mName;
	private final List<Directory> mChildren = new ArrayList<Directory>();
	private String mType;
	private boolean mForCache;
	/**
	 * Read only when mForCache is set. A value of 0 treats every file modified before the moment
	 * of init as expired.
	 */
	private long mExpiredTime;

	public Directory(String name, Collection<Directory> children) {
		mName = name;
		if (children != null) {
			mChildren.addAll(children);
		}
	}

	public void addChild(Directory child) {
		mChildren.add(child);
	}

	public void setType(String type) {
		mType = type;
	}

	public void setForCache(boolean forCache) {
		mForCache = forCache;
	}

	/** Age in milliseconds after which a file of a cache directory is removed. */
	public void setExpiredTime(int expiredTime) {
		mExpiredTime = expiredTime;
	}

	String getName() {
		return mName;
	}

	List<Directory> getChildren() {
		return mChildren;
	}

	String getType() {
		return mType;
	}

	boolean isForCache() {
		return mForCache;
	}

	long getExpiredTime() {
		return mExpiredTime;
	}
}

package com.jalderix.mobile.app;

import com.jalderix.mobile.util.Encrypt;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names the files of downloaded images (dial-pad backgrounds, ads) in the image directory. As
 * the image loader's disk-cache file name generator, it makes a download land under the name
 * that KeyboardBgActivity looks for.
 */
public class ADManager implements FileNameGenerator {
	private static final ADManager INSTANCE = new ADManager();

	public static ADManager getInstance() {
		return INSTANCE;
	}

	@Override
	public String generate(String url) {
		return Encrypt.getMD5Str(url);
	}
}

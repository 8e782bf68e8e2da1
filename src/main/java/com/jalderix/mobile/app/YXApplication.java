/*
 * Sets up shared services when the process starts. It first sets up the directory layout, then the
 * image loader with an unlimited disk cache in the image directory, and then the messaging agents.
 */
package com.jalderix.mobile.app;

import android.app.Application;

import java.io.File;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.im.ChatAgent;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;

public class YXApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// This must run first, because the image cache path below comes from AppConfigure.getDir.
		AppConfigure.init(this, new YXDirectoryContext(this));
		// Downloads are kept in the image directory under ADManager's names, where KeyboardBgActivity
		// looks for them.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).diskCache(new UnlimitedDiskCache(
				new File(AppConfigure.getDir(YXDirType.image)), null, ADManager.getInstance())).build());
		UEManager.init();
		UMIMAgent.getInstance().initUMSDK(this);
		FriendAgent.getInstance().init();
		ChatAgent.getInstance().init();
	}
}

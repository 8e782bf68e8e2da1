package com.jalderix.mobile.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quabevia.framework.app.AppConfigure;
import com.quabevia.im.FriendAgent;
import com.quabevia.im.UMIMAgent;

public class YXApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppConfigure.init(this, new YXDirectroyContext(this));
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		UEManager.init();
		UMIMAgent.getInstance().initUMSDK(this);
		FriendAgent.getInstance().init();
	}
}
